package oz.usl;

import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JApplet;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import game.client.util.CJOZAttributeList;

/**
 * A client USL module of version 30 (loaded by the class name the server gives): wraps the
 * protocol streams of a channel in its own secured form.
 */
public interface OZCUSLClient {

	public void setServerIP(String serverIP);

	public void setServerURL(String serverURL);

	public void SetOleControl(JApplet control);

	/** The secured stream to write the request into, or null to write it as it is. */
	public CJDataOutputStream createSecureOutputStream(OutputStream out, CJOZAttributeList param) throws Exception;

	/** The stream to read the secured response from, or null to read it as it is. */
	public CJDataInputStream createSecureInputStream(InputStream in, CJOZAttributeList param) throws Exception;
}
