package pt.armis.appregistoviajante.services.inout;

public class UpdateUserOut extends GenericResponse {
    @Override
    public String toString() {
        return "UpdateUserOut{" +
                '}';
    }
}
