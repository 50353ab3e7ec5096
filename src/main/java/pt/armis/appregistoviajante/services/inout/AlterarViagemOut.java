/*
 * Trip-change reply that adds nothing to GenericResponse; toString omits inherited values.
 */
package pt.armis.appregistoviajante.services.inout;

public class AlterarViagemOut extends GenericResponse {

    @Override
    public String toString() {
        return "AlterarViagemOut{}";
    }
}
