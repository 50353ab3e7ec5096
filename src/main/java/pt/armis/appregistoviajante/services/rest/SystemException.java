package pt.armis.appregistoviajante.services.rest;

import java.util.HashMap;
import java.util.Map;

public class SystemException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Created in every constructor, because the no-arg one delegates, so it is never null.
	 */
	protected java.util.Map<String, Object> mData;

	/**
	 * Initializes a new instance of the SystemException class.
	 */
	public SystemException() {
		this("Ocorreu um erro inesperado.");
	}

	/**
	 * Initializes a new instance of the SystemException class.
	 * @param message An error message.
	 */
	public SystemException(String message) {
		super(message);

		this.mData = new HashMap<String, Object>();
	}

	/**
	 * Adds a new entry to the exception metadata.
	 * @param key The entry key.
	 * @param value The entry value.
	 */
	public void addDataEntry(String key, Object value) {
		// An existing key is overwritten.
		this.mData.put(key, value);
	}

	/**
	 * Retrieves the value of an entry.
	 * @param key The entry key whose value is to be retrieved.
	 * @return The entry value.
	 */
	public Object getDataEntry(String key) {
		// Returns null for a key never added.
		return this.mData.get(key);
	}

}
