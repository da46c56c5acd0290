package oz.framework.db;

import java.util.HashMap;
import java.util.Iterator;

import oz.util.SortProperties;
import oz.util.StringUtil;

/**
 * Builds a pool's configuration from the "ALIAS.name=value" lines of db.properties and its
 * vendor: the pool settings, the vendor's items, the user and password, and the driver, URL and
 * key filled from the vendor's formats.
 */
public class ConnectionPoolInfoBuilder {

	private ConnectionPoolInfoBuilder() {
	}

	public static ConnectionPoolInfo create(String vendorName, String alias, SortProperties props, Vendor vendor) {
		ConnectionPoolInfo info = new ConnectionPoolInfo();
		info.setAlias(alias);
		info.setVendor(vendorName);

		HashMap items = new HashMap();
		for (Iterator it = vendor.getItems().keySet().iterator(); it.hasNext();) {
			String item = (String) it.next();
			items.put(item, get(props, alias, item, ""));
		}
		items.put("user", get(props, alias, "user", ""));
		items.put("password", get(props, alias, "password", ""));
		info.setItems(items);
		info.setProperties(VendorUtil.makeProperties(vendor.getItems(), items));
		info.setDriver(VendorUtil.replaceKey(vendor.getDriverFormat(), items));
		info.setURL(VendorUtil.replaceKey(vendor.getURLFormat(), items));
		info.setKey(VendorUtil.replaceKey(vendor.getKeyFormat(), items));

		info.setMaxConns(StringUtil.toInt(get(props, alias, "maxconns", "10"), 10));
		info.setInitConns(StringUtil.toInt(get(props, alias, "initconns", "0"), 0));
		info.setTimeout(StringUtil.toInt(get(props, alias, "timeout", "0"), 0));
		info.setInitSqls(get(props, alias, "initSqls", ""));
		info.setCloseSqls(get(props, alias, "closeSqls", ""));
		info.setDoConnectionCheck("true".equalsIgnoreCase(get(props, alias, "doConnectionCheck", "false")));
		info.setTestQueryString(get(props, alias, "testQueryString", ""));
		info.setSessionQuery(get(props, alias, "sessionQuery", ""));
		info.setEncodeCharSet(get(props, alias, "encodecharset", ""));
		info.setDecodeCharSet(get(props, alias, "decodecharset", ""));
		info.setFetchRow(StringUtil.toInt(get(props, alias, "fetchrow", "0"), 0));
		info.setDoConnectionCheckMaxTime(StringUtil.toInt(get(props, alias, "doConnectionCheckMaxTime", "0"), 0));
		info.setDoConnectionCheckMinTime(StringUtil.toInt(get(props, alias, "doConnectionCheckMinTime", "0"), 0));
		info.setQueryTimeout(StringUtil.toInt(get(props, alias, "querytimeout", "0"), 0));
		info.setIgnoreQueryError("true".equalsIgnoreCase(get(props, alias, "ignoreQueryError", "false")));
		info.setAutoCommit(get(props, alias, "doAutoCommit", ""));
		info.setActive(!"false".equalsIgnoreCase(get(props, alias, "active", "true")));
		info.setEncrypted("true".equalsIgnoreCase(get(props, alias, "encrypted", "false")));
		return info;
	}

	private static String get(SortProperties props, String alias, String name, String def) {
		String v = props.getProperty(alias + "." + name);
		return v == null ? def : v.trim();
	}

	/**
	 * The "ALIAS.name=value" lines of a pool, as db.properties keeps it.
	 */
	public static void store(ConnectionPoolInfo info, SortProperties props) {
		String a = info.getAlias();
		props.setProperty(a + ".vendor", info.getVendor());
		for (Iterator it = info.getItems().keySet().iterator(); it.hasNext();) {
			String item = (String) it.next();
			Object v = info.getItems().get(item);
			props.setProperty(a + "." + item, v == null ? "" : String.valueOf(v));
		}
		props.setProperty(a + ".maxconns", String.valueOf(info.getMaxConns()));
		props.setProperty(a + ".initconns", String.valueOf(info.getInitConns()));
		props.setProperty(a + ".timeout", String.valueOf(info.getTimeout()));
		props.setProperty(a + ".initSqls", info.getInitSqls());
		props.setProperty(a + ".closeSqls", info.getCloseSqls());
		props.setProperty(a + ".doConnectionCheck", String.valueOf(info.getDoConnectionCheck()));
		props.setProperty(a + ".testQueryString", info.getTestQueryString());
		props.setProperty(a + ".sessionQuery", info.getSessionQuery());
		props.setProperty(a + ".encodecharset", info.getEncodeCharSet());
		props.setProperty(a + ".decodecharset", info.getDecodeCharSet());
		props.setProperty(a + ".fetchrow", String.valueOf(info.getFetchRow()));
		props.setProperty(a + ".doConnectionCheckMaxTime", String.valueOf(info.getDoConnectionCheckMaxTime()));
		props.setProperty(a + ".doConnectionCheckMinTime", String.valueOf(info.getDoConnectionCheckMinTime()));
		props.setProperty(a + ".querytimeout", String.valueOf(info.getQueryTimeout()));
		props.setProperty(a + ".ignoreQueryError", String.valueOf(info.getIgnoreQueryError()));
		props.setProperty(a + ".doAutoCommit", info.getDoAutoCommit());
		props.setProperty(a + ".active", String.valueOf(info.getActive()));
		props.setProperty(a + ".encrypted", String.valueOf(info.getEncrypted()));
	}
}
