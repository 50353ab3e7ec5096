/*
 * Timeout error whose getMessage always returns "Timeout"; HandleException reports it as
 * NetworkError.
 */
package pt.armis.appregistoviajante.services.rest;

public class TimeoutException extends SystemException {

	@Override
	public String getMessage()
	{
		return "Timeout";
	}
}
