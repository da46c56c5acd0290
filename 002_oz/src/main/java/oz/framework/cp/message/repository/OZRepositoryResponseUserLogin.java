package oz.framework.cp.message.repository;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;

/**
 * The answer to an OZRepositoryRequestUserLogin: whether the login holds (176, 190). For 176 a
 * client of protocol 20070103 or later also gets the licence entries, as the server holds them
 * (sealed for clients of 20070618 or later); they are passed on as received.
 */
public class OZRepositoryResponseUserLogin extends OZCPResponseAbstract {

	protected boolean checkLogin;
	protected String[] licenses = new String[0];

	public OZRepositoryResponseUserLogin() {
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseUserLogin");
	}

	public boolean getCheckLogin() {
		return checkLogin;
	}

	public void setCheckLogin(boolean checkLogin) {
		this.checkLogin = checkLogin;
	}

	public String[] getLicenses() {
		return licenses;
	}

	public void setLicenses(String[] licenses) {
		this.licenses = licenses == null ? new String[0] : licenses;
	}

	@Override
	public void read(OZDataInputStream in) throws IOException {
		super.read(in);
		setType(in.readInt());
		switch (type) {
		case 176:
			setCheckLogin(in.readBoolean());
			if (env.getCPYourVersion() >= 20070103) {
				int cnt = in.readInt();
				if (cnt < 0)
					throw new IOException("Invalid count: " + cnt);
				licenses = new String[cnt];
				for (int i = 0; i < cnt; ++i)
					licenses[i] = in.readString();
			}
			break;
		case 190:
			setCheckLogin(in.readBoolean());
			break;
		}
	}

	@Override
	public void write(OZDataOutputStream out) throws IOException {
		out.writeString(getClassName());
		super.write(out);
		out.writeInt(getType());
		switch (type) {
		case 176:
			out.writeBoolean(getCheckLogin());
			if (env.getCPYourVersion() >= 20070103) {
				out.writeInt(licenses.length);
				for (int i = 0; i < licenses.length; i++)
					out.writeString(licenses[i]);
			}
			break;
		case 190:
			out.writeBoolean(getCheckLogin());
			break;
		}
		out.flush();
	}
}
