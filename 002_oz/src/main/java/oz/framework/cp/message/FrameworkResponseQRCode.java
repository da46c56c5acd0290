package oz.framework.cp.message;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * The answer to a QR code verification (1930): what the verifier read from the code, as
 * name/value pairs (count, then each name and value).
 */
public class FrameworkResponseQRCode extends OZCPResponseAbstract implements OZFrameworkConst {

	protected Hashtable result = new Hashtable();

	public FrameworkResponseQRCode() {
		setClassName("oz.framework.cp.message.FrameworkResponseQRCode");
	}

	public void setResult(Hashtable result) {
		this.result = result == null ? new Hashtable() : result;
	}

	public Hashtable getResult() {
		return result;
	}

	@Override
	public void read(OZDataInputStream dis) throws IOException {
		env.read(dis);
		setType(dis.readInt());
		if (type == 1930) {
			result = new Hashtable();
			int n = dis.readInt();
			for (int i = 0; i < n; i++) {
				String name = dis.readString();
				result.put(name, dis.readString());
			}
		}
	}

	@Override
	public void write(OZDataOutputStream dos) throws IOException {
		dos.writeString(getClassName());
		env.write(dos);
		dos.writeInt(getType());
		if (type == 1930) {
			dos.writeInt(result.size());
			for (Enumeration e = result.keys(); e.hasMoreElements();) {
				Object name = e.nextElement();
				dos.writeString(String.valueOf(name));
				dos.writeString(String.valueOf(result.get(name)));
			}
		}
		dos.flush();
	}
}
