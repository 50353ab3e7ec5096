/*
 * Configuration request with only a private id that nothing reads or sets.
 */
package pt.armis.appregistoviajante.services.inout;

import pt.armis.appregistoviajante.services.rest.GenericIn;

public class ConfigurationsIn implements GenericIn{

    private int id;

    public ConfigurationsIn() {
    }
}
