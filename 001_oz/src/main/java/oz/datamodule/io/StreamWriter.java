package oz.datamodule.io;

import java.io.OutputStream;

import common.io.CJDataOutputStream;

/**
 * A data output stream that also serves as the byte sink of a data store.
 */
public class StreamWriter extends CJDataOutputStream implements ByteSink {

	public StreamWriter(OutputStream out) {
		super(out);
	}
}
