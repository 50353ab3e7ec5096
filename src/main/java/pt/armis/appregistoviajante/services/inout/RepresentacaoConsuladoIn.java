package pt.armis.appregistoviajante.services.inout;

import pt.armis.appregistoviajante.services.rest.GenericIn;

/**
 * Asks whether a country has a consular representation.
 */
public class RepresentacaoConsuladoIn implements GenericIn {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
