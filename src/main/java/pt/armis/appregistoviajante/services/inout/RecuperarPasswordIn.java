package pt.armis.appregistoviajante.services.inout;

import pt.armis.appregistoviajante.services.rest.GenericIn;

/**
 * Asks for a new password for the given username.
 */
public class RecuperarPasswordIn implements GenericIn {

    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
