/*
 * Cancellation reply with no fields of its own; toString appends GenericResponse's own text.
 */
package pt.armis.appregistoviajante.services.inout;

public class CancelarViagemOut extends GenericResponse {

    @Override
    public String toString() {
        return "CancelarViagemOut{} " + super.toString();
    }
}
