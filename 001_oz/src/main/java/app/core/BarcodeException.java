package app.core;

/**
 * Root exception of the report engine. It may wrap a cause and carry its own message; the message
 * seen by callers is the cause's text followed by this exception's own message.
 */
public class BarcodeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** Own message, set by the constructors or by SetErrorMessage. */
	private String errorMessage;

	/** Error code given with the message (0 when none was given). */
	private int errorCode;

	public BarcodeException() {
		super();
	}

	public BarcodeException(String msg) {
		super(msg);
		this.errorMessage = msg;
	}

	public BarcodeException(String msg, int errorCode) {
		this(msg);
		this.errorCode = errorCode;
	}

	public BarcodeException(Throwable cause) {
		super(cause);
	}

	public BarcodeException(Throwable cause, String msg) {
		super(cause);
		this.errorMessage = msg;
	}

	public BarcodeException(String msg, Throwable cause) {
		this(cause, msg);
	}

	/**
	 * Sets this exception's own message (replacing any earlier one).
	 */
	public void SetErrorMessage(String msg) {
		this.errorMessage = msg;
	}

	/**
	 * The message: the wrapped cause's text (if any) followed by the own message (if any).
	 */
	public String GetErrorMessageSuper() {
		Throwable cause = getCause();
		if (cause == null) {
			return errorMessage;
		}
		String causeText;
		if (cause instanceof BarcodeException) {
			causeText = ((BarcodeException) cause).GetErrorMessageSuper();
		} else {
			causeText = cause.getMessage();
			if (causeText == null) {
				causeText = cause.toString();
			}
		}
		if (errorMessage == null) {
			return causeText;
		}
		if (causeText == null) {
			return errorMessage;
		}
		return causeText + errorMessage;
	}

	@Override
	public String getMessage() {
		return GetErrorMessageSuper();
	}

	public int GetErrorCode() {
		return errorCode;
	}

	/**
	 * The wrapped exception, or null.
	 */
	public Throwable getInnerException() {
		return getCause();
	}

	/**
	 * Prints the stack trace of t when debug output is on (system property _DEBUG=true).
	 */
	public static void printStackTrace_Debug(Throwable t) {
		if (t != null && "TRUE".equalsIgnoreCase(System.getProperty("_DEBUG"))) {
			t.printStackTrace();
		}
	}

	/**
	 * Whether t is, or is caused by, an OutOfMemoryError.
	 */
	public static boolean isOutOfMemoryError(Throwable t) {
		while (t != null) {
			if (t instanceof OutOfMemoryError) {
				return true;
			}
			if (t.getCause() == t) {
				break;
			}
			t = t.getCause();
		}
		return false;
	}
}
