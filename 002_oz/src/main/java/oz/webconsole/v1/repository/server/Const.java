/*
 * Shared string constants for the server-information endpoints. They cover display labels used as
 * JSON keys, system property names, the "%.2f" number format, the "MB" suffix and the YES/NO
 * values. Changing a label changes the key that clients see.
 */
package oz.webconsole.v1.repository.server;

/**
 * 서버 정보 응답에 쓰이는 키와 값 상수
 * 
 */
public interface Const {
	String Hostname = "Hostname";
	String OSNamever = "OS Name(ver)";
	String JavaVendorver = "Java Vendor(ver)";
	String ServletContainer = "Servlet Container";
	String RunningPath = "Running Path";
	String systemIPs = "system.IPs";
	String REQUESTURI = "REQUEST-URI";
	String LicenseExpirationDate = "License Expiration Date";
	
	String CPUCount = "CPU Count";
	/**
	 * Name of the method looked up by reflection on the operating system MXBean, so it must match
	 * that method name exactly.
	 */
	String getSystemCpuLoad = "getSystemCpuLoad";
	String count = "count";
	
	String used = "used";
	String cpu = "cpu";
	/**
	 * Renders a percentage with two decimals in the default locale, e.g. 12.345 becomes "12.35".
	 */
	String format2f = "%.2f";
	String YES = "YES";
	String NO = "NO";
	String RepositoryType = "Repository Type";
	String HTML5SVG = "HTML5SVG";
	String ActiveHandlerCounter = "Active Handler Counter";
	String DBCheckoutTotalCount = "DB Checkout Total Count";
	String Usee_Form = "Use e-Form";
	String UseServerBind = "Use ServerBind";
	String UseSubmonitor = "Use Submonitor";
	String Usewebservice = "Use webservice";
	String os_name = "os.name";
	String os_version = "os.version";
	String java_vendor = "java.vendor";
	String java_version = "java.version";
	String unknown = "unknown";
	
	String slash = "/";
	
	String total = "total";
	String free = "free";
	String memory = "memory";
	String MB = "MB";
}
