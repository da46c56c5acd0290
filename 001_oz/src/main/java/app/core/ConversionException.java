package app.core;

/**
 * Failure while converting or moving data (file, stream or codec).
 */
public class ConversionException extends BarcodeException {
	private static final long serialVersionUID = 1L;

	public ConversionException(String msg) {
		super(msg);
	}

	public ConversionException(Throwable cause) {
		super(cause);
	}

	public ConversionException(Throwable cause, String msg) {
		super(cause, msg);
	}
}
