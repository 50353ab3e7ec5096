package pt.armis.appregistoviajante.services.rest;

/**
 * 403 with an authentication challenge: the session has ended.
 */
public class ExpiredSessionException extends SystemException {

	private static final long serialVersionUID = 1L;

	public ExpiredSessionException(String challenge) {
		super(challenge);
	}
}
