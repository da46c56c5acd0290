package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The answer to a FrameworkRequestOZD: the made OZD (or OZU) as its length and bytes.
 */
public class FrameworkResponseOZD extends OZCPResponseAbstract implements OZFrameworkConst {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseOZD");

	private byte[] data = new byte[0];
	private InputStream source;

	public FrameworkResponseOZD() {
		setClassName("oz.framework.cp.message.FrameworkResponseOZD");
	}

	/** The OZD the server made, written out by write. */
	public void setInputStream(InputStream source) {
		this.source = source;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(data);
	}

	@Override
	public void read(OZDataInputStream in) throws IOException {
		try {
			env.read(in);
			setType(in.readInt());
			data = new byte[in.readInt()];
			in.readFully(data);
		} catch (IOException e) {
			cat.error("Error occured during reading Message via network", e);
			throw e;
		}
	}

	@Override
	public void write(OZDataOutputStream out) throws IOException {
		try {
			out.writeString(getClassName());
			env.write(out);
			out.writeInt(getType());
			writeStream(out, source, 0);
			out.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}
}
