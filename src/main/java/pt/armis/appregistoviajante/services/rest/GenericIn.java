/*
 * Marker interface with no methods of its own; it only extends Serializable.
 */
package pt.armis.appregistoviajante.services.rest;

import java.io.Serializable;

public interface GenericIn extends Serializable {
	
}
