/*
 * Holds the outcome of one task: a result code, a single result object or a list of results, and
 * the response headers. Every field is mutable and starts null until the task sets it.
 */
package pt.armis.appregistoviajante.services.rest;

import java.util.List;
import java.util.Map;

/**
 * Outcome of one ServiceAsync task: the result code, the deserialized object or array, and the
 * response headers.
 */
public class GenericServerResponse {

	/**
	 * Five outcomes, so callers can tell bad credentials and an ended session apart from other
	 * errors and network failures.
	 */
	public enum ServerResponseType {
		Success, Error, NetworkError, InvalidCredentials, SessionExpired
	}

	private ServerResponseType resultCode;
	/**
	 * A call fills one of the two result fields. For example, sign-in is read through outResult as
	 * LoginOut, and the trip list through outResultArray.
	 */
	private Object outResult;
	private List<? extends GenericOut> outResultArray;
	private Map<String, List<String>> headers;

	public ServerResponseType getResultCode() {
		return resultCode;
	}

	public void setResultCode(ServerResponseType resultCode) {
		this.resultCode = resultCode;
	}

	public Object getOutResult() {
		return outResult;
	}

	public void setOutResult(Object outResult) {
		this.outResult = outResult;
	}

	public List<? extends GenericOut> getOutResultArray() {
		return outResultArray;
	}

	public void setOutResultArray(List<? extends GenericOut> outResultArray) {
		this.outResultArray = outResultArray;
	}

	public void setHeaders(Map<String, List<String>> headers) {
		this.headers = headers;
	}
}
