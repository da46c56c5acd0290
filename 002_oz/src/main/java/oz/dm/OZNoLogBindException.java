package oz.dm;

import com.ralreto.log4oz.NoLoggable;

/**
 * Same constructors as OZBindException; the NoLoggable marker is the only difference, so the
 * log4oz appenders skip it.
 */
public class OZNoLogBindException extends OZBindException implements NoLoggable {

	public OZNoLogBindException(int errorCode, String occuredComponentName, String message, Throwable originError) {
		super(errorCode, occuredComponentName, message, originError);
	}

	public OZNoLogBindException(int errorCode, String occuredComponentName, String message) {
		super(errorCode, occuredComponentName, message);
	}

	public OZNoLogBindException(String occuredComponentName, String message, Throwable originError) {
		super(occuredComponentName, message, originError);
	}

	public OZNoLogBindException(String occuredComponentName, String message) {
		super(occuredComponentName, message);
	}

	public OZNoLogBindException(String message) {
		super(message);
	}
}
