package oz;

/**
 * An exception of the server that carries an error code, which a response passes on to the client.
 */
public class OZException extends Exception {

	/** Code of an exception made without one. */
	public static final int NO_CODE = -1;

	private final int code;

	public OZException(String message) {
		this(NO_CODE, message);
	}

	public OZException(String message, Throwable cause) {
		this(NO_CODE, message, cause);
	}

	public OZException(Throwable cause) {
		super(cause);
		this.code = NO_CODE;
	}

	public OZException(int code, String message) {
		super(message);
		this.code = code;
	}

	public OZException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
