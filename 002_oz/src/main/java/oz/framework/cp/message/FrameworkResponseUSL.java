package oz.framework.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * The answer to a USL request: for a report (900) the names of its client and server USL
 * classes, the server's name behind the "~OZ#USL30" marker for USL 3.0; or (901) whether the
 * server uses USL at all.
 */
public class FrameworkResponseUSL extends OZCPResponseAbstract implements OZFrameworkConst {

	private static final String USL30_MARK = "~OZ#USL30";

	protected String serverName = "";
	protected String clientName = "";
	protected boolean uslCheck;
	protected int m_usl_ver = 0;

	public FrameworkResponseUSL() {
		setClassName("oz.framework.cp.message.FrameworkResponseUSL");
	}

	public String getServerUSLName() {
		return serverName;
	}

	public void setServerUSLName(String str) {
		serverName = str == null ? "" : str;
	}

	public String getClientUSLName() {
		return clientName;
	}

	public void setClientUSLName(String str) {
		clientName = str == null ? "" : str;
	}

	public boolean useUSL() {
		return uslCheck;
	}

	public void setUseUSL(boolean check) {
		uslCheck = check;
	}

	public void setUSLVersion(int version) {
		m_usl_ver = version;
	}

	public int getUSLSverion() {
		return m_usl_ver;
	}

	@Override
	public void read(OZDataInputStream dis) throws IOException {
		env.read(dis);
		setType(dis.readInt());
		switch (type) {
		case 900:
			clientName = dis.readString();
			serverName = dis.readString();
			if (clientName.length() == 0 && serverName.length() == 0) {
				uslCheck = false;
			} else {
				uslCheck = true;
				if (serverName.equals(USL30_MARK)) {
					m_usl_ver = 30;
					serverName = dis.readString();
				} else {
					m_usl_ver = 25;
				}
			}
			break;
		case 901:
			uslCheck = dis.readBoolean();
			break;
		default:
			break;
		}
	}

	@Override
	public void write(OZDataOutputStream dos) throws IOException {
		dos.writeString(getClassName());
		env.write(dos);
		dos.writeInt(getType());
		switch (type) {
		case 900:
			dos.writeString(clientName);
			if (m_usl_ver == 30 && (clientName.length() > 0 || serverName.length() > 0))
				dos.writeString(USL30_MARK);
			dos.writeString(serverName);
			break;
		case 901:
			dos.writeBoolean(uslCheck);
			break;
		default:
			break;
		}
		dos.flush();
	}
}
