package pt.armis.appregistoviajante.services.rest;

/**
 * 401 with an authentication challenge: the credentials were refused.
 */
public class InvalidLoginException extends SystemException {

	private static final long serialVersionUID = 1L;

	public InvalidLoginException(String challenge) {
		super(challenge);
	}
}
