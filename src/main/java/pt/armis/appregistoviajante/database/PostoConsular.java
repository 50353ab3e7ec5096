package pt.armis.appregistoviajante.database;

import android.provider.BaseColumns;

/**
 * Column names for the POSTOS_CONSULARES table. BaseColumns supplies the _ID primary key.
 */
public class PostoConsular{

    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private PostoConsular() {}

    /* Inner class that defines the table contents */
    public static class PostoConsularEntry implements BaseColumns {
        public static final String TABLE_NAME = "POSTOS_CONSULARES";
        public static final String COLUMN_NAME_IMAGE_URL = "image_url";
        public static final String COLUMN_NAME_IMAGE = "image";
    }
}
