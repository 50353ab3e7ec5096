/*
 * Converts between Date and strings in three fixed patterns: a date-time with a literal T,
 * day/month/year, and day, short month name and year. Each call builds its own SimpleDateFormat,
 * which is not thread-safe, so no formatter state is shared between callers. The default locale
 * and time zone apply. Failures are swallowed: parsing returns null and formatting returns an
 * empty string.
 */
package pt.armis.appregistoviajante.services;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataUtils {
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_FORMAT_SERVICES = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_FRIENDLY = "dd/MM/yyyy";
    public static final String DATE_FORMAT_FRIENDLY_MONTH = "dd MMM yyyy";
    public static final String TAG = "DataUtils";

    /**
     * Null, empty or malformed input, such as a string lacking the T separator, makes parse throw,
     * which leaves null.
     */
    public static Date convertToDateFromString(String stringDate) {
        Date date = null;
        try {
            date = new SimpleDateFormat(DATE_FORMAT).parse(stringDate);
        } catch (Exception e) {}
        return date;
    }

    public static Date getDateAsFriendly(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_FRIENDLY);
        Date dateF = null;
        try {
            dateF = sdf.parse(date);
        }catch (Exception e){}
        return dateF;
    }

    public static String getDateAsFriendlyString(Date date) {
        String sDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_FRIENDLY);
            sDate = sdf.format(date);
        } catch (Exception e) {}
        return sDate;
    }

    public static String getDateAsFriendlyWithMonthString(Date date) {
        String sDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_FRIENDLY_MONTH);
            sDate = sdf.format(date);
        } catch (Exception e) {}
        return sDate;
    }

    /**
     * A null date makes format throw, so callers get "" rather than an exception.
     */
    public static String convertToStringFromDate(Date date) {
        String sDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            sDate = sdf.format(date);
        } catch (Exception e) {}
        return sDate;
    }

    /**
     * Obtain Curent date time
     */
    public static String getDateAsString() {
        Date date = Calendar.getInstance().getTime();
        return convertToStringFromDate(date);
    }
}
