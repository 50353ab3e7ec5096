package pt.armis.appregistoviajante.services;

import android.util.Log;

public class LogCatUtils {
    /**
     * Logs a long message in chunks of 1000 characters, since LogCat
     * truncates long lines.
     */
    public static void v(String TAG, String message) {
        int MAX_LENGTH = 1000;
        int msgLength = message.length();
        // Uses <= on the quotient, so exact multiples log a trailing empty chunk. A 2000-character
        // message logs 0-1000, 1000-2000 and an empty line; an empty message logs one empty line.
        for (int position = 0; position <= msgLength / MAX_LENGTH; position++) {
            int start = position * MAX_LENGTH;
            int end = (position + 1) * MAX_LENGTH;
            if (end > msgLength) {
                end = msgLength;
            }
            Log.v(TAG, message.substring(start, end));
        }
    }
}
