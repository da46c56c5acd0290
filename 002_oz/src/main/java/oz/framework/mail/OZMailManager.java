package oz.framework.mail;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Vector;

import oz.framework.db.Auth;
import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The mail configurations of the server by alias, kept in mail.properties as
 * "ALIAS.KEY=value" lines with the keys active, SMTPServer, SMTPServerPort, SMTPUserID,
 * SMTPUserPassword (or their _encrypted forms), EnableSSL, fromSend, toSend, SendRetryCount,
 * SendRetryPeriodTime and PrefixSubjectMessage. A missing file is an empty configuration.
 */
public class OZMailManager {

	protected static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".mail");

	private static OZMailManager instance = null;

	private String configFileName;

	/** Alias to its configuration, in file order. */
	private LinkedHashMap aliases = new LinkedHashMap();

	public static synchronized OZMailManager getInstance() {
		if (instance == null)
			cat.error("[OZ Internal Error] Not instantiated yet");
		return instance;
	}

	public OZMailManager(String configFileName) throws ManagerException {
		this.configFileName = configFileName;
		load();
		instance = this;
	}

	private synchronized void load() throws ManagerException {
		aliases.clear();
		File file = new File(configFileName);
		if (!file.exists()) {
			cat.debug("Mail configuration file is not found; no mail alias is registered : " + configFileName);
			return;
		}
		SortProperties props = new SortProperties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			props.load(fis);
		} catch (IOException e) {
			throw new ManagerException(10801001, "MAIL", "Fail to read mail configuration file. " + configFileName, e);
		} finally {
			if (fis != null) {
				try { fis.close(); } catch (IOException e) { }
			}
		}
		Vector names = props.propertyNames();
		for (int i = 0; i < names.size(); i++) {
			String key = (String) names.elementAt(i);
			int dot = key.indexOf('.');
			if (dot <= 0)
				continue;
			String alias = key.substring(0, dot);
			OZAttributeList attrs = (OZAttributeList) aliases.get(alias);
			if (attrs == null) {
				attrs = new OZAttributeList(alias);
				aliases.put(alias, attrs);
			}
			attrs.put(key.substring(dot + 1), props.getProperty(key));
		}
	}

	private synchronized void save() throws ManagerException {
		SortProperties props = new SortProperties();
		for (java.util.Iterator it = aliases.values().iterator(); it.hasNext();) {
			OZAttributeList attrs = (OZAttributeList) it.next();
			for (int i = 0; i < attrs.getLength(); i++) {
				props.setProperty(attrs.getNamespace() + "." + attrs.getName(i), attrs.getValue(i));
			}
		}
		FileOutputStream fos = null;
		try {
			File file = new File(configFileName);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			fos = new FileOutputStream(file);
			props.save(fos, "OZ Server mail configuration");
		} catch (IOException e) {
			throw new ManagerException(10801002, "MAIL", "Fail to save mail configuration file. " + configFileName, e);
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (IOException e) { }
			}
		}
	}

	/**
	 * A new sender set up from the alias's configuration, or null when no such alias exists.
	 */
	public synchronized MailSender getMail(String alias) {
		OZAttributeList props = (OZAttributeList) aliases.get(alias);
		if (props == null)
			return null;

		String user = value(props, "SMTPUserID", "");
		String password = value(props, "SMTPUserPassword", "");
		String encUser = value(props, "SMTPUserID_encrypted", null);
		String encPassword = value(props, "SMTPUserPassword_encrypted", null);
		if (!StringUtil.isEmpty(encUser)) user = Auth.denc(encUser)[1];
		if (!StringUtil.isEmpty(encPassword)) password = Auth.denc(encPassword)[1];

		MailSender sender = new MailSender(value(props, "active", "false"), alias,
				value(props, "SMTPServer", ""), value(props, "SMTPServerPort", "25"), user, password);
		sender.setSsl("true".equalsIgnoreCase(value(props, "EnableSSL", "false")));
		try {
			String from = value(props, "fromSend", null);
			if (!StringUtil.isEmpty(from)) sender.setFrom(from);
			String to = value(props, "toSend", null);
			if (!StringUtil.isEmpty(to)) sender.setRecipients(sender.recipientTypeTo, to);
		} catch (Exception e) {
			cat.error("Failed to set up mail transportation environment; " + e.getMessage(), e);
		}
		sender.setRetryCount(StringUtil.toInt(value(props, "SendRetryCount", "0"), 0));
		sender.setRetryInterval(StringUtil.toInt(value(props, "SendRetryPeriodTime", "30"), 30));
		sender.setSubjectPrefix(value(props, "PrefixSubjectMessage", ""));
		return sender;
	}

	private static String value(OZAttributeList props, String key, String def) {
		String v = props.get(key);
		return StringUtil.isEmpty(v) ? def : v;
	}

	public synchronized String[] getAliasNames() {
		return (String[]) aliases.keySet().toArray(new String[aliases.size()]);
	}

	/**
	 * Each alias's configuration, its namespace being the alias.
	 */
	public synchronized OZAttributeList[] getProperties() {
		return (OZAttributeList[]) aliases.values().toArray(new OZAttributeList[aliases.size()]);
	}

	public synchronized void add(String alias, OZAttributeList params) throws ManagerException {
		if (StringUtil.isEmpty(alias))
			throw new ManagerException(10801003, "MAIL", "mail alias name is empty");
		if (aliases.containsKey(alias))
			throw new ManagerException(10801004, "MAIL", "configuration already exist : " + alias);
		aliases.put(alias, copy(alias, params));
		save();
	}

	public synchronized void modify(String alias, String newAlias, OZAttributeList params) throws ManagerException {
		if (!aliases.containsKey(alias))
			throw new ManagerException(10801005, "MAIL", "mail configuration is not exist : " + alias);
		if (StringUtil.isEmpty(newAlias))
			newAlias = alias;
		if (!newAlias.equals(alias) && aliases.containsKey(newAlias))
			throw new ManagerException(10801006, "MAIL", "name is duplicated : " + newAlias);
		LinkedHashMap renewed = new LinkedHashMap();
		for (java.util.Iterator it = aliases.keySet().iterator(); it.hasNext();) {
			String name = (String) it.next();
			if (name.equals(alias))
				renewed.put(newAlias, copy(newAlias, params));
			else
				renewed.put(name, aliases.get(name));
		}
		aliases = renewed;
		save();
	}

	public synchronized void remove(String alias) throws ManagerException {
		if (aliases.remove(alias) == null)
			throw new ManagerException(10801005, "MAIL", "mail configuration is not exist : " + alias);
		save();
	}

	private static OZAttributeList copy(String alias, OZAttributeList params) {
		OZAttributeList attrs = new OZAttributeList(alias);
		for (int i = 0; i < params.getLength(); i++) {
			String v = params.getValue(i);
			if (v != null)
				attrs.put(params.getName(i), v);
		}
		return attrs;
	}

	public void release() {
		instance = null;
	}
}
