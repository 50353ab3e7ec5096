/*
 * Response whose toString puts "DeleteUserOut{} " in front of the inherited super.toString() text.
 */
package pt.armis.appregistoviajante.services.inout;

public class DeleteUserOut extends GenericResponse {
    @Override
    public String toString() {
        return "DeleteUserOut{} "+super.toString();
    }
}
