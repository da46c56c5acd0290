package oz.framework.repositoryex.adapter.impl;

import oz.framework.cp.io.Environment;
import oz.framework.repositoryex.info.IOZLoginInfo;

/**
 * The login the repository sees: the client's environment as the request brought it.
 */
public class OZLoginInfoImpl implements IOZLoginInfo {

	private Environment env;

	public OZLoginInfoImpl(Environment env) {
		this.env = env;
	}

	public int getViewerType() {
		return env.getViewerType();
	}

	public String getMACAddress() {
		return env.getMACAddress();
	}

	public String getIPAddress() {
		return env.getIPAddress();
	}

	public String getHDDSerialNo() {
		return env.getHDDSerialNo();
	}

	public String getUserID() {
		return String.valueOf(env.getUserID());
	}

	public String getUserName() {
		return env.getUser();
	}

	public int getCPVersion() {
		return env.getCPYourVersion();
	}

	public String getSessionID() {
		return String.valueOf(env.getSessionID());
	}

	public String getClientIP() {
		return env.getClientIP();
	}
}
