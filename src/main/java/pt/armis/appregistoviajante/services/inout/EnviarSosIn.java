/*
 * Request body for an SOS: message, position and contact details, all held as strings with plain
 * getters and setters.
 */
package pt.armis.appregistoviajante.services.inout;

import pt.armis.appregistoviajante.services.rest.GenericIn;

/**
 * SOS message with the sender's position and contacts.
 */
public class EnviarSosIn implements GenericIn {

    private String msg;
    /**
     * Latitude and longitude are strings, so their format and range are whatever the caller sets;
     * nothing here checks them.
     */
    private String latitude;
    private String longitude;
    private String email;
    private String telefone;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }
}
