/*
 * Holds a username and password set only in the constructor; with no setters, they stay fixed
 * after construction.
 */
package pt.armis.appregistoviajante.services.inout;

/**
 * Stored sign-in credentials.
 */
public class LoginPreferencesDTO {

    private String username;
    private String password;

    public LoginPreferencesDTO(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
