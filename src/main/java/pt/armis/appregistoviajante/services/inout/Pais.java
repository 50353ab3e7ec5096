/*
 * Country entry with an id, a name and two flags saying whether it may be chosen as departure or
 * as destination.
 */
package pt.armis.appregistoviajante.services.inout;

import pt.armis.appregistoviajante.services.rest.GenericOut;

/**
 * Country of the service's list; departure and destination say where it may be chosen.
 */
public class Pais implements GenericOut {

    /**
     * The id is a boxed Long and may be null; the two flags are primitives and read false until
     * set.
     */
    private Long id;
    private String name;
    private boolean departure;
    private boolean destination;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getDeparture() {
        return departure;
    }

    public void setDeparture(boolean departure) {
        this.departure = departure;
    }

    public boolean getDestination() {
        return destination;
    }

    public void setDestination(boolean destination) {
        this.destination = destination;
    }
}
