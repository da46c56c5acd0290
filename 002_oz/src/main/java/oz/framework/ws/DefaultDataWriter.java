package oz.framework.ws;

import java.io.IOException;
import java.io.OutputStream;

import oz.dm.intermediate.IDataModule;
import oz.framework.cp.io.OZDataOutputStream;

/** Writes a bound data module as it is (the binary module the client reads). */
public class DefaultDataWriter {

	public void write(OutputStream out, IDataModule dataModule) throws IOException {
		OZDataOutputStream dos = new OZDataOutputStream(out);
		dataModule.Write(dos);
		dos.flush();
	}
}
