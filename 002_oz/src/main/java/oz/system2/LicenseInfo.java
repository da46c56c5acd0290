/*
 * Holds one product's license entries and writes them out as name and value string pairs. addItem
 * stores KEY, KEY1 and KEY2 in their own fields and appends every other name to the items vector
 * in insertion order. create builds a fresh entry set for the running machine. writeTo emits a
 * short fixed field list for special products and the full item list otherwise.
 */
package oz.system2;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import oz.framework.cp.io.OZDataOutputStream;
import oz.server.LicenseHandler;

public class LicenseInfo {

	private String productName;

	private String key, key1, key2;

	private boolean special;

	private Vector items;

	public LicenseInfo(String p_product) {
		productName = p_product;
		items = new Vector();
		// A product name containing SPECIAL, in upper case, marks the license special, which
		// changes what writeTo emits.
		special = ( p_product.indexOf("SPECIAL") >= 0 );
	}

	public String getProductName() {
		return (productName);
	}

	public boolean isSpecial() {
		return (special);
	}

	public String getKey() {
		return (key);
	}

	public String getKey1() {
		return (key1);
	}

	public String getKey2() {
		return (key2);
	}

	public void addItem(String p_key, String p_value) {
		if( p_key.equals("KEY") ) key = p_value;
		else if( p_key.equals("KEY1") ) key1 = p_value;
		else if( p_key.equals("KEY2") ) key2 = p_value;
		else items.add(new LicenseItem(p_key, p_value));

	}

	/**
	 * Case-insensitive lookup that returns the first matching item; a miss gives an empty string,
	 * while findItemValue returns null instead.
	 */
	public String getItemValue(String p_key) {
		for (Enumeration enu = items.elements(); enu.hasMoreElements();) {
			LicenseItem item = (LicenseItem) enu.nextElement();
			if (p_key.equalsIgnoreCase(item.getName()))
				return (item.getValue());
		}
		return ("");
	}

	public String findItemValue(String p_key) {
		for (Enumeration enu = items.elements(); enu.hasMoreElements();) {
			LicenseItem item = (LicenseItem) enu.nextElement();
			if (p_key.equalsIgnoreCase(item.getName()))
				return (item.getValue());
		}
		return (null);
	}

	public Vector getItems() {
		return (items);
	}

	public static LicenseInfo create(String p_product, String p_version) {
		DateFormat df = null;
		// Under a Thai default country the formatter uses the Korean locale, which keeps Gregorian
		// years instead of the Buddhist calendar Java applies to Thai locales.
		if (Locale.getDefault().getCountry().equalsIgnoreCase("TH")) {
			df = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA );
		} else {
			df = new SimpleDateFormat("yyyy-MM-dd");
		}

		LicenseInfo info = new LicenseInfo(p_product);
		// Version
		info.addItem("PRODUCT-VERSION", p_version);
		// Platform
		info.addItem("OS-NAME", System.getProperty("os.name"));
		// HostName, IP
		try{
			// A failed hostname or IP lookup is printed and create carries on; an empty IP array
			// also lands here, so HOSTNAME can be present without IP.
			info.addItem("HOSTNAME", LicenseChecker.getHostname() );
			info.addItem("IP", LicenseChecker.getSystemIPs()[0] );
		}catch( Throwable t ){
				System.out.println("HostName Error - Can't detect Hostname or IP Address of this machine : "+ t.getMessage() );
		}
		// EXPIRE-DATE is set to today's date in yyyy-MM-dd form.
		info.addItem("EXPIRE-DATE", df.format(new Date()));

		return (info);
	}
	
	private static String baseFields[] = {"OS-NAME", "IP", "EXPIRE-DATE"};
	private static String specialFields[] = {"MODULEPATH", "MAIN"};

	/**
	 * Writes a pair count, then the names and values. p_count and p_index number this license
	 * among several through prefixName. Special licenses write PRODUCT, PRODUCT-VERSION,
	 * MODULEPATH, MAIN and KEY. Others write PRODUCT, PRODUCT-VERSION, OS-NAME, IP and
	 * EXPIRE-DATE, followed by the remaining items.
	 */
	public void writeTo(OZDataOutputStream p_out, int p_count, int p_index) throws IOException {
		ClientInfo l_info = LicenseHandler.getOZClientInfo();
		String fields[] = isSpecial() ? specialFields : baseFields;
		int count = getItems().size()-1;
		if( l_info.isRegisteredCountEnabled() ) count += 3;
		// Special licenses declare 3 plus the field count, which is 5. Others declare the item
		// count minus one, plus three when registered device counts are enabled.
		p_out.writeInt(isSpecial() ? 3+fields.length : count );
		p_out.writeString(prefixName(p_count, p_index, "PRODUCT"));
		p_out.writeString(getProductName());
		p_out.writeString(prefixName(p_count, p_index, "PRODUCT-VERSION"));
		p_out.writeString(getItemValue("PRODUCT-VERSION"));
		for (int i = 0; i < fields.length; i++) {
			p_out.writeString(prefixName(p_count, p_index, fields[i]));
			p_out.writeString(getItemValue(fields[i]));
		}
		if (!isSpecial()) {
			for (Enumeration enu = getItems().elements(); enu.hasMoreElements();) {
				LicenseItem item = (LicenseItem) enu.nextElement();
				String key = item.getName();
				// Leaves out names already written above, the key items, OZPAPER-USERS and UUID.
				if (key.equals("PRODUCT") ||
						key.equals("PRODUCT-VERSION") ||
						key.equals("OS-NAME") ||
						key.equals("IP") ||
						key.equals("EXPIRE-DATE") ||
						key.equals("KEY1") || key.equals("KEY2") ||
						key.equals("OZPAPER-USERS") ||
						key.equals("UUID") )
					continue;

				p_out.writeString(prefixName(p_count, p_index, key));
				p_out.writeString(item.getValue());
			}
		} else {
			p_out.writeString(prefixName(p_count, p_index, "KEY"));
			p_out.writeString(getKey());
		}
		// These three device-count names are written without prefixName numbering.
		if( l_info.isRegisteredCountEnabled() ){
			p_out.writeString( "REGISTERED-ANDROID-COUNT" );
			p_out.writeString( l_info.getAndroidCount()+"" );
			p_out.writeString( "REGISTERED-IOS-COUNT" );
			p_out.writeString( l_info.getIosCount()+"" );
			p_out.writeString( "REGISTERED-WINRT-COUNT" );
			p_out.writeString( l_info.getWinRtCount()+"" );
		}
	}

	private String prefixName(int p_count, int p_index, String p_name) {
		// With p_count 3 and p_index 0 the name becomes 1.PRODUCT; with a single license it stays
		// PRODUCT.
		return (p_count > 1) ? (p_index + 1) + "." + p_name : p_name;
	}
}
