package oz.framework.db;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A database vendor as dbconfig.xml defines it: the driver, URL and connection-key formats with
 * %ITEM% placeholders, the items a pool of this vendor is configured with (item name to where it
 * goes: "url" only, or "property" for the JDBC connection properties too), extra SQL syntax
 * (addInfo), the SQL handler class, field type conversions and the escapes of string values.
 */
public class Vendor {

	private String name = "";
	private String driverFormat = "";
	private String URLFormat = "";
	private String keyFormat = "";
	private String handlerClass = "com.ralreto.db.OZGeneralHandler";
	private LinkedHashMap items = new LinkedHashMap();
	private HashMap addInfo = new HashMap();
	private HashMap fieldTypeConv = new HashMap();
	/** [0] Key0..KeyN to the text to escape, [1] Key0..KeyN to its escape. */
	private HashMap[] expression = new HashMap[] { new HashMap(), new HashMap() };

	public Vendor() {
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getDriverFormat() { return driverFormat; }
	public void setDriverFormat(String driverFormat) { this.driverFormat = driverFormat; }

	public String getURLFormat() { return URLFormat; }
	public void setURLFormat(String URLFormat) { this.URLFormat = URLFormat; }

	public String getKeyFormat() { return keyFormat; }
	public void setKeyFormat(String keyFormat) { this.keyFormat = keyFormat; }

	public String getHandlerClass() { return handlerClass; }
	public void setHandlerClass(String handlerClass) { this.handlerClass = handlerClass; }

	/**
	 * Item name to "url" or "property", in definition order.
	 */
	public LinkedHashMap getItems() { return items; }

	public void addItem(String itemName, String kind) {
		items.put(itemName, kind == null ? "url" : kind);
	}

	public String getItem(String itemName) {
		return (String) items.get(itemName);
	}

	public String getAddInfo(String key) {
		return (String) addInfo.get(key);
	}

	public void setAddInfo(String key, String value) {
		addInfo.put(key, value);
	}

	/**
	 * The vendor's type for a field type, or the type itself when it has no conversion.
	 */
	public String getFieldTypeConv(String fieldType) {
		String conv = (String) fieldTypeConv.get(fieldType == null ? null : fieldType.toUpperCase());
		return conv == null ? fieldType : conv;
	}

	public void setFieldTypeConv(String fieldType, String vendorType) {
		fieldTypeConv.put(fieldType.toUpperCase(), vendorType);
	}

	/** Whether the database has stored functions beside procedures: the addinfo "supportfunction". */
	public boolean getSupportfunction() { return "true".equalsIgnoreCase(getAddInfo("supportfunction")); }

	public HashMap[] getExpression() { return expression; }

	public void addExpression(String from, String to) {
		String key = "Key" + expression[0].size();
		expression[0].put(key, from);
		expression[1].put(key, to);
	}
}
