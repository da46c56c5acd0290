package oz.client.data;

import app.core.BarcodeException;

/**
 * Exception for data missing.
 * 
 *
 */
public class MissingDataException extends BarcodeException {

	/** Identification information of the exception target */
	public String scope;
	
	/** Identification information of the exception target */
	public String key;
	
	/**
	 * Creates MissingDataException instant.
	 */
	public MissingDataException() {
		// Empty strings keep null out of the composed message.
		scope = "";
		key = "";
	}
	
	/**
	 * Creates MissingDataException instant.
	 * 
	 * @param a	scope
	 * @param b		key
	 */
	public MissingDataException(String a, String b) {
		scope = a;
		key = b;
	}
	
	/**
	 * Gets exception message.
	 */
	public String GetErrorMessageSuper() {
		// The message reads scope.key: data is null, e.g. "Sales.amount: data is null".
		return scope + "." + key + ": data is null";
	}
}
