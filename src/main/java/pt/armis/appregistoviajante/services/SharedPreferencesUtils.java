/*
 * Keeps the last login's username and password and a trip-refresh flag in the app-private
 * "RegistoViajantePreferences" file. The preferences handle is opened once in the constructor and
 * shared by every method. Writes go through an editor and apply(), so they show up in memory at
 * once and reach disk asynchronously.
 */
package pt.armis.appregistoviajante.services;

import android.content.Context;
import android.content.SharedPreferences;

import pt.armis.appregistoviajante.services.inout.LoginPreferencesDTO;

public class SharedPreferencesUtils
{
    private static final String PREFS_LAST_LOGIN_USERNAME = "serviceLastLoginUsername";
    private static final String PREFS_LAST_LOGIN_PASSWORD = "serviceLastLoginPassword";

    private SharedPreferences preferences;

    public SharedPreferencesUtils( Context context )
    {
        this.preferences = context.getSharedPreferences(
                "RegistoViajantePreferences", Context.MODE_PRIVATE );
    }

    /**
     * Counts a login as stored only when both values exist and are non-empty; a lone username or
     * password gives false.
     */
    public boolean hasStoredLogin()
    {

        String user = preferences.getString( PREFS_LAST_LOGIN_USERNAME, null );
        String password = preferences.getString( PREFS_LAST_LOGIN_PASSWORD, null );
        boolean hasStoredCreds = false;

        if( user != null && !user.isEmpty() && password != null && !password.isEmpty() )
        {
            hasStoredCreds = true;
        }

        return hasStoredCreds;
    }

    /**
     * Either field is null when its key is absent, so hasStoredLogin tells whether both values are
     * usable.
     */
    public LoginPreferencesDTO getLoginDetails()
    {
        return new LoginPreferencesDTO( preferences.getString( PREFS_LAST_LOGIN_USERNAME, null ),
                                        preferences.getString( PREFS_LAST_LOGIN_PASSWORD, null ) );
    }

    public void forceTripRequest()
    {
        SharedPreferences.Editor prefs = preferences.edit();
        prefs.putBoolean( "serviceViagensChanged", true );
        prefs.apply();
    }

    public void storeCredentials( String user, String password )
    {
        SharedPreferences.Editor prefs = preferences.edit();
        prefs.putString( PREFS_LAST_LOGIN_USERNAME, user );
        prefs.putString( PREFS_LAST_LOGIN_PASSWORD, password );
        prefs.apply();
    }

    /**
     * Removes the keys only when both are present and non-empty, so a single leftover value is
     * left in place.
     */
    public void clearStoredCredentials()
    {
        String user = preferences.getString( PREFS_LAST_LOGIN_USERNAME, null );
        String password = preferences.getString( PREFS_LAST_LOGIN_PASSWORD, null );

        if( user != null && !user.isEmpty() && password != null && !password.isEmpty() )
        {
            SharedPreferences.Editor prefsEditor = preferences.edit();
            prefsEditor.remove( PREFS_LAST_LOGIN_USERNAME );
            prefsEditor.remove( PREFS_LAST_LOGIN_PASSWORD );
            prefsEditor.apply();

        }
    }


}
