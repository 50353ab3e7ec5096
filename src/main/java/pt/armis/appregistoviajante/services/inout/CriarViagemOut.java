/*
 * Response type whose toString ignores inherited state and prints only empty braces.
 */
package pt.armis.appregistoviajante.services.inout;

public class CriarViagemOut extends GenericResponse {

    public CriarViagemOut() {
    }

    @Override
    public String toString() {
        return "CriarViagemOut{" +
                '}';
    }
}
