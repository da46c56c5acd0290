/*
 * Wraps one OZFrameworkMonitorAPI to read server memory and version information and to fetch the
 * monitoring log. Each constructor creates that delegate from either a host, admin port and
 * password, or an admin host and startup name. The shorter forms fill ssl with false and subDir
 * with null, and every method forwards to the delegate unchanged.
 */
package oz.framework.api;

import java.io.IOException;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkMonitorAPI;
import oz.server.ServerMemoryInfo;
import oz.server.ServerInfo;

public class Monitor {
	/**
	 * Package-private and set only by the constructors, so code in the same package can reach the
	 * delegate directly.
	 */
	OZFrameworkMonitorAPI monitorApi;

	public Monitor(String host, int admin_port, String admin_userid, String admin_password, boolean ssl) throws OZCPException {
		monitorApi = new OZFrameworkMonitorAPI(host, admin_port, admin_userid, admin_password, ssl, null);
	}

	public Monitor(String host, int admin_port, String admin_userid, String admin_password, boolean ssl, String subDir) throws OZCPException {
		monitorApi = new OZFrameworkMonitorAPI(host, admin_port, admin_userid, admin_password, ssl, subDir);
	}

	/**
	 * Chains with ssl false and subDir null.
	 */
	public Monitor(String host, int admin_port, String admin_userid, String admin_password) throws OZCPException {
		this(host, admin_port, admin_userid, admin_password, false, null);
	}

	public Monitor(String host, int admin_port, String admin_userid, String admin_password, String subDir) throws OZCPException {
		this(host, admin_port, admin_userid, admin_password, false, subDir);
	}


	/**
	 * With two booleans the first is raw_data and the second is ssl.
	 */
	public Monitor(String host, int admin_port, String admin_userid, String admin_password, boolean raw_data, boolean ssl) throws OZCPException {
		monitorApi = new OZFrameworkMonitorAPI(host, admin_port, admin_userid, admin_password, raw_data, ssl, null);
	}

	public Monitor(String host, int admin_port, String admin_userid, String admin_password, boolean raw_data, boolean ssl, String subDir) throws OZCPException {
		monitorApi = new OZFrameworkMonitorAPI(host, admin_port, admin_userid, admin_password, raw_data, ssl, subDir);
	}

	public Monitor(String admin_host, String startup_name, String admin_userid, boolean rawData) throws OZCPException {
		monitorApi = new OZFrameworkMonitorAPI(admin_host, startup_name, admin_userid, rawData, null);
	}

	public Monitor(String admin_host, String startup_name, String admin_userid, boolean rawData, String subDir) throws OZCPException {
		monitorApi = new OZFrameworkMonitorAPI(admin_host, startup_name, admin_userid, rawData, subDir);
	}

	/**
	 * Chains to the rawData constructor with rawData false and no subDir.
	 */
	public Monitor(String admin_host, String startup_name, String admin_userid) throws OZCPException {
		this(admin_host, startup_name, admin_userid, false, null);
	}

	public Monitor(String admin_host, String startup_name, String admin_userid, String subDir) throws OZCPException {
		this(admin_host, startup_name, admin_userid, false, subDir);
	}

	public Monitor(String admin_host, String startup_name, String admin_userid, boolean rawData, boolean ssl) throws OZCPException {
		monitorApi = new OZFrameworkMonitorAPI(admin_host, startup_name, admin_userid, rawData, ssl, null);
	}

	public Monitor(String admin_host, String startup_name, String admin_userid, boolean rawData, boolean ssl, String subDir) throws OZCPException {
		monitorApi = new OZFrameworkMonitorAPI(admin_host, startup_name, admin_userid, rawData, ssl, subDir);
	}

	/**
	 * 현재 메모리정보를 반환한다.
	 */
	public ServerMemoryInfo getMemoryInfo() throws OZCPException {
		return monitorApi.getMemoryInfo();
	}

	/**
	 * 버전 정보를 반환한다.
	 */
	public ServerInfo getVersions() throws OZCPException {
		return monitorApi.getVersions();
	}

	/**
	 * 모니터링 로그 화일을 받아 리턴한다.
	 */
	public byte[] downloadMonitorLog() throws OZCPException {
		// Returns the whole log in memory as a byte array; the overload with destPath hands a path
		// to the API instead.
		return monitorApi.downloadMonitorLog();
	}

	/**
	 * 모니터링 로그 화일을 다운로드 받아 destPath에 경로에 저장한다.
	 */
	public void downloadMonitorLog(String destPath) throws OZCPException, IOException {
		// Declares IOException in addition to OZCPException, and it is the only method in this
		// class that does.
		monitorApi.downloadMonitorLog(destPath);
	}
}
