/*
 * Request type without fields; it has only a no-argument constructor and a fixed toString.
 */
package pt.armis.appregistoviajante.services.inout;

import pt.armis.appregistoviajante.services.rest.GenericIn;

public class ListaPaisIn implements GenericIn {

    public ListaPaisIn() {
    }


    @Override
    public String toString() {
        return "ListaPaisIn{}";
    }
}
