/*
 * Checked exception that FormatDecoder.decode and ImageInfoReader.decode may throw, with the four
 * usual Exception constructors.
 */
package oz.util.image;

public class FormatException extends Exception {
	public FormatException() {
	}
	
	public FormatException(String message) {
		super(message);
	}
	
	public FormatException(Throwable cause) {
		super(cause);
	}
	
	public FormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
