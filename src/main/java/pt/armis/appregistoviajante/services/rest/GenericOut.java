/*
 * Marker type for inout classes such as Viagem; only extends Serializable.
 */
package pt.armis.appregistoviajante.services.rest;

import java.io.Serializable;

public interface GenericOut extends Serializable {
	
}
