/*
 * Holds the result of a login: the granted role names, the username, the full user record and a
 * success flag, each set and read through plain accessors with no checks. wasSuccessful is a
 * Boolean, so a null value is possible and is not the same as false.
 */
package pt.armis.appregistoviajante.services.inout;

import pt.armis.appregistoviajante.services.rest.GenericOut;

public class LoginOut implements GenericOut {

    private String[] roles;

    private String username;

    /**
     * The embedded Utilizador carries its own password field; its toString masks that field when
     * this object is printed.
     */
    private Utilizador utilizador;

    private Boolean wasSuccessful;

    public String[] getRoles() {
        return roles;
    }

    public void setRoles(String[] roles) {
        this.roles = roles;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Utilizador getUtilizador() {
        return utilizador;
    }

    public void setUtilizador(Utilizador utilizador) {
        this.utilizador = utilizador;
    }

    public Boolean getWasSuccessful() {
        return wasSuccessful;
    }

    public void setWasSuccessful(Boolean wasSuccessful) {
        this.wasSuccessful = wasSuccessful;
    }

    @Override
    public String toString() {
        // The label is ClassPojo, not the class name, and the user part comes from
        // Utilizador.toString.
        return "ClassPojo [username = " + username + ", roles = " + roles + ", wasSuccessful = " + wasSuccessful + ", utilizador = " + utilizador + "]";
    }
}
