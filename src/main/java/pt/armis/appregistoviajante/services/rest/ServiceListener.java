/*
 * Callback that receives each finished task's GenericServerResponse on the UI thread.
 */
package pt.armis.appregistoviajante.services.rest;

public interface ServiceListener {
	public void taskDone(GenericServerResponse response);
}
