/*
 * Response type whose toString prints only empty braces, without super.toString().
 */
package pt.armis.appregistoviajante.services.inout;

public class CreatUserOut extends GenericResponse {
    @Override
    public String toString() {
        return "CreatUserOut{" +
                '}';
    }
}
