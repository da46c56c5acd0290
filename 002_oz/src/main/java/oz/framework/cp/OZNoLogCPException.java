package oz.framework.cp;

import com.ralreto.log4oz.NoLoggable;

/**
 * Same constructors as OZCPException; the NoLoggable marker is the only difference, so the log4oz
 * appenders skip it.
 */
public class OZNoLogCPException extends OZCPException implements NoLoggable {

	public OZNoLogCPException(String message) {
		super(message);
	}

	public OZNoLogCPException(int errorCode, String message) {
		super(errorCode, message);
	}
}
