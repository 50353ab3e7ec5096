/*
 * Defines the name of the VIAGENS table and of each of its columns, used by
 * AppRegistoViajanteDbHelper when it creates, queries and writes trips. The private constructor
 * keeps the outer class from being instantiated, and ViagemEntry inherits _ID from BaseColumns,
 * which the helper makes the row key.
 */
package pt.armis.appregistoviajante.database;

import android.provider.BaseColumns;

public class Viagem {

    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private Viagem() {}

    /* Inner class that defines the table contents */
    public static class ViagemEntry implements BaseColumns {
        public static final String TABLE_NAME = "VIAGENS";
        public static final String COLUMN_NAME_USER_ID = "USERID";
        /**
         * Holds the trip's own id given by the caller, separate from the _ID row key; together
         * with USERID it selects a trip.
         */
        public static final String COLUMN_NAME_ID = "VIAGEMID";
        public static final String COLUMN_NAME_NOME = "NOME";
        public static final String COLUMN_NAME_TIPO_DOCUMENTO = "TIPODOCUMENTO";
        public static final String COLUMN_NAME_NUMERO_DOCUMENTO = "NUMERODOCUMENTO";
        public static final String COLUMN_NAME_TELEFONE = "TELEFONE";
        public static final String COLUMN_NAME_TEL_EMERGENCIA = "TELEFONEEMERGENCIA";
        public static final String COLUMN_NAME_EMAIL = "EMAIL";
        public static final String COLUMN_NAME_GRUPO = "GRUPO";
        public static final String COLUMN_NAME_TAMANHO_GRUPO = "TAMANHOGRUPO";
        /**
         * The date columns are TEXT and hold dates as strings produced by DataUtils.
         */
        public static final String COLUMN_NAME_DT_PARTIDA = "DATAPARTIDA";
        public static final String COLUMN_NAME_DT_REGRESSO = "DATAREGRESSO";
        public static final String COLUMN_NAME_ID_PAIS_ORIGEM = "IDPAISORIGEM";
        public static final String COLUMN_NAME_ID_PAIS_DESTINO = "IDPAISDESTINO";
        public static final String COLUMN_NAME_DT_CANCELAMENTO = "DATACANCELAMENTO";
        public static final String COLUMN_NAME_DT_CONFIRMACAO = "DATACONFIRMACAO";
        public static final String COLUMN_NAME_CONFIRMADA = "CONFIRMADA";
        public static final String COLUMN_NAME_CANCELADA = "CANCELADA";
        public static final String COLUMN_NAME_INFO_ADICIONAL = "INFOADICIONAL";
        public static final String COLUMN_NAME_FOTO = "FOTO";
        public static final String COLUMN_NAME_TIPO_VIAGEM = "TIPOVIAGEM";
    }
}
