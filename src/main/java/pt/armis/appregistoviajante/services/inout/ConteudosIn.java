/*
 * Empty request body for the contents call; it carries no data.
 */
package pt.armis.appregistoviajante.services.inout;

import pt.armis.appregistoviajante.services.rest.GenericIn;

public class ConteudosIn implements GenericIn {

    @Override
    public String toString() {
        return "ConteudosIn{}";
    }
}
