package oz.framework.db;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The database vendors of dbconfig.xml, by upper-case name:
 *
 * <pre>
 * &lt;dbconfig&gt;
 *   &lt;vendor name="HSQL" driver="org.hsqldb.jdbcDriver"
 *           url="jdbc:hsqldb:hsql://%HOST%:%PORT%/%DB%" key="HSQL^%USER%^%HOST%^%PORT%^%DB%"
 *           handler="com.ralreto.db.OZGeneralHandler"&gt;
 *     &lt;item name="HOST" kind="url"/&gt; ...
 *     &lt;addinfo name="LIKE_QUERY" value="..."/&gt;
 *     &lt;fieldtype from="DATE" to="DATETIME"/&gt;
 *     &lt;expression from="\" to="\\"/&gt;
 *   &lt;/vendor&gt;
 * &lt;/dbconfig&gt;
 * </pre>
 */
public class OZDBConfigManager {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.DBConfig");

	private static OZDBConfigManager instance = null;

	private HashMap vendors = new HashMap();

	public static synchronized OZDBConfigManager getInstance(String configFileName) throws ManagerException {
		if (instance == null) {
			OZDBConfigManager m = new OZDBConfigManager();
			m.load(configFileName);
			instance = m;
		}
		return instance;
	}

	private OZDBConfigManager() {
	}

	private void load(String configFileName) throws ManagerException {
		File file = new File(configFileName);
		if (!file.exists()) {
			cat.warn("DB configuration file is not found; no vendor is defined : " + configFileName);
			return;
		}
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			doc = factory.newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new ManagerException(10501010, "DBCONFIG", "Fail to read DB configuration file. " + configFileName, e);
		}
		NodeList list = doc.getElementsByTagName("vendor");
		for (int i = 0; i < list.getLength(); i++) {
			Element ve = (Element) list.item(i);
			Vendor v = new Vendor();
			v.setName(ve.getAttribute("name").trim());
			v.setDriverFormat(ve.getAttribute("driver"));
			v.setURLFormat(ve.getAttribute("url"));
			v.setKeyFormat(ve.getAttribute("key"));
			if (ve.getAttribute("handler").length() > 0)
				v.setHandlerClass(ve.getAttribute("handler"));
			NodeList items = ve.getElementsByTagName("item");
			for (int j = 0; j < items.getLength(); j++) {
				Element e = (Element) items.item(j);
				v.addItem(e.getAttribute("name"), e.getAttribute("kind").length() > 0 ? e.getAttribute("kind") : "url");
			}
			NodeList infos = ve.getElementsByTagName("addinfo");
			for (int j = 0; j < infos.getLength(); j++) {
				Element e = (Element) infos.item(j);
				v.setAddInfo(e.getAttribute("name"), e.getAttribute("value"));
			}
			NodeList types = ve.getElementsByTagName("fieldtype");
			for (int j = 0; j < types.getLength(); j++) {
				Element e = (Element) types.item(j);
				v.setFieldTypeConv(e.getAttribute("from"), e.getAttribute("to"));
			}
			NodeList exprs = ve.getElementsByTagName("expression");
			for (int j = 0; j < exprs.getLength(); j++) {
				Element e = (Element) exprs.item(j);
				v.addExpression(e.getAttribute("from"), e.getAttribute("to"));
			}
			vendors.put(v.getName().toUpperCase(), v);
		}
	}

	/**
	 * Upper-case vendor name to Vendor.
	 */
	public HashMap getVendors() {
		return vendors;
	}

	public Vendor getVendor(String name) {
		return name == null ? null : (Vendor) vendors.get(name.toUpperCase());
	}

	public synchronized void addVendor(String name, Vendor vendor) {
		vendors.put(name.toUpperCase(), vendor);
	}

	public void release() {
		instance = null;
	}
}
