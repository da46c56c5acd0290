package oz.datamodule.io;

import java.io.IOException;

/**
 * Where the raw bytes of streamed data go: a memory spool or a temporary file.
 */
public interface ByteSink {
	void write(byte[] bytes, int offset, int len) throws IOException;

	void flush() throws IOException;

	void close() throws IOException;
}
