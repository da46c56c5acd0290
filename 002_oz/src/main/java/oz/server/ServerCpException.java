/*
 * Exception carrying a timeout and a message, both handed unchanged to OZCPException.
 */
package oz.server;

import oz.framework.cp.OZCPException;

public class ServerCpException extends OZCPException {
	public ServerCpException(int timeout, String message) {
        super(timeout, message);
    }
}
