/*
 * Checks license entries parsed from a license file against the running product and machine, and
 * records the outcome in static fields that other callers read later. check picks which entry
 * names to parse from the product name. If special entries exist, it loads a module whose digest
 * matches and hands the check to it. Otherwise validateLicenses compares version, OS, host, IP,
 * expiry date, CPU count and launch type, then verifies the keys of each entry that passed. check
 * sets checked, expireDate, m_localIPs, m_licenseLocalIP and _license, which containsLocalIP,
 * getExpireDate and the confirm methods depend on, so it must run before them.
 */
package oz.system2;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.framework.license.ILicense;
import oz.framework.license.OZSpecialLicenseException;
import oz.scheduler.main.OZScheduler;
import oz.scheduler.main.PropertiesManager;
import oz.server.PathProperties;
import oz.util.OZServerSystem;
import oz.util.StringUtil;

public class LicenseChecker {

	/**
	 * Set to true once any entry passes. Nothing in this class sets it back to false.
	 */
	public static boolean checked = false;

	public static int licenseType = 0;

	/**
	 * Null means containsLocalIP accepts any address. A LOCAL IP item sets this to a vector
	 * holding only the loopback address.
	 */
	public static Vector m_localIPs = null;

	/**
	 * The machine address that last matched a licensed IP item or range.
	 */
	public static String m_licenseLocalIP = null;

	/**
	 * Holds the EXPIRE-DATE of the last entry seen by validateLicenses. It stays null when only
	 * the special-module path has run.
	 */
	private static String expireDate;

	public LicenseChecker() {
	}

	/**
	 * Dates are compared as yyyy-MM-dd strings against today plus ten years. A nearer date is
	 * returned as it is. A later date, or "any", is reported as "Unlimited", because a letter
	 * sorts after any digit.
	 */
	public static String getExpireDate() {		
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, 10);
		String baseTime = sdf.format(cal.getTime());		
		
		// A null date means validateLicenses never ran, so the result depends only on whether a
		// special module was loaded.
		if(expireDate == null && isSpecialLicenseEnabled()){
			return "Special License";
		}
		if(expireDate == null)
			return "";
		else if(expireDate.compareTo(baseTime)<0)
			return expireDate;
		else
			return "Unlimited";
	}

	/**
	 * Synchronized because it may grow the shared vector. When the vector holds only the loopback
	 * placeholder, the machine's non-loopback addresses are appended, so later calls skip this
	 * step. If getSystemIPs fails, the vector keeps loopback only and the widening is tried again
	 * on the next call.
	 */
	public static synchronized boolean containsLocalIP(String localIP) {
		if (m_localIPs == null)
			return true;
		if (m_localIPs.size() == 1 && "127.0.0.1".equals(m_localIPs.elementAt(0))) {
			try {
				String ips[] = getSystemIPs();
				for (int i = 0; i < ips.length; i++) {
					if (!"127.0.0.1".equals(ips[i]))
						m_localIPs.add(ips[i]);
				}
			} catch (RuntimeException e) {
			}
		}
		Enumeration enu = m_localIPs.elements();
		while (enu.hasMoreElements()) {
			if (localIP.equals((String) enu.nextElement()))
				return true;
		}
		return false;
	}

	public static ILicense _license = null;

	/**
	 * True once check has loaded a module that implements ILicense.
	 */
	public static boolean isSpecialLicenseEnabled() {
		return null != _license;
	}

	/**
	 * This and the two methods below do nothing without a special module. Otherwise they delegate,
	 * and the module's OZSpecialLicenseException reaches the caller.
	 */
	public static void confirmService(Map p) throws OZSpecialLicenseException {
		if (_license != null) {
			_license.confirmService(p);
		}
	}

	public static void confirmConnection(Map p) throws OZSpecialLicenseException {
		if (_license != null) {
			_license.confirmConnection(p);
		}
	}

	public static void confirmUDS(Map p) throws OZSpecialLicenseException {
		if (_license != null) {
			_license.confirmUDS(p);
		}
	}

	// for OZ-SERVER FRAMEWORK
	private final String[] daemonNames = new String[] { "OZ-SERVER-FRAMEWORK-DAEMON", "OZ-SERVER-FRAMEWORK-DAEMON-REPORT", "OZ-SERVER-FRAMEWORK-DAEMON-APPLICATION", "OZ-SERVER-FRAMEWORK-DEAMON", "OZ-SERVER-FRAMEWORK-DEAMON-REPORT", "OZ-SERVER-FRAMEWORK-DEAMON-APPLICATION" };

	/**
	 * Entry names parsed for the framework servlet product.
	 */
	private final String[] servletNames = new String[] { "OZ-SERVER-FRAMEWORK-SERVLET", "OZ-SERVER-FRAMEWORK-SERVLET-REPORT", "OZ-SERVER-FRAMEWORK-SERVLET-APPLICATION" };

	// for OZSCHEDULER
	private final String[] standardNames = new String[] { "OZSCHEDULER", "OZHTML5MANAGER", "OZHTML2EFORMMANAGER" };

	/**
	 * Name of the special entry for framework products. It is also reported as the product name
	 * when a framework module check runs.
	 */
	private final String specialLicenseTag = "OZ-SERVER-FRAMEWORK-SPECIAL";

	/**
	 * Special entry names for scheduler products. filterEntries only looks at the first two.
	 */
	private final String[] specialNames = new String[] { "OZSCHEDULER-SPECIAL", "OZHTML5MANAGER-SPECIAL", "OZHTML2EFORMMANAGER-SPECIAL" };

	/**
	 * Entry names parsed for the scheduler servlet product, with the special names below.
	 */
	private final String[] servletComponents = new String[] { "OZSCHEDULER-SERVLET", "OZHTML5MANAGER-SERVLET", "OZHTMLFORMSERVER-SERVLET" };

	private final String[] servletSpecialNames = new String[] { "OZSCHEDULER-SERVLET-SPECIAL", "OZHTML5MANAGER-SERVLET-SPECIAL", "OZHTMLFORMSERVER-SERVLET-SPECIAL" };

	/**
	 * @param licensePath license file path
	 * @param productName current product name
	 * @param productVersion current product version
	 * @param map values passed to the special license module
	 * @throws LicenseException
	 * @return [0][n] : failure message of each license, or null when it is valid
	 *         [1][n] : licensed product name
	 */
	public String[][] check(String licensePath, String productName, String productVersion, Map map) throws LicenseException {
		// validate
		if (licensePath == null)
			throw new RuntimeException("File name is null");
		// parse
		LicenseParser licenseParser = new LicenseParser();
		// Filled by one of the four parse calls below.
		LicenseInfo[] licenseInfo = null;
		// True for framework products. It decides which home placeholder is expanded in MODULEPATH
		// and which name is reported for a special module.
		boolean ozcom = true;
		
		// The exact product name selects the name set to parse. Any unmatched name, such as
		// "OZSCHEDULER", falls through to the standard scheduler names.
		if ("OZ-SERVER-FRAMEWORK-DAEMON".equals(productName)) {
			licenseInfo = licenseParser.parse(licensePath, daemonNames, specialLicenseTag);								
		}
		else if ("OZ-SERVER-FRAMEWORK-SERVLET".equals(productName)) {
				licenseInfo = licenseParser.parse(licensePath, servletNames, specialLicenseTag);
		}			
		else if ("OZSCHEDULER-SERVLET".equals(productName)) {
			ozcom = false;
			licenseInfo = licenseParser.parse(licensePath, servletComponents, servletSpecialNames);
		}
		else {
			ozcom = false;
			licenseInfo = licenseParser.parse(licensePath, standardNames, specialNames);
		}
		
		String[][] resultArray = null;
		
		// An empty array, not null, means there are no special entries, which sends control to the
		// regular validation below.
		LicenseInfo[] validLicenseInfo = filterEntries(licenseInfo);

		// special license check only.
		if (validLicenseInfo != null && validLicenseInfo.length != 0) {			
			String errorMessage = "";
			// Sized by the number of special entries.
			resultArray = new String[2][validLicenseInfo.length];			
			
			for (int i = 0; i < validLicenseInfo.length; i++) {
				try {
					errorMessage = "";
					
					//특별 라이센스 처리부분 재생성					
					String modulePath = null;
					// MODULEPATH may contain a home placeholder, which is expanded against the
					// server or scheduler home.
					if(ozcom){
						modulePath = PathProperties.getInstance().replaceOZHOME(validLicenseInfo[i].getItemValue("MODULEPATH")); 
					} else {
						modulePath = PropertiesManager.replaceSCHHOME(validLicenseInfo[i].getItemValue("MODULEPATH"));
					}
					// The digest of the module path plus all entry items must equal the entry's
					// key. If it does not, the module is never loaded.
					String _key = LicenseVerifier.computeLicenseDigest(modulePath, validLicenseInfo[i].getItems());
					String key = validLicenseInfo[i].getKey();
					if(_key.equals(key)){
						try{
							// A new class loader, whose parent is this class's loader, loads the
							// MAIN class from the module file and creates it with its no-argument
							// constructor.
							URL[] urls = new URL[] { new File(modulePath).toURL() };
							Object moduleLicense = new URLClassLoader(urls, this.getClass().getClassLoader()).loadClass(validLicenseInfo[i].getItemValue("MAIN")).newInstance();	
							
							if(moduleLicense instanceof ILicense){
								// Stored before the module's own check runs, so special mode stays
								// on even when that check fails or throws.
								_license = (ILicense)moduleLicense;
								// The module returns null on success or a failure message.
								resultArray[0][0] = _license.check(validLicenseInfo[i].getProductName(), productVersion, map);
								
								if(ozcom) {
									resultArray[1][0] = specialLicenseTag;
								} else {
									resultArray[1][0] = validLicenseInfo[i].getProductName();
								}								
							}else{
								throw new Exception("License checker must implement ILicense interface");
							}						
						}catch(Throwable ex){
							StringWriter sw = new StringWriter();
							PrintWriter pw = new PrintWriter(sw);
							ex.printStackTrace(pw);
							throw new Exception(sw.getBuffer().toString());
						}
						
						// Only a null message from the module counts as a pass.
						if(resultArray[0][0] == null)
							checked = true;
					}
					else{
						resultArray[0][0] = "The license key is invalid";
					}											
				}
				catch (Exception e) {
					// toString puts the exception class name before the message.
					resultArray[0][0] = e.toString();	
				}
			}		
		}			
		else{
			// On the regular path, only entries with no validation errors get their keys verified,
			// so checked needs both steps to pass.
			resultArray = validateLicenses(licenseInfo, productName, productVersion);
		
			for (int i = 0; i < resultArray[0].length; i++) {
				if (resultArray[0][i] == null) {
					try {
						// Both keys and the license path go to the verifier. A false result
						// becomes the invalid-key message.
						if (LicenseVerifier.verifyLicense(licenseInfo[i].getItems(), licenseInfo[i].getKey1(), licenseInfo[i].getKey2(), licensePath)) {
							checked = true;
						} else {
							resultArray[0][i] = "The license key is invalid";
						}
					}
					catch (Throwable t) {
						// The failure text gets the message followed by the stack trace.
						resultArray[0][i] = t.getLocalizedMessage() + "\n" + StringUtil.getStackTrace(t);
					}
				}
			}
		}					
		
		return resultArray;
	}

	/**
	 * Keeps the entries named by the special tag or by the first two special names.
	 */
	private LicenseInfo[] filterEntries(LicenseInfo[] licenseInfo) {

		List result = new ArrayList();

		for (int i = 0; i < licenseInfo.length; i++) {
			if (specialLicenseTag.equals(licenseInfo[i].getProductName()) ||
					specialNames[0].equals(licenseInfo[i].getProductName()) ||
					specialNames[1].equals(licenseInfo[i].getProductName())) {
				result.add(licenseInfo[i]);
			}
		}

		// Returns an empty array when nothing matches.
		return (LicenseInfo[]) result.toArray(new LicenseInfo[result.size()]);
	}

	/**
	 * On Java 1.4 and later, interface enumeration is used first because it leaves out loopback
	 * addresses. An empty array from it is returned as it is. Resolving the local host name is the
	 * fallback, and it may include whatever that name resolves to.
	 */
	public static String[] getSystemIPs() {
		try {
			if(OZServerSystem.IS_14_AND_OVER) {
				String[] arr = getNewSystemIPs();	// jdk 1.4 over
				if(arr != null) return arr;
			}
			InetAddress[] addr = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
			String[] ret = new String[addr.length];
			for (int i = 0; i < ret.length; i++)
				ret[i] = addr[i].getHostAddress();
			
			return ret;
		}
		catch (UnknownHostException e) {
			// After a name lookup failure, enumeration is tried once more. A null from it becomes
			// a RuntimeException.
			String[] arr = getNewSystemIPs();	
			if(arr == null){
				throw new RuntimeException("HostName Error - Can't detect IP Address of this machine : " + e.getMessage());
			}
			return arr;
		}
	}

	/**
	 * Builds numbered failure lines for each entry against the current machine. result[0][i] is
	 * null when the entry passes, and result[1][i] holds its product name.
	 */
	private String[][] validateLicenses(LicenseInfo[] licenses, String productName, String productVersion) {

		LicenseInfo machine = LicenseInfo.create(productName, productVersion);
		String[][] result = new String[2][licenses.length];
		// Declared outside the loop, so numbering continues across entries.
		int seq = 1;

		for (int i = 0; i < licenses.length; i++) {

			StringBuffer errorMessage = new StringBuffer();
			// Applies to entry names starting with "OZSCHEDULER", which must start with the
			// current product name. For example, entry "OZSCHEDULER-SERVLET" passes for product
			// "OZSCHEDULER", but entry "OZSCHEDULER" fails for product "OZSCHEDULER-SERVLET". An
			// entry matching both this and the next check gets two lines.
			if (licenses[i].getProductName().startsWith(standardNames[0]) && !licenses[i].getProductName().equalsIgnoreCase(standardNames[2]) && !licenses[i].getProductName().equalsIgnoreCase(standardNames[1]) && !licenses[i].getProductName().startsWith(productName)) {
				errorMessage.append(seq++).append(". ").append(". The current product name is ").append(productName);
				errorMessage.append(". But the licensed one is ").append(licenses[i].getProductName());
				errorMessage.append("\r\n");
			}
			
			if (licenses[i].getProductName().startsWith(servletComponents[0]) && !licenses[i].getProductName().equalsIgnoreCase(servletComponents[2]) && !licenses[i].getProductName().equalsIgnoreCase(servletComponents[1]) && !licenses[i].getProductName().startsWith(productName)) {
				errorMessage.append(seq++).append(". ").append(". The current product name is ").append(productName);
				errorMessage.append(". But the licensed one is ").append(licenses[i].getProductName());
				errorMessage.append("\r\n");
			}
			
			// Unequal versions still pass when the part before the first dot matches and the text
			// from two characters past that dot matches. For example, licensed "7.0.1" and current
			// "7.1.1" give "7"=="7" and ".1"==".1", so they pass. A version with no dot, or a
			// leading dot, always fails.
			String productVersionData = licenses[i].getItemValue("PRODUCT-VERSION");
			if (!productVersion.equals(productVersionData)) {
				int fr = productVersionData.indexOf(".");
				int to = productVersion.indexOf(".");

				if (fr > 0 && to > 0) {
					String lincensedVersion_1 = productVersionData.substring(0, fr);
					String currentVersion_1 = productVersion.substring(0, to);

					String lincensedVersion_2 = productVersionData.substring(fr + 1 + 1);
					String currentVersion_2 = productVersion.substring(to + 1 + 1);

					if (!lincensedVersion_1.equals(currentVersion_1) || !lincensedVersion_2.equals(currentVersion_2)) {
						errorMessage.append(seq++);
						errorMessage.append(". The current product version is ").append(productVersion).append(". But the licensed one is ");
						errorMessage.append(productVersionData);
						errorMessage.append("\r\n");
					}
				} else {
					errorMessage.append(seq++);
					errorMessage.append(". The current product version is ").append(productVersion).append(". But the licensed one is ");
					errorMessage.append(productVersionData);
					errorMessage.append("\r\n");
				}

			}
			// Entries are separated by ';'. An empty list or a single "any" allows every OS.
			// Otherwise a trimmed entry must equal the machine's OS-NAME, or both must start with
			// "windows" in any case.
			String lincensedOSNames = licenses[i].getItemValue("OS-NAME");
			String[] lincensedOSName = StringUtil.splitString(lincensedOSNames, ";");
			boolean availableOSName = false;

			if (lincensedOSName == null || lincensedOSName.length == 0) {
				availableOSName = true;
			}

			if (lincensedOSName.length == 1 && lincensedOSName[0].equals("any")) {
				availableOSName = true;
			}

			if (!availableOSName && lincensedOSName != null) {
				for (int j = 0; j < lincensedOSName.length; j++) {
					if (machine.getItemValue("OS-NAME").equals(lincensedOSName[j].trim()) || (machine.getItemValue("OS-NAME").toLowerCase().startsWith("windows") && lincensedOSName[j].trim().toLowerCase().startsWith("windows"))) {
						availableOSName = true;
						break;
					}
				}
			}

			if (!availableOSName) {
				errorMessage.append(seq++);
				errorMessage.append(". The current OS name is ").append(machine.getItemValue("OS-NAME"));
				errorMessage.append(". But the licensed one is ").append(lincensedOSNames);
				errorMessage.append("\r\n");
			}

			// Host patterns are matched in order: exact match (only if the machine name has no
			// '*'), "abc*" as a prefix, "*abc" as a suffix, then "*abc*" as a substring. A lone
			// "*" yields an empty prefix and matches any host.
			String lincensedHostNames = licenses[i].findItemValue("HOSTNAME");
			String[] lincensedHostName = StringUtil.splitString(lincensedHostNames, ";");
			boolean availableHostName = false;

			if (lincensedHostName == null || lincensedHostName.length == 0) {
				availableHostName = true;
			}

			if (lincensedHostName.length == 1 && lincensedHostName[0].equals("any")) {
				availableHostName = true;
			}

			if (!availableHostName && lincensedHostName != null) {
				for (int j = 0; j < lincensedHostName.length; j++) {
					String currentHostName = lincensedHostName[j].trim();
					if ((machine.getItemValue("HOSTNAME").equals(currentHostName)) && (machine.getItemValue("HOSTNAME").indexOf("*") < 0)) {
						availableHostName = true;
						break;
					}
					if (currentHostName.endsWith("*")) {
						if (machine.getItemValue("HOSTNAME").startsWith(currentHostName.substring(0, currentHostName.length() - 1))) {
							availableHostName = true;
							break;
						}
					}
					if (currentHostName.startsWith("*")) {
						if (machine.getItemValue("HOSTNAME").endsWith(currentHostName.substring(1))) {
							availableHostName = true;
							break;
						}
					}
					if (currentHostName.startsWith("*") && currentHostName.endsWith("*")) {
						if (machine.getItemValue("HOSTNAME").contains(currentHostName.substring(1, currentHostName.length() - 1))) {
							availableHostName = true;
							break;
						}
					}
				}
			}

			if (!availableHostName) {
				errorMessage.append(seq++);
				errorMessage.append(". The current host name is ").append(machine.getItemValue("HOSTNAME"));
				errorMessage.append(". But the licensed one is ").append(lincensedHostNames);
				errorMessage.append("\r\n");
			}

			boolean availableIPS = false;

			String lincensedIPS = licenses[i].getItemValue("IP");
			// "LOCAL" with exactly three ':'-separated tokens turns on local mode. It resets
			// m_localIPs to the loopback placeholder, which containsLocalIP later widens.
			if (lincensedIPS.startsWith("LOCAL")) {
				if (new StringTokenizer(lincensedIPS, ":").countTokens() != 3) {
					errorMessage.append(seq++).append(". Incorrect Client-License Format : ").append(lincensedIPS);
					errorMessage.append("\r\n");
				}
				else {
					availableIPS = true;
					m_localIPs = new Vector();
					m_localIPs.add("127.0.0.1");
				}
			}
			else if (lincensedIPS.equals("any")) {
				availableIPS = true;
			} else {
				// Each machine address is tested against each comma-separated item. An item with
				// '/' after its first character is treated as a range, and a range that fails to
				// parse is ignored. The first match records m_licenseLocalIP, and the outer loop
				// stops on its next pass.
				String[] caIPS = getSystemIPs();

				for (int j = 0; j < caIPS.length; j++) {
					if (availableIPS)
						break;
					for (String dip : StringUtil.splitString(lincensedIPS, ","))
					{
						if (dip.trim().indexOf("/") > 0) {
							try{
								IpRangeMatcher ipm = new IpRangeMatcher(dip.trim());
								if(ipm.contains(caIPS[j])){
									availableIPS = true;
									m_licenseLocalIP = caIPS[j];
									break;
								}							
							}catch(Exception e){
								//do nothing.
							}
						} else if (dip.trim().equals(caIPS[j])) {
							m_licenseLocalIP = caIPS[j];
							availableIPS = true;
							break;
						}
					}
				}

				if (!availableIPS) {
					// The message lists the licensed items, showing ranges as from~to, and trims
					// the trailing comma.
					StringBuffer sb = new StringBuffer();
					for (String dip : StringUtil.splitString(lincensedIPS, ","))
					{
						if (dip.trim().indexOf("/") > 0) {
							try{
								IpRangeMatcher ipm = new IpRangeMatcher(dip.trim());
								sb.append(ipm.getFrom());
								sb.append("~");
								sb.append(ipm.getTo());
								sb.append(",");
							}catch(Exception e){
								//do nothing.
							}						
						}
						else {
							sb.append(dip);
							sb.append(",");
						}
					}

					errorMessage.append(seq++).append(". Any of the licensed IP address [").append(sb.toString().substring(0, sb.toString().length() - 1));
					errorMessage.append("] is not found in current machine's IP address(es) [");
					int j = 0;
					for (; j < caIPS.length - 1; j++) {
						errorMessage.append(caIPS[j] + ",");
					}
					errorMessage.append(caIPS[j] + "]");
					errorMessage.append("\r\n");
				}
			}

			// Plain string comparison, so it relies on both dates using the same sortable format.
			// "any" skips the check.
			String lincensedDate = licenses[i].getItemValue("EXPIRE-DATE");
			if (!lincensedDate.equals("any") && lincensedDate.compareTo(machine.getItemValue("EXPIRE-DATE")) < 0) {
				errorMessage.append(seq++).append(". The licensed date is expired");
				errorMessage.append("\r\n");
			}
			
			// Overwritten for every entry, whether or not it passed, so getExpireDate reports the
			// last entry.
			expireDate = lincensedDate;

			// Fails only when the machine count is known (above 0) and exceeds the licensed count.
			// For example, licensed 4 against 8 found fails, while -1 (unknown) passes. A
			// non-numeric value throws NumberFormatException out of check.
			String licensedCpuCount = licenses[i].getItemValue("CPU-COUNT");
			if(licensedCpuCount != null && !"".equals(licensedCpuCount)) {
				int currentCpuCount = getAvailableProcessors();

				int cupCount = Integer.parseInt(licensedCpuCount.trim());
				if (currentCpuCount>0 && currentCpuCount > cupCount) {
					errorMessage.append(seq++).append(". The licensed cpu count is [" + cupCount+"] but the current machine's cpu count is [" + currentCpuCount + "]");
					errorMessage.append("\r\n");
				}
			}

			// Applied even when this entry fails in other ways.
			String lincensedLaunchType = licenses[i].getItemValue("LAUNCH-TYPE");
			if (lincensedLaunchType != null && !"".equals(lincensedLaunchType))
			{
				if (lincensedLaunchType.equals("IMMEDIATELY"))
					OZScheduler.setImmediately(true);
			}
			
			if (errorMessage.length() > 0) {
				// Removes the final "\r\n" from the collected lines.
				result[0][i] = "License is Fail : " + errorMessage.toString().substring(0, errorMessage.length() - 2);
			}
			else {
				result[0][i] = null;
			}
			result[1][i] = licenses[i].getProductName();
		}

		return result;
	}

	private static int cachedProcessorCount = -1;
	/**
	 * Caches the count once it is known. A reflective failure returns -1 without caching, so the
	 * next call tries again.
	 */
	public static int getAvailableProcessors() {
		if(cachedProcessorCount > -1) return cachedProcessorCount;
		
		try {

			Runtime runtime = Runtime.getRuntime();
			Method availableProcessors = runtime.getClass().getMethod("availableProcessors");
			cachedProcessorCount = ((Integer) availableProcessors.invoke(runtime)).intValue();
			return cachedProcessorCount;
		}
		catch (Exception e) {
			return -1;
		}
	}

	private static String cachedHostname = null;
	/**
	 * Cached after the first non-null result. On Java 1.4 and later, the interface walk only
	 * decides whether the local host name is looked up. If no interface has an address, null is
	 * returned and the walk runs again next time.
	 */
	public static String getHostname() {
		if(cachedHostname != null) return cachedHostname;
		
		try {
			if(OZServerSystem.IS_14_AND_OVER) {
				try {
					Class networkInterfaceClass = Class.forName("java.net.NetworkInterface");
					Method getNetworkInterfaces = networkInterfaceClass.getMethod("getNetworkInterfaces");
					Enumeration networkInterfaces = (Enumeration) getNetworkInterfaces.invoke(networkInterfaceClass);

					while(networkInterfaces.hasMoreElements()) {
						Object networkInterface = networkInterfaces.nextElement();
						Method getInetAddresses = networkInterface.getClass().getMethod("getInetAddresses");
						Enumeration addresses = (Enumeration) getInetAddresses.invoke(networkInterface);

						if(addresses.hasMoreElements()) {
							InetAddress address = (InetAddress) addresses.nextElement();
							cachedHostname = InetAddress.getLocalHost().getHostName();
						}
					}
				}
				catch(Exception e) {
					// Any reflective or lookup failure falls back to a direct lookup, which may
					// throw to the outer catch.
					cachedHostname = InetAddress.getLocalHost().getHostName();
				}
			}
			else {
				cachedHostname = InetAddress.getLocalHost().getHostName();
			}
			
			return cachedHostname;
		}
		catch(UnknownHostException e) {
			// Uses the text before the first ':' of the exception message as the host name. With
			// no ':', null is returned.
			String msg = e.getMessage();
			int idx = msg.indexOf(":");
			if(idx > -1) {
				cachedHostname = msg.substring(0, idx);
				if(cachedHostname != null) cachedHostname = cachedHostname.trim();
			}
			return cachedHostname;
		}
	}

	@SuppressWarnings("unchecked")
	public static String[] getNewSystemIPs() {
		try {				
			if(!OZServerSystem.IS_14_AND_OVER) {
				return null;
			}
			String localhostname;
			Vector v = new Vector();
			Class networkInterfaceClass = Class.forName("java.net.NetworkInterface");
			Method getNetworkInterfaces = networkInterfaceClass.getMethod("getNetworkInterfaces");
			Enumeration networkInterfaces = (Enumeration) getNetworkInterfaces.invoke(networkInterfaceClass);

			while(networkInterfaces.hasMoreElements()) {
				Object networkInterface = networkInterfaces.nextElement();
				Method getInetAddresses = networkInterface.getClass().getMethod("getInetAddresses");
				Enumeration addresses = (Enumeration) getInetAddresses.invoke(networkInterface);

				while(addresses.hasMoreElements()) {
					InetAddress address = (InetAddress) addresses.nextElement();
					localhostname = address.getHostAddress();
					
					// Loopback forms are dropped, so only addresses other than loopback reach IP
					// matching and error messages.
					if(
							localhostname.equals("::1") || 
							localhostname.equals("0:0:0:0:0:0:0:1") ||
							localhostname.equalsIgnoreCase("localhost")||
							localhostname.equals("127.0.0.1")
							)
						continue;
					
					v.add(address.getHostAddress());
				}
			}

			String[] ret = new String[v.size()];

			v.copyInto(ret);

			return ret;
		}
		catch(Exception e) {
			return null;
		}
	}
}
