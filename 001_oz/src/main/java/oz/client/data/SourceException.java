package oz.client.data;

import app.core.BarcodeException;

/**
 * Exception class for DataSet.
 * 
 *
 */
public class SourceException extends BarcodeException {
	
	/** Identification information of the exception source	 */
	public String source;
	
	/** Identification information of the exception target	 */
	public String detail;
	
	/**
	 * Creates SourceException instant.
	 */
	public SourceException() {
		// Empty strings keep these fields non-null when no details are given.
		source = "";
		detail = "";
	}

	/**
	 * Creates SourceException instant.
	 * @param d			message
	 * @param source	source
	 * @param detail	detail
	 */
	public SourceException(String d, String source, String detail) {
		super(d);
		this.source = source;
		this.detail = detail;
	}
	
	/**
	 * Gets exception message.
	 */
	public String GetErrorMessageSuper() {
		// Returns the message given to the three-argument constructor, unlike
		// MissingDataException, which composes its own.
		return super.GetErrorMessageSuper();
	}
}
