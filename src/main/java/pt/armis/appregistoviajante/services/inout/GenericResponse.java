package pt.armis.appregistoviajante.services.inout;

import pt.armis.appregistoviajante.services.rest.GenericOut;

/**
 * Plain answer of the service: whether the request succeeded and a message for the user.
 */
public class GenericResponse implements GenericOut {

    private Boolean sucess;
    private String message;

    public Boolean getSucess() {
        return sucess;
    }

    public void setSucess(Boolean sucess) {
        this.sucess = sucess;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
