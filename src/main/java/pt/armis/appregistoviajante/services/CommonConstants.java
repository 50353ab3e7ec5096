/*
 * Shared constants: intent extra and action keys namespaced with the package name to avoid
 * clashing with other extras, notification and pending-intent ids, two intervals in milliseconds,
 * document-type codes, and Portuguese validation messages for required and badly formatted fields.
 */
package pt.armis.appregistoviajante.services;

public final class CommonConstants {

    public static final int PENDING_INTENT_ID = 1;
    public static final int NOTIFICATION_ID = 101;
    public static final String EXTRA_TRIP_ITEM = "pt.armis.appregistoviajante.services.EXTRA_TRIP_ITEM";
    public static final String EXTRA_TRIP_CONFIRM = "pt.armis.appregistoviajante.services.EXTRA_TRIP_CONFIRM";
    public static final String EXTRA_FOTO_TEMP_PATH = "pt.armis.appregistoviajante.services.EXTRA_FOTO_TEMP_PATH";
    public static final String ACTION_TRIP = "pt.armis.appregistoviajante.services.ACTION_TRIP";
    public static final String EXTRA_INFO_TEXT = "pt.armis.appregistoviajante.services.EXTRA_INFO_TEXT";
    /**
     * Millisecond values: 10000 is ten seconds, 2000 is two seconds.
     */
    public static long UPDATE_INTERVAL = 10000;  /* 10 secondos */
    public static long FASTEST_INTERVAL = 2000; /* 2 segundo */

    public static final String VALIDATE_EMAIL_PATTERN = "";

    public static final String TIPO_DOCUMENTO_CC = "CC";
    public static final String TIPO_DOCUMENTO_PASSPORT = "PASSPORT";

    public static final String FIELD_CAMPO_OBRIGATORIO = "Campo obrigat\u00f3rio";
    public static final String FIELD_CAMPO_INVALIDO = "Campo formato inv\u00e1lido";
}
