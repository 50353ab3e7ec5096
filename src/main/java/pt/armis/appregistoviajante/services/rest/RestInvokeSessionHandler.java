/*
 * Builds the authentication values that RestInvoke attaches to requests. Handle turns
 * AppSettings.securityToken, which the response handler fills from a Token header, into a
 * JSESSIONID cookie and returns null when there is no token. HandleCredentiated sends username and
 * password in a custom AuthorizationArmis header. HandleNotAuthenticated supplies an empty cookie
 * value.
 */
package pt.armis.appregistoviajante.services.rest;

import android.util.Base64;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import pt.armis.appregistoviajante.services.AppSettings;

public class RestInvokeSessionHandler {
    private static final String APP_AUTHORIZATION_HEADER = "AuthorizationArmis";

    public static Header Handle() {

        if (AppSettings.securityToken != null
                && !AppSettings.securityToken.equals("")) {
            return new BasicHeader(
                    "Cookie",
                    "JSESSIONID="
                            + AppSettings.securityToken);

        } else {
            return null;
        }

    }

    /**
     * For example, "a" and "b" become "a:b", which encodes to "Basic YTpi". NO_WRAP keeps long
     * credentials from adding line breaks inside the header, and getBytes uses the platform
     * default charset.
     */
    public static Header HandleCredentiated(String username, String password) {
        String userPass = username + ":" + password;
        String encodedLogin = Base64.encodeToString(userPass.getBytes(),
                Base64.NO_WRAP);
        return new BasicHeader(APP_AUTHORIZATION_HEADER,
                "Basic " + encodedLogin);

    }

    public static String HandleNotAuthenticated() {

        return "";

    }

}
