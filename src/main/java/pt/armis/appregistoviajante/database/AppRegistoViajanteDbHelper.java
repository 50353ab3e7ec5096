/*
 * Keeps a local SQLite store with two tables: consular post images keyed by their URL, and trip
 * records keyed by a user id plus a trip id. The constructor is private, so the only way to get an
 * instance is getInstance, which builds one shared helper on the application context; every data
 * method then opens the database through that shared mInstance. Writes and reads mirror each
 * other: trips go in as one ContentValues row per trip, with dates turned to text by DataUtils,
 * and come back column by column into the services Viagem object. Any change of DATABASE_VERSION,
 * up or down, drops both tables and recreates them empty, while two static flags remember whether
 * each table was once found non-empty.
 */
package pt.armis.appregistoviajante.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.armis.appregistoviajante.services.DataUtils;
import pt.armis.appregistoviajante.services.ImageUtils;
import pt.armis.appregistoviajante.services.StaticMNEUtils;

public class AppRegistoViajanteDbHelper extends SQLiteOpenHelper {

    private static final String TAG = AppRegistoViajanteDbHelper.class.getCanonicalName();

    /**
     * Set once by getInstance and never replaced; since no other code path can construct the
     * helper, it is non-null whenever an instance method runs.
     */
    private static AppRegistoViajanteDbHelper mInstance = null;
    /**
     * Application context handed in by getInstance; readPostosConsularesDB passes it on when
     * turning stored images into map markers.
     */
    private Context context;
    /**
     * Becomes true the first time isPostosConsularesDBStarted counts at least one row; nothing in
     * this class sets it back to false, not even the deletes or onUpgrade, so after that it
     * answers true without querying.
     */
    public static boolean postosConsularesDBStarted = false;
    public static boolean viagensDBStarted = false;

    // Se alterar o schema incrementar este numero
    public static final int DATABASE_VERSION = 7;
    /**
     * File name given to SQLiteOpenHelper; the database lives in the app's private database
     * directory under this name.
     */
    public static final String DATABASE_NAME = "AppRegistoViajante.db";
    /**
     * Each type fragment starts with a space so it can be appended straight after a column name,
     * e.g. "image_url" + TEXT_TYPE gives "image_url TEXT".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String BLOB_TYPE = " BLOB";
    private static final String COMMA_SEP = ",";
    /**
     * Image table: _ID is an INTEGER PRIMARY KEY, so SQLite fills it in when inserts leave it out.
     * image_url has no UNIQUE constraint, so inserting the same URL twice keeps two rows;
     * readImageConsuladoDB then takes the first match and deletePostoConsularDB removes both.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + PostoConsular.PostoConsularEntry.TABLE_NAME + " (" +
                    PostoConsular.PostoConsularEntry._ID + " INTEGER PRIMARY KEY," +
                    PostoConsular.PostoConsularEntry.COLUMN_NAME_IMAGE_URL + TEXT_TYPE +
                    COMMA_SEP + PostoConsular.PostoConsularEntry.COLUMN_NAME_IMAGE +
                    BLOB_TYPE + " )";
    /**
     * IF EXISTS lets onUpgrade run even when the table is missing, instead of failing the schema
     * change.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + PostoConsular.PostoConsularEntry.TABLE_NAME;

    /**
     * Trip table: the row key _ID is separate from VIAGEMID, and every lookup, update and delete
     * here matches on USERID together with VIAGEMID. There is no unique constraint on that pair,
     * so repeated inserts of one trip store repeated rows.
     */
    private static final String SQL_CREATE_VIAGENS =
            "CREATE TABLE " + Viagem.ViagemEntry.TABLE_NAME + " (" +
                    Viagem.ViagemEntry._ID + " INTEGER PRIMARY KEY ," +
                    Viagem.ViagemEntry.COLUMN_NAME_USER_ID + INTEGER_TYPE  + COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_ID + INTEGER_TYPE + COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_NOME + TEXT_TYPE +  COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_TIPO_DOCUMENTO  + TEXT_TYPE +  COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_NUMERO_DOCUMENTO + TEXT_TYPE +  COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_TELEFONE + TEXT_TYPE +  COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_TEL_EMERGENCIA + TEXT_TYPE +  COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_EMAIL + TEXT_TYPE + COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_GRUPO + TEXT_TYPE + COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_TAMANHO_GRUPO + INTEGER_TYPE + COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_DT_PARTIDA + TEXT_TYPE + COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_DT_REGRESSO + TEXT_TYPE + COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_ID_PAIS_ORIGEM + INTEGER_TYPE + COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_ID_PAIS_DESTINO + INTEGER_TYPE + COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_DT_CANCELAMENTO + TEXT_TYPE + COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_DT_CONFIRMACAO + TEXT_TYPE + COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_CONFIRMADA + INTEGER_TYPE + COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_CANCELADA + INTEGER_TYPE + COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_INFO_ADICIONAL + TEXT_TYPE + COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_FOTO + BLOB_TYPE + COMMA_SEP +
                    Viagem.ViagemEntry.COLUMN_NAME_TIPO_VIAGEM + INTEGER_TYPE + " )";

    private static final String SQL_DELETE_VIAGENS =
            "DROP TABLE IF EXISTS " + Viagem.ViagemEntry.TABLE_NAME;

    /**
     * Lazily creates the shared helper on first call and returns the same object afterwards; only
     * the application context is kept, so the singleton does not hold on to the caller's own
     * context, such as an Activity.
     */
    public static AppRegistoViajanteDbHelper getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new AppRegistoViajanteDbHelper(context.getApplicationContext());
        }
        return mInstance;
    }


    /**
     * The null factory means default cursors. SQLiteOpenHelper opens the file lazily, so onCreate,
     * onUpgrade or onDowngrade run on the first getReadableDatabase or getWritableDatabase call,
     * not here.
     */
    private AppRegistoViajanteDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Deletes every image row whose URL equals the given string exactly; when none match, nothing
     * changes and no error is raised.
     */
    public void deletePostoConsularDB(String url) {

        SQLiteDatabase sqLiteDatabase = mInstance.getWritableDatabase();

        String selection = PostoConsular.PostoConsularEntry.COLUMN_NAME_IMAGE_URL + "=?";
        String[] selectionArgs = {url};

        sqLiteDatabase.delete(PostoConsular.PostoConsularEntry.TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Deletes the trip rows matching both ids; if either id is null it returns without touching
     * the database.
     */
    public void deleteViagemDB(Long idViagem, Long idUtilizador ) {


        if (idViagem == null || idUtilizador == null) {
            return;
        }

        SQLiteDatabase sqLiteDatabase = mInstance.getWritableDatabase();

        String selection = Viagem.ViagemEntry.COLUMN_NAME_USER_ID + "=? AND " +
                Viagem.ViagemEntry.COLUMN_NAME_ID + "=?";
        // The argument order must follow the placeholders, user first then trip. The Longs are
        // passed as text, e.g. user 12 and trip 345 give {"12", "345"}; SQLite converts them to
        // integers when comparing against the INTEGER columns.
        String[] selectionArgs = {idUtilizador + "", idViagem + ""};

        sqLiteDatabase.delete(Viagem.ViagemEntry.TABLE_NAME, selection, selectionArgs);

        Log.d(TAG, "Apagou viagem");
    }

    /**
     * Removes all trips stored for one user, leaving other users' rows; a null id returns at once.
     */
    public void deleteAllViagemUtilizadorDB(Long idUtilizador ) {


        if (idUtilizador == null) {
            return;
        }

        SQLiteDatabase sqLiteDatabase = mInstance.getWritableDatabase();

        String selection = Viagem.ViagemEntry.COLUMN_NAME_USER_ID + "=?";
        String[] selectionArgs = {idUtilizador + ""};

        sqLiteDatabase.delete(Viagem.ViagemEntry.TABLE_NAME, selection, selectionArgs);

        Log.d(TAG, "Apagou viagem");
    }

    /**
     * Stores an image under its URL as the bytes produced by ImageUtils.compressPic; a new row is
     * added each call even if the URL is already stored.
     */
    public void insertPostoConsularDB(String url, Bitmap bmImage) {

        byte[] byteArray = ImageUtils.compressPic(bmImage);

        SQLiteDatabase sqLiteDatabase = mInstance.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(PostoConsular.PostoConsularEntry.COLUMN_NAME_IMAGE_URL, url);
        values.put(PostoConsular.PostoConsularEntry.COLUMN_NAME_IMAGE, byteArray);

        // Insert the new row
        sqLiteDatabase.insert(
                PostoConsular.PostoConsularEntry.TABLE_NAME,
                null,
                values);
    }


    /**
     * Writes one trip row for the given user. _ID is left out so SQLite assigns it, and VIAGEMID
     * takes the object's own id; the four dates are stored as text through
     * DataUtils.convertToStringFromDate and read back by readViagemDB through
     * convertToDateFromString.
     */
    public void insertViagemDB(pt.armis.appregistoviajante.services.inout.Viagem viagem, Long idUtilizador) {

        SQLiteDatabase sqLiteDatabase = mInstance.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();


        // Storing the user id on each row lets trips of several users share one table; all reads
        // and deletes filter on it.
        values.put(Viagem.ViagemEntry.COLUMN_NAME_USER_ID, idUtilizador);
        values.put(Viagem.ViagemEntry.COLUMN_NAME_ID, viagem.getId())       ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_NOME, viagem.getNome()) ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_TIPO_DOCUMENTO, viagem.getTipoDocumento())  ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_NUMERO_DOCUMENTO, viagem.getNumeroDocumento())  ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_TELEFONE, viagem.getTelefone())  ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_TEL_EMERGENCIA, viagem.getTelefoneEmergencia())   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_EMAIL, viagem.getEmail()) ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_GRUPO, viagem.getGrupo()) ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_TAMANHO_GRUPO, viagem.getTamanhoGrupo())  ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_DT_PARTIDA, DataUtils.convertToStringFromDate(viagem.getDataPartida())  )  ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_DT_REGRESSO, DataUtils.convertToStringFromDate(viagem.getDataRegresso())  )   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_ID_PAIS_ORIGEM, viagem.getIdPaisOrigem())   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_ID_PAIS_DESTINO, viagem.getIdPaisDestino())   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_DT_CANCELAMENTO, DataUtils.convertToStringFromDate(viagem.getDataCancelamento())  )   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_DT_CONFIRMACAO, DataUtils.convertToStringFromDate(viagem.getDataConfirmacao())  )   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_CONFIRMADA, viagem.getConfirmada())   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_CANCELADA, viagem.getCancelada())   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_INFO_ADICIONAL, viagem.getInfoAdicional())   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_FOTO, viagem.getFoto())   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_TIPO_VIAGEM, viagem.getTipoViagem());

        // Insert the new row
        sqLiteDatabase.insert(
                Viagem.ViagemEntry.TABLE_NAME,
                null,
                values);

        Log.d(TAG, "Inseriu nova viagem");
    }

    /**
     * Reports whether the image table holds any rows. If the flag is already set it skips the
     * query; otherwise it counts rows: with 0 it returns false and leaves the flag unset so the
     * next call counts again, with 3 it sets the flag and later calls return true without a query.
     */
    public boolean isPostosConsularesDBStarted() {

        if (postosConsularesDBStarted) {
            return true;
        } else {

            SQLiteDatabase sqLiteDatabase = mInstance.getReadableDatabase();
            // COUNT(*) always yields exactly one row with one column, which is what
            // simpleQueryForLong needs.
            long num = sqLiteDatabase.compileStatement("SELECT COUNT(*) from "
                    + PostoConsular.PostoConsularEntry.TABLE_NAME + "; ").simpleQueryForLong();

            Log.v(TAG, "Numero de consulados na bd " + num);

            if (num > 0) {
                postosConsularesDBStarted = true;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same check for the trip table; the count covers rows of every user, not one user, and a
     * non-zero count is remembered in viagensDBStarted.
     */
    public boolean isViagensDBStarted() {

        if (viagensDBStarted) {
            return true;
        } else {

            SQLiteDatabase sqLiteDatabase = mInstance.getReadableDatabase();
            long num = sqLiteDatabase.compileStatement("SELECT COUNT(*) from "
                    + Viagem.ViagemEntry.TABLE_NAME + "; ").simpleQueryForLong();

            Log.v(TAG, "Numero de viagens na bd " + num);

            if (num > 0) {
                viagensDBStarted = true;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Called by SQLiteOpenHelper only when the database file has no schema yet; both tables are
     * created there, and onUpgrade reuses it after dropping them.
     */
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_VIAGENS);

        Log.v(TAG, SQL_CREATE_VIAGENS);
    }

    /**
     * Routes a version decrease to the same drop-and-recreate path; SQLiteOpenHelper's own
     * onDowngrade throws, so without this override opening the database after a version drop would
     * fail.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Any version change discards all cached images and stored trips, since both tables are
     * dropped before onCreate rebuilds them empty; the static flags are not cleared here.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        db.execSQL(SQL_DELETE_VIAGENS);
        onCreate(db);
    }

    /**
     * Returns the image stored for the URL decoded as a Bitmap, or null when no row matches; with
     * duplicate URLs only the first returned row is used.
     */
    public Bitmap readImageConsuladoDB(String urlLocation) {

        Bitmap bitmap = null;

        SQLiteDatabase sqLiteDatabase = mInstance.getReadableDatabase();

        String[] selectionArgs = {urlLocation};

        String query = "SELECT " + PostoConsular.PostoConsularEntry.COLUMN_NAME_IMAGE_URL + ", "
                + PostoConsular.PostoConsularEntry.COLUMN_NAME_IMAGE + " FROM "
                + PostoConsular.PostoConsularEntry.TABLE_NAME + " WHERE "
                + PostoConsular.PostoConsularEntry.COLUMN_NAME_IMAGE_URL + " = ?";

        Cursor cursor = sqLiteDatabase.rawQuery(query, selectionArgs);

        Log.v("count", " " + cursor.getCount());

        if (cursor != null && cursor.getCount() > 0) {
            // A fresh cursor sits before the first row, so this step moves it onto row 0 before
            // reading.
            cursor.moveToNext();

            // Column 1 is the image because the SELECT lists the URL first;
            // BitmapFactory.decodeByteArray returns null if the bytes are not a decodable image.
            byte[] image_blob = cursor.getBlob(1);

            bitmap = BitmapFactory.decodeByteArray(image_blob, 0, image_blob.length);
            cursor.close();
            return bitmap;
        }

        cursor.close();
        return bitmap;
    }

    /**
     * Loads every stored image into a map from URL to a ready map-marker bitmap; an empty table
     * gives an empty map. If two rows share a URL, the later one read replaces the earlier one in
     * the map.
     */
    public Map<String, Bitmap> readPostosConsularesDB() {

        Map<String, Bitmap> map = new HashMap<>();

        SQLiteDatabase sqLiteDatabase = mInstance.getReadableDatabase();

        String query = "SELECT " + PostoConsular.PostoConsularEntry.COLUMN_NAME_IMAGE_URL + ", "
                + PostoConsular.PostoConsularEntry.COLUMN_NAME_IMAGE + " FROM "
                + PostoConsular.PostoConsularEntry.TABLE_NAME;

        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        Log.v(TAG, "Número de imagens de consulados da bd :" + cursor.getCount());

        String url;
        Bitmap bitmap;

        if (cursor != null && cursor.getCount() > 0) {
            // Placing the cursor on the first row before the do-while lets the body handle row 0,
            // with moveToNext at the end stopping after the last row.
            cursor.moveToNext();

            do {
                url = cursor.getString(0);

                byte[] image_blob = cursor.getBlob(1);
                bitmap = BitmapFactory.decodeByteArray(image_blob, 0, image_blob.length);

                StaticMNEUtils.getInstance(context);
                // Each decoded image is scaled to 200 by 200, recompressed, and then drawn onto a
                // marker background by StaticMNEUtils using the stored context.
                bitmap = ImageUtils.resize(bitmap, 200, 200);
                bitmap = ImageUtils.compressBitmap(bitmap);
                bitmap = StaticMNEUtils.mapMarkerWithBackground(context, bitmap);

                map.put(url, bitmap);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return map;
    }

    /**
     * Reads one trip for a user, or returns null when no row matches. A null id becomes the text
     * "null" in the arguments, which equals no integer, so the result is also null. Cursor indices
     * follow the SELECT order, from 0 for VIAGEMID up to 19 for TIPOVIAGEM, and must change if
     * that list changes.
     */
    public pt.armis.appregistoviajante.services.inout.Viagem readViagemDB(Long idViagem, Long idUtilizador ) {


        pt.armis.appregistoviajante.services.inout.Viagem v = null;
        SQLiteDatabase sqLiteDatabase = mInstance.getReadableDatabase();

        String[] selectionArgs = {idUtilizador + "", idViagem + ""};

        String query = "SELECT " +
                Viagem.ViagemEntry.COLUMN_NAME_ID + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_NOME + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_TIPO_DOCUMENTO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_NUMERO_DOCUMENTO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_TELEFONE + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_TEL_EMERGENCIA + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_EMAIL + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_GRUPO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_TAMANHO_GRUPO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_DT_PARTIDA + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_DT_REGRESSO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_ID_PAIS_ORIGEM + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_ID_PAIS_DESTINO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_DT_CANCELAMENTO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_DT_CONFIRMACAO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_CONFIRMADA + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_CANCELADA + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_INFO_ADICIONAL + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_FOTO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_TIPO_VIAGEM + " FROM " +
                Viagem.ViagemEntry.TABLE_NAME + " WHERE " +
                Viagem.ViagemEntry.COLUMN_NAME_USER_ID + "=? AND " +
                Viagem.ViagemEntry.COLUMN_NAME_ID + "=?";


        Cursor cursor = sqLiteDatabase.rawQuery(query, selectionArgs);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();

            v = new pt.armis.appregistoviajante.services.inout.Viagem();
            v.setId(cursor.getLong(0));
            v.setNome(cursor.getString(1));
            v.setTipoDocumento(cursor.getString(2));
            v.setNumeroDocumento(cursor.getString(3));
            v.setTelefone(cursor.getString(4));
            v.setTelefoneEmergencia(cursor.getString(5));
            v.setEmail(cursor.getString(6));
            // Flag columns come back as integers; the > 0 test turns them into booleans, and a
            // NULL column reads as 0 and so as false.
            v.setGrupo(cursor.getInt(7) > 0);
            v.setTamanhoGrupo(cursor.getInt(8));
            // Dates stored as text by insertViagemDB and updateViagemDB are parsed back here by
            // DataUtils.
            v.setDataPartida(DataUtils.convertToDateFromString(cursor.getString(9)));
            v.setDataRegresso(DataUtils.convertToDateFromString(cursor.getString(10)));
            v.setIdPaisOrigem(cursor.getLong(11));
            v.setIdPaisDestino(cursor.getLong(12));
            v.setDataCancelamento(DataUtils.convertToDateFromString(cursor.getString(13)));
            v.setDataConfirmacao(DataUtils.convertToDateFromString(cursor.getString(14)));
            v.setConfirmada(cursor.getInt(15) > 0);
            v.setCancelada(cursor.getInt(16) > 0);
            v.setInfoAdicional(cursor.getString(17));
            // The photo is returned as the raw stored bytes, with no decoding.
            v.setFoto(cursor.getBlob(18));
            v.setTipoViagem(cursor.getLong(19));

            Log.d(TAG, "Leu viagem");
        }

        cursor.close();
        return v;
    }


    /**
     * Returns all trips of one user as a list, empty rather than null when the user has none.
     * There is no ORDER BY, so the order of the list is whatever SQLite returns.
     */
    public List<pt.armis.appregistoviajante.services.inout.Viagem> readViagensDB(Long idUtilizador ) {

        List<pt.armis.appregistoviajante.services.inout.Viagem> viagens = new ArrayList<>();
        pt.armis.appregistoviajante.services.inout.Viagem v;

        SQLiteDatabase sqLiteDatabase = mInstance.getReadableDatabase();

        String[] selectionArgs = {idUtilizador + ""};

        // The column list and index order are the same as in readViagemDB, so the two row mappings
        // below must be kept in step.
        String query = "SELECT " +
                Viagem.ViagemEntry.COLUMN_NAME_ID + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_NOME + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_TIPO_DOCUMENTO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_NUMERO_DOCUMENTO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_TELEFONE + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_TEL_EMERGENCIA + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_EMAIL + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_GRUPO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_TAMANHO_GRUPO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_DT_PARTIDA + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_DT_REGRESSO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_ID_PAIS_ORIGEM + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_ID_PAIS_DESTINO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_DT_CANCELAMENTO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_DT_CONFIRMACAO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_CONFIRMADA + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_CANCELADA + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_INFO_ADICIONAL + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_FOTO + ", " +
                Viagem.ViagemEntry.COLUMN_NAME_TIPO_VIAGEM + " FROM " +
                Viagem.ViagemEntry.TABLE_NAME + " WHERE " +
                Viagem.ViagemEntry.COLUMN_NAME_USER_ID + "=?";


        Cursor cursor = sqLiteDatabase.rawQuery(query, selectionArgs);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();

            do {
                v = new pt.armis.appregistoviajante.services.inout.Viagem();
                v.setId(cursor.getLong(0));
                v.setNome(cursor.getString(1));
                v.setTipoDocumento(cursor.getString(2));
                v.setNumeroDocumento(cursor.getString(3));
                v.setTelefone(cursor.getString(4));
                v.setTelefoneEmergencia(cursor.getString(5));
                v.setEmail(cursor.getString(6));
                v.setGrupo(cursor.getInt(7) > 0);
                v.setTamanhoGrupo(cursor.getInt(8));
                v.setDataPartida(DataUtils.convertToDateFromString(cursor.getString(9)));
                v.setDataRegresso(DataUtils.convertToDateFromString(cursor.getString(10)));
                v.setIdPaisOrigem(cursor.getLong(11));
                v.setIdPaisDestino(cursor.getLong(12));
                v.setDataCancelamento(DataUtils.convertToDateFromString(cursor.getString(13)));
                v.setDataConfirmacao(DataUtils.convertToDateFromString(cursor.getString(14)));
                v.setConfirmada(cursor.getInt(15) > 0);
                v.setCancelada(cursor.getInt(16) > 0);
                v.setInfoAdicional(cursor.getString(17));
                v.setFoto(cursor.getBlob(18));
                v.setTipoViagem(cursor.getLong(19));

                viagens.add(v);
            } while (cursor.moveToNext());
        }

        // The cursor is closed on every path, including the empty one.
        cursor.close();
        Log.d(TAG, "Leu viagens");

        return viagens;
    }




    /**
     * Rewrites every trip column except USERID and VIAGEMID, which only select the row. If no row
     * matches, update changes nothing and no row is inserted, so a trip must first be stored by
     * insertViagemDB.
     */
    public void updateViagemDB(pt.armis.appregistoviajante.services.inout.Viagem viagem, Long idUtilizador) {

        SQLiteDatabase sqLiteDatabase = mInstance.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();

        values.put(Viagem.ViagemEntry.COLUMN_NAME_NOME, viagem.getNome()) ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_TIPO_DOCUMENTO, viagem.getTipoDocumento())  ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_NUMERO_DOCUMENTO, viagem.getNumeroDocumento())  ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_TELEFONE, viagem.getTelefone())  ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_TEL_EMERGENCIA, viagem.getTelefoneEmergencia())   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_EMAIL, viagem.getEmail()) ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_GRUPO, viagem.getGrupo()) ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_TAMANHO_GRUPO, viagem.getTamanhoGrupo())  ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_DT_PARTIDA, DataUtils.convertToStringFromDate(viagem.getDataPartida())  )  ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_DT_REGRESSO, DataUtils.convertToStringFromDate(viagem.getDataRegresso())  )   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_ID_PAIS_ORIGEM, viagem.getIdPaisOrigem())   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_ID_PAIS_DESTINO, viagem.getIdPaisDestino())   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_DT_CANCELAMENTO, DataUtils.convertToStringFromDate(viagem.getDataCancelamento())  )   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_DT_CONFIRMACAO, DataUtils.convertToStringFromDate(viagem.getDataConfirmacao())  )   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_CONFIRMADA, viagem.getConfirmada())   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_CANCELADA, viagem.getCancelada())   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_INFO_ADICIONAL, viagem.getInfoAdicional())   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_FOTO, viagem.getFoto())   ;
        values.put(Viagem.ViagemEntry.COLUMN_NAME_TIPO_VIAGEM, viagem.getTipoViagem());


        // Which row to update, based on the ID
        String selection = Viagem.ViagemEntry.COLUMN_NAME_USER_ID + "=? AND " +
                Viagem.ViagemEntry.COLUMN_NAME_ID + "=?";
        // The trip id comes from the object itself rather than a separate argument, so the
        // object's id must match the stored VIAGEMID.
        String[] selectionArgs = {idUtilizador + "", viagem.getId()+""};

        sqLiteDatabase.update(
                Viagem.ViagemEntry.TABLE_NAME,
                values,
                selection,
                selectionArgs);

        Log.d(TAG, "Update viagem");
    }
}
