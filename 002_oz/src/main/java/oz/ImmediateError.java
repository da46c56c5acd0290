package oz;

/**
 * An error that carries its own code and the error it wraps, so a chain of them can be followed
 * down to the origin.
 */
public interface ImmediateError {

	public int getErrorCode();

	public Throwable getOriginError();
}
