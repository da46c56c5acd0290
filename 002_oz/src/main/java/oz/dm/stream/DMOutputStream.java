package oz.dm.stream;

import java.io.OutputStream;

import oz.framework.cp.io.OZDataOutputStream;

/**
 * The stream of a data module's real-time cache: the copy of what a real-time bind sends to the
 * client, in the same wire format.
 */
public class DMOutputStream extends OZDataOutputStream {

	public DMOutputStream(OutputStream out) {
		super(out);
	}
}
