package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Login-related request. By type it carries a user id (106, 188, 189, 190), the loginDVal int
 * (156), a user name (104, 105) or nothing (176, the login check), in the order the viewer's
 * OZRepositoryRequestUserLogin writes them.
 */
public class OZRepositoryRequestUserLoginCM extends OZCPRequestAbstract implements OZRepositoryConst {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestUserLogin");

	protected int uid;
	protected int loginDVal;
	protected String userName = "";

	public OZRepositoryRequestUserLoginCM() {
		super();
		setClassName("oz.framework.cp.message.repository.OZRepositoryRequestUserLogin");
	}

	public int getUserId() {
		return uid;
	}

	public void setUserId(int uid) {
		this.uid = uid;
	}

	public int getLoginDVal() {
		return loginDVal;
	}

	public void setLoginDVal(int loginDVal) {
		this.loginDVal = loginDVal;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public void read(OZDataInputStream in) throws IOException {
		try {
			env.read(in);
			setType(in.readInt());
			switch (type) {
			case 106:
			case 188:
			case 189:
			case 190:
				setUserId(in.readInt());
				break;
			case 156:
				setLoginDVal(in.readInt());
				break;
			case 104:
			case 105:
				setUserName(in.readString());
				break;
			}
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
			switch (type) {
			case 106:
			case 188:
			case 189:
			case 190:
				out.writeInt(getUserId());
				break;
			case 156:
				out.writeInt(getLoginDVal());
				break;
			case 104:
			case 105:
				out.writeString(getUserName());
				break;
			}
			out.flush();
		} catch (IOException e) {
			cat.error("Error occured in writing Message on network", e);
			throw e;
		}
	}
}
