package app.core;

/**
 * Thrown when text is not a number in the form a strict parse requires.
 */
public class NumberFormatFailure extends NumberFormatException {
	private static final long serialVersionUID = 1L;

	public NumberFormatFailure(String msg) {
		super(msg);
	}
}
