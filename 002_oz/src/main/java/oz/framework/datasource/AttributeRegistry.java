package oz.framework.datasource;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Vector;

import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The server's data sources by alias, kept in datasource.properties as "ALIAS.VENDOR=type" and
 * "ALIAS.attribute=value" lines; the attributes each type takes come from attributes.properties
 * beside this class.
 */
public class AttributeRegistry {

	protected static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".datasource");

	/** Type to its attribute names (String[]). */
	public static Hashtable attributes = new Hashtable();
	public static Hashtable resourceParameters = attributes;
	public static Dictionary dictionary = attributes;

	private static AttributeRegistry instance = null;

	private String configFileName;
	private LinkedHashMap aliases = new LinkedHashMap();

	public static synchronized AttributeRegistry getInstance() {
		return instance;
	}

	public AttributeRegistry(String configFileName) throws ManagerException {
		this.configFileName = configFileName;
		load();
		SortProperties props = new SortProperties();
		File file = new File(configFileName);
		if (file.exists()) {
			try (FileInputStream fis = new FileInputStream(file)) {
				props.load(fis);
			} catch (IOException e) {
				throw new ManagerException(10901001, "DATASOURCE", "Fail to read data source file. " + configFileName, e);
			}
		}
		Vector names = props.propertyNames();
		for (int i = 0; i < names.size(); i++) {
			String key = (String) names.elementAt(i);
			int dot = key.indexOf('.');
			if (dot > 0)
				attributeList(key.substring(0, dot)).put(key.substring(dot + 1), props.getProperty(key));
		}
		instance = this;
	}

	/** Reads the attribute names of each type again. */
	public static synchronized void load() {
		Properties p = new Properties();
		try (InputStream in = AttributeRegistry.class.getResourceAsStream("attributes.properties")) {
			p.load(in);
		} catch (Exception e) {
			cat.error("Fail to read data source attributes; " + e.getMessage());
		}
		attributes.clear();
		for (String type : p.stringPropertyNames())
			attributes.put(type, p.getProperty(type).split(","));
	}

	private OZAttributeList attributeList(String alias) {
		OZAttributeList list = (OZAttributeList) aliases.get(alias);
		if (list == null)
			aliases.put(alias, list = new OZAttributeList(alias));
		return list;
	}

	public synchronized String[] getAliasNames() {
		return (String[]) aliases.keySet().toArray(new String[aliases.size()]);
	}

	public String[] getNames() {
		return getAliasNames();
	}

	public synchronized String getVendor(String alias) {
		OZAttributeList all = (OZAttributeList) aliases.get(alias);
		return all == null ? null : all.get("VENDOR");
	}

	/** The alias's attributes without its VENDOR. */
	public synchronized OZAttributeList getAttributes(String alias) {
		OZAttributeList all = (OZAttributeList) aliases.get(alias), list = new OZAttributeList(alias);
		for (int i = 0; all != null && i < all.getLength(); i++)
			if (!"VENDOR".equals(all.getName(i)))
				list.put(all.getName(i), all.getValue(i));
		return list;
	}

	public OZAttributeList getAttributeList(String alias) {
		return getAttributes(alias);
	}

	public synchronized void addDataSource(String alias, String vendor, OZAttributeList attrs) throws ManagerException {
		if (StringUtil.isEmpty(alias) || aliases.containsKey(alias))
			throw new ManagerException(10901003, "DATASOURCE", "data source is already existing or its name is empty : " + alias);
		put(alias, vendor, attrs);
		save();
	}

	public synchronized void modifyDataSource(String alias, String newAlias, String vendor, OZAttributeList attrs) throws ManagerException {
		if (!StringUtil.isEmpty(newAlias) && !newAlias.equals(alias) && aliases.containsKey(newAlias))
			throw new ManagerException(10901003, "DATASOURCE", "data source is already existing : " + newAlias);
		if (aliases.remove(alias) == null)
			throw new ManagerException(10901005, "DATASOURCE", "data source does not exist : " + alias);
		put(StringUtil.isEmpty(newAlias) ? alias : newAlias, vendor, attrs);
		save();
	}

	public synchronized void removeDataSource(String alias) throws ManagerException {
		if (aliases.remove(alias) == null)
			throw new ManagerException(10901005, "DATASOURCE", "data source does not exist : " + alias);
		save();
	}

	private void put(String alias, String vendor, OZAttributeList attrs) {
		aliases.remove(alias);
		OZAttributeList list = attributeList(alias);
		list.put("VENDOR", vendor);
		for (int i = 0; i < attrs.getLength(); i++)
			if (attrs.getValue(i) != null)
				list.put(attrs.getName(i), attrs.getValue(i));
	}

	private void save() throws ManagerException {
		SortProperties props = new SortProperties();
		for (Object o : aliases.values()) {
			OZAttributeList list = (OZAttributeList) o;
			for (int i = 0; i < list.getLength(); i++)
				props.setProperty(list.getNamespace() + "." + list.getName(i), list.getValue(i));
		}
		try (FileOutputStream fos = new FileOutputStream(configFileName)) {
			props.save(fos, "OZ Server data sources");
		} catch (IOException e) {
			throw new ManagerException(10901002, "DATASOURCE", "Fail to save data source file. " + configFileName, e);
		}
	}
}
