package oz.usl;

import java.io.InputStream;
import java.io.OutputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.OZAttributeList;

/**
 * A client USL module of version 30 (the server names it; the class "<name>API" is loaded):
 * it wraps the protocol streams of a channel in its own secured form. The parameters carry
 * OZUSL_SERVER_URL, OZUSL_SERVER_IP and OZUSL_CLIENT_TYPE.
 */
public interface OZUSLClient {

	public void setServerIP(String serverIP);

	public void setServerURL(String serverURL);

	/** The secured stream to write the request into, or null to write it as it is. */
	public OZDataOutputStream createSecureOutputStream(OutputStream out, OZAttributeList param) throws Exception;

	/** The stream to read the secured response from, or null to read it as it is. */
	public OZDataInputStream createSecureInputStream(InputStream in, OZAttributeList param) throws Exception;
}
