/*
 * Wraps one OZFrameworkMailAPI and exposes mail alias management and mail sending through it. Each
 * constructor builds that delegate once. It uses either a host, admin port and password, or an
 * admin host and startup name with no password. Every other method forwards its arguments
 * unchanged to the delegate. The shorter constructors fill in ssl as false and subDir as null, and
 * failures reach the caller as OZCPException.
 */
package oz.framework.api;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkMailAPI;
import oz.util.SortProperties;

public class Mail {
	/**
	 * Set by every constructor and reassigned nowhere else, so all calls on one Mail go through
	 * the same delegate and connection settings.
	 */
	private OZFrameworkMailAPI mailApi;

	public Mail(String host, int admin_port, String admin_userid, String admin_password,
			boolean ssl) throws OZCPException {
		mailApi = new OZFrameworkMailAPI(host, admin_port, admin_userid, admin_password, ssl, null);
	}

	public Mail(String host, int admin_port, String admin_userid, String admin_password,
			boolean ssl, String subDir) throws OZCPException {
		mailApi = new OZFrameworkMailAPI(host, admin_port, admin_userid, admin_password, ssl, subDir);
	}

	/**
	 * Chains to the ssl-and-subDir constructor with ssl false and subDir null.
	 */
	public Mail(String host, int admin_port, String admin_userid, String admin_password) throws OZCPException {
		this(host, admin_port, admin_userid, admin_password, false, null);
	}

	public Mail(String host, int admin_port, String admin_userid, String admin_password, String subDir) throws OZCPException {
		this(host, admin_port, admin_userid, admin_password, false, subDir);
	}

	/**
	 * Here the first of the two booleans is raw_data and the second is ssl, whereas in the
	 * overload with a single boolean that boolean is ssl.
	 */
	public Mail(String host, int admin_port, String admin_userid, String admin_password,
			boolean raw_data, boolean ssl) throws OZCPException {
		mailApi = new OZFrameworkMailAPI(host, admin_port, admin_userid, admin_password, raw_data, ssl, null);
	}

	public Mail(String host, int admin_port, String admin_userid, String admin_password,
			boolean raw_data, boolean ssl, String subDir)
			throws OZCPException {
		mailApi = new OZFrameworkMailAPI(host, admin_port, admin_userid, admin_password, raw_data, ssl, subDir);
	}

	/**
	 * Connects by admin host and startup name instead of port and password, and passes subDir as
	 * null.
	 */
	public Mail(String admin_host, String startup_name, String admin_userid, boolean rawData) throws OZCPException {
		mailApi = new OZFrameworkMailAPI(admin_host, startup_name, admin_userid, rawData, null);
	}

	public Mail(String admin_host, String startup_name, String admin_userid, boolean rawData, String subDir) throws OZCPException {
		mailApi = new OZFrameworkMailAPI(admin_host, startup_name, admin_userid, rawData, subDir);
	}

	/**
	 * Chains with rawData false and subDir null.
	 */
	public Mail(String admin_host, String startup_name, String admin_userid) throws OZCPException {
		this(admin_host, startup_name, admin_userid, false, null);
	}

	public Mail(String admin_host, String startup_name, String admin_userid, String subDir) throws OZCPException {
		this(admin_host, startup_name, admin_userid, false, subDir);
	}

	public Mail(String admin_host, String startup_name, String admin_userid,
			boolean raw_data, boolean ssl) throws OZCPException {
		mailApi = new OZFrameworkMailAPI(admin_host, startup_name, admin_userid, raw_data, ssl, null);
	}

	public Mail(String admin_host, String startup_name, String admin_userid,
			boolean raw_data, boolean ssl, String subDir) throws OZCPException {
		mailApi = new OZFrameworkMailAPI(admin_host, startup_name, admin_userid, raw_data, ssl, subDir);
	}

	/**
	 * Mail alias 리스트 name을 반환한다.
	 */
	public String[] getMailAliasNames() throws OZCPException {
		return mailApi.getMailAliasNames();
	}
	
	/**
	 * 해당 alias를 환경정보를 반환한다.
	 */
	public SortProperties getAliasConfig(String alias_name) throws OZCPException {
		return mailApi.getAliasConfig(alias_name);
	}
	
	/**
	 * 새 이름으로 alias를 생성한다.
	 */
	public void addAlias(String alias_name, SortProperties props) throws OZCPException {
		mailApi.addAlias(alias_name, props);
	}
	
	/**
	 * alias를 삭제한다.
	 */
	public void removeAlias(String alias_name) throws OZCPException {
		mailApi.removeAlias(alias_name);
	}

	/**
	 * Takes both the current and the new alias name, so a rename and a property change are sent in
	 * one call.
	 */
	public void modifyAlias(String old_alias_name, String new_alias_name, SortProperties props) throws OZCPException {
		mailApi.modifyAlias(old_alias_name, new_alias_name, props);
	}

	/**
	 * Returns the boolean the API reports for this send.
	 */
	public boolean sendSync(String aliasName, String to, String cc, String bcc, String subject,
			String msg, String file_path, String attach, boolean isHtml, String charset,
			String return_path) throws OZCPException {
		return mailApi.sendSync(aliasName, to, cc, bcc, subject, msg, file_path, attach, isHtml, charset, return_path);
	}

	/**
	 * Unlike sendSync it returns nothing, so the caller learns of a failure only through
	 * OZCPException.
	 */
	public void send(String aliasName, String to, String cc, String bcc, String subject,
			String msg, String file_path, String attach, boolean isHtml, String charset,
			String return_path) throws OZCPException {
		mailApi.send(aliasName, to, cc, bcc, subject, msg, file_path, attach, isHtml, charset, return_path);
	}
}
