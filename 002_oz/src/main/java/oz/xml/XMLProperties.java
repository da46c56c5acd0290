/*
 * Holds the parser implementation names chosen for SAX, DOM and XPath, plus a version number, as
 * plain mutable fields with no validation.
 */
package oz.xml;

public final class XMLProperties {
	public final static String SYSTEM_DEFAULT	= "SYSTEM_DEFAULT";
	public final static String SUN 	 			= "SUN";
	public final static String XERCES 			= "XERCES";
	public final static String CRIMSON 			= "CRIMSON";
	public final static String DOM4J 			= "DOM4J";

	private int version = 10;

	/**
	 * When no name is set, SAX and DOM default to the JAXP lookup and XPath to XERCES.
	 * PropertiesLoader applies the same defaults to each missing key.
	 */
	private String saxParserName = SYSTEM_DEFAULT;
	private String domParserName = SYSTEM_DEFAULT;
	private String xPathParserName = XERCES;

	public void setVersion(int version) {
		this.version = version;
	}

	public void setSaxParserName(String name) {
		this.saxParserName = name;
	}

	public void setDomParserName(String name) {
		this.domParserName = name;
	}

	public void setXPathParserName(String name) {
		this.xPathParserName = name;
	}

	public int getVersion() {
		return this.version;
	}

	public String getSaxParserName() {
		return this.saxParserName;
	}

	public String getDomParserName() {
		return this.domParserName;
	}

	public String getXPathParserName() {
		return this.xPathParserName;
	}
}
