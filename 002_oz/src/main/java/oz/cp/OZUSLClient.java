package oz.cp;

import java.io.InputStream;
import java.io.OutputStream;

import oz.dm.Parameter;

/**
 * A client USL module of version 25 (the older form; the server names the class): it wraps the
 * protocol streams of a channel in its own secured form.
 */
public interface OZUSLClient {

	public void setParameters(Parameter[] params);

	public void setServerIP(String serverIP);

	public void setServerURL(String serverURL);

	/** The secured stream to write into, or null to write as it is. */
	public OutputStream getSecureOutputStream(OutputStream out);

	/** The stream to read the secured response from, or null to read as it is. */
	public InputStream getSecureInputStream(InputStream in);
}
