/*
 * Decides whether a password matches its repeated entry and meets a strength rule.
 */
package pt.armis.appregistoviajante.services.rest;

import java.util.regex.Pattern;

public class PasswordUtils {

    public static Boolean isPasswordValid(String pass, String mailconf){
        Pattern symbolPattern = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
        Pattern upperPattern = Pattern.compile("[A-Z]");
        Pattern lowerPattern = Pattern.compile("[a-z]");
        Pattern digitsPattern = Pattern.compile("[0-9]");

        // True only if both match, with 12 or more characters, a symbol (spaces don't count),
        // upper, lower and digit.
        Boolean ret = pass.equals(mailconf);

        if (pass.length() < 12) ret = false;

        if (!symbolPattern.matcher(pass).find()) ret = false;

        if (ret && !upperPattern.matcher(pass).find()) ret = false;

        if (ret && !lowerPattern.matcher(pass).find()) ret = false;

        if (ret && !digitsPattern.matcher(pass).find()) ret = false;

        return ret;
    }

}
