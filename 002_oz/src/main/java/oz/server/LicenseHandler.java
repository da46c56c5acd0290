/*
 * Reads license check results from LicenseChecker and turns the matching license entries into
 * static server state. That state covers feature flags, the allowed viewer, dialogue-flow and
 * handwriting platforms, client limits in a shared ClientInfo, the request URI, paper counts, and
 * the license type pushed to ResourceManager. check and checkEx run the same path: fill the
 * property map, call LicenseChecker.check, then for each successful entry find the LicenseInfo
 * with that product name and copy its items. checkScheduler records only the HTML5 flags and the
 * request URI. allowViewerTypeLicenseCheck reads the allowed-viewer map, so it only restricts
 * anything after a check call has filled it. All state is static and shared by every caller, and
 * nothing here clears the maps between calls.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.Environment;
import oz.framework.license.LicenseInfo;
import oz.framework.log.OZLogManager;
import oz.system2.ClientInfo;
import oz.system2.LicenseChecker;
import oz.system2.LicenseException;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public class LicenseHandler {

    /**
     * Logger shared by all methods; check and checkEx also pass it to LicenseChecker under the
     * OZLOG property.
     */
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION);

	/**
	 * License types handed to ResourceManager.setLicenseType; the FOR-ALLOW branch in check and
	 * checkEx passes the same values 1, 2 and 0 as literals.
	 */
	public static final int LICENSE_ALLPRODUCTS = 0;
	public static final int LICENSE_REPORT = 1;
	public static final int LICENSE_APPLICATION = 2;

	/**
	 * Feature flags overwritten from the USE-* items of each matching license entry; each is true
	 * only when its item equals "true" in any case, so a missing item sets false.
	 */
	public static boolean isClearQuest = false;
	public static boolean isWebService = false;
	public static boolean isServerBind = false;
	public static boolean isEform = false;
	public static boolean isDaemon = false;
	public static boolean isSubMonitor = false;
	public static boolean isDialogueFlow = false;
	public static boolean isHandWriting = false;
	public static boolean isBraille = false;
	public static boolean isSeal = false;

	public static boolean isMultiScreenChat = false;
	public static boolean isMultiScreenVideo = false;
	public static boolean isSVGService = false;

	public static boolean isHtml5Manager = false;
	public static boolean isHtmlFormServer = false;

	/**
	 * Bit set of multi-screen licenses; bit 0 is set when USE-SUBMONITOR is true and is never
	 * cleared here.
	 */
	public static int nMultiScreenLic = 0;

	/**
	 * Lower-case platform name to viewer code, each code a single power of two; ActiveX and EXE
	 * share 1 and iPhone and iOS share 1048576, so names map many-to-one.
	 */
	private static HashMap platformFlags = new HashMap();
	/**
	 * Viewer code back to a display name, used here only for the error text in
	 * allowViewerTypeLicenseCheck.
	 */
	private static HashMap platformNames = new HashMap();
	/**
	 * Allowed viewer codes from ALLOW-VIEWER, keyed by the Integer code with the lower-case name
	 * as value; an empty map means no restriction.
	 */
	private static HashMap allowViewerHash = new HashMap();
	/**
	 * Same shape as allowViewerHash, filled from ALLOW-DIALOGUEFLOW and ALLOW-HANDWRITING; public,
	 * so callers can read or change them directly.
	 */
	public static HashMap allowDialogeFlowHash = new HashMap();
	public static HashMap allowHandWritingHash = new HashMap();

	/**
	 * Single ClientInfo that setMaxClient fills from MAX-CLIENT and getOZClientInfo hands out as
	 * the same instance.
	 */
	private static ClientInfo clientInfo = new ClientInfo();

	public static ClientInfo getOZClientInfo(){
		return clientInfo;
	}
	
	/**
	 * REQUEST-URI item, trimmed, with "any" in any case turned into an empty string; null when the
	 * item is missing or no check has set it.
	 */
	public static String requestURI = null;
	
	/**
	 * OZPAPER-USERS, OZPAPER-OZRCOUNT and OZR-LIMIT-COUNT of the last matching entry, parsed with
	 * a default of 0.
	 */
	private static int paperBoxUser = 0;
	private static int paperOZRCount = 0;
	private static int ozrLimitCount = 0;
	
	static {
		// Keys are lower-cased so the trimmed, lower-cased ALLOW-* tokens match them; e.g. "
		// Android " becomes "android" and maps to 16777216.
		platformFlags.put("ActiveX".toLowerCase(), new Integer(1));
		platformFlags.put("Applet".toLowerCase(), new Integer(256));
		platformFlags.put("EXE".toLowerCase(), new Integer(1));
		platformFlags.put("WPF".toLowerCase(), new Integer(4096));
		platformFlags.put("Silverlight".toLowerCase(), new Integer(8192));
		platformFlags.put("Flash".toLowerCase(), new Integer(65536));
		platformFlags.put("Android".toLowerCase(), new Integer(16777216));
		platformFlags.put("iPhone".toLowerCase(), new Integer(1048576));
		platformFlags.put("iOS".toLowerCase(), new Integer(1048576));
		platformFlags.put("HTML".toLowerCase(), new Integer(268435456));
		platformFlags.put("WinRT".toLowerCase(), new Integer(2097152));

		platformNames.put(new Integer(0), "NONE");
		platformNames.put(new Integer(1), "ActiveX");
		platformNames.put(new Integer(1), "EXE");
		platformNames.put(new Integer(256), "Applet");
		platformNames.put(new Integer(4096), "WPF");
		platformNames.put(new Integer(8192), "Silverlight");
		platformNames.put(new Integer(65536), "Flash");
		platformNames.put(new Integer(16777216), "Android");
		platformNames.put(new Integer(1048576), "iOS");
		platformNames.put(new Integer(268435456), "HTML");
		platformNames.put(new Integer(2097152), "WinRT");
		
	}

	/**
	 * Throws OZCPException 10611001 when an OZ viewer (viewer type 1) reports a nonzero viewer
	 * code that ALLOW-VIEWER did not list; every other case returns quietly. The match is exact
	 * equality with a stored key, not a bit test, so a code combining two flags, e.g. 1 | 256 =
	 * 257, is rejected even when both are allowed.
	 */
	public static void allowViewerTypeLicenseCheck(Environment env) throws OZCPException {
		if(env.getViewerType() != 1 ) return;				//비 OZ Viewer 는 Skip
		if(allowViewerHash.size() == 0) return;				//License Info에 ALLOW-VIEWER Key가 없으면 Skip
		if(env.getRViewerType() == 0) return;				//env의 viewerType이 없으면 Skip
		if(allowViewerHash.containsKey(new Integer(env.getRViewerType()))) return;
			
		// A code with no entry in platformNames puts "null" into the message.
		throw new OZCPException(10611001, "The " + LicenseHandler.platformNames.get(new Integer(env.getRViewerType())) + " Viewer does not have a license.");
	}

	/**
	 * Returns the live map, not a copy, so changes by the caller affect later viewer checks.
	 */
	public static HashMap getAllowViewer(){
		return allowViewerHash;
	}
	
	/**
	 * Returns null when at least one entry of the checker result succeeds, otherwise the failure
	 * texts of all entries. A LicenseException's full information is logged and returned instead.
	 * In the result, license[0][i] holds the failure text of entry i (null on success) and
	 * license[1][i] its product name.
	 */
	public static final String check(String id, String productVersion, String platformVersion, int licenseType, Map properties) {
		boolean ok = false;
		String explanation = "";

		String product = productVersion;

		// Set before the loop so the REQUEST-URI step below is skipped for the daemon product; the
		// flag is never reset here.
		if(product.equalsIgnoreCase("OZ-SERVER-FRAMEWORK-DAEMON")) isDaemon=true;

		try {

			LicenseInfo.setLicenseInfo(id, product, platformVersion);

			LicenseChecker checker = new LicenseChecker();

			// A null map is replaced; a caller's map gets the version keys and logger added in
			// place.
			if (properties == null) properties = new Hashtable();

			properties.put("MAJOR_VERSION", OZServer.MAJOR_VERSION);
			properties.put("MINOR_VERSION", OZServer.MINOR_VERSION);
			properties.put("VERSION", OZServer.VERSION);
			properties.put("OZLOG", cat);

			String[][] license; 
			license = checker.check(id, product, platformVersion, properties);
			
			// Entries run in order, and a later success overwrites the flags, request URI and
			// counts set by an earlier one, while the allowed-platform maps only grow.
			for (int i = 0; i < license[0].length; i++) {

				if (license[0][i] == null) { //license success
					ok = true;

					String licenseType2 = license[1][i];
					// Names other than the special one must start with product, and the suffix
					// left after it picks the type. E.g. product "OZ-SERVER-FRAMEWORK" and name
					// "OZ-SERVER-FRAMEWORK-REPORT" give "-REPORT". A name shorter than product
					// makes substring throw StringIndexOutOfBoundsException, which check does not
					// catch.
					if (licenseType2.equalsIgnoreCase("OZ-SERVER-FRAMEWORK-SPECIAL") == false){
						licenseType2 = license[1][i].substring(product.length());
					}
					oz.system2.LicenseInfo[] lics = LicenseInfo.getLicenses();
					for(int y=0;y < lics.length;y++){
						// Exact, case-sensitive match on the full product name, not on the suffix.
						if(lics[y].getProductName().equals(license[1][i])){							
							isWebService = "true".equalsIgnoreCase(lics[y].getItemValue("USE-WEBSERVICE"));
							isClearQuest = "true".equalsIgnoreCase(lics[y].getItemValue("USE-CLEARQUEST"));
							isServerBind = "true".equalsIgnoreCase(lics[y].getItemValue("USE-SERVERBIND"));
							isEform = "true".equalsIgnoreCase(lics[y].getItemValue("USE-EFORM"));
							
							// Only a true value touches these, so false leaves bit 0 and
							// isSubMonitor as an earlier entry set them.
							String isSubMonitorStr = lics[y].getItemValue("USE-SUBMONITOR");
							if (isSubMonitorStr != null && "true".equalsIgnoreCase(isSubMonitorStr)) {
								LicenseHandler.nMultiScreenLic |= 1; 
								LicenseHandler.isSubMonitor = true;
							}
							
							isDialogueFlow = "true".equalsIgnoreCase(lics[y].getItemValue("USE-DIALOGUEFLOW"));
							isHandWriting = "true".equalsIgnoreCase(lics[y].getItemValue("USE-HANDWRITING"));
							isBraille = "true".equalsIgnoreCase(lics[y].getItemValue("USE-BRAILLE"));
							isSeal = "true".equalsIgnoreCase(lics[y].getItemValue("USE-OZSEALCOMPARE"));
							isMultiScreenChat = "true".equalsIgnoreCase(lics[y].getItemValue("USE-MULTISCREEN-CHAT"));
							isMultiScreenVideo = "true".equalsIgnoreCase(lics[y].getItemValue("USE-MULTISCREEN-VIDEO"));
							
							String allowViewer = lics[y].getItemValue("ALLOW-VIEWER");
							// Tokens are split on commas, trimmed and lower-cased; names missing
							// from platformFlags are dropped, e.g. "ActiveX, Foo" adds only code
							// 1.
							if( allowViewer != null && !"".equals(allowViewer) ) {
								String[] allowViewerAry = StringUtil.split(allowViewer, ",");
								for( int z = 0; z < allowViewerAry.length; z++) {
									String tmpStr = allowViewerAry[z].trim().toLowerCase();
									if( platformFlags.containsKey(tmpStr) ) {
										Integer tmpInt = (Integer)platformFlags.get(tmpStr);
										allowViewerHash.put(tmpInt, tmpStr);
									}
								}
							}

							String allowDialogue = lics[y].getItemValue("ALLOW-DIALOGUEFLOW");
							if( allowDialogue != null && !"".equals(allowDialogue) ) {
								String[] allowDialogueAry = StringUtil.split(allowDialogue, ",");
								for( int z = 0; z < allowDialogueAry.length; z++) {
									String tmpStr = allowDialogueAry[z].trim().toLowerCase();
									if( platformFlags.containsKey(tmpStr) ) {
										Integer tmpInt = (Integer)platformFlags.get(tmpStr);
										allowDialogeFlowHash.put(tmpInt, tmpStr);
									}
								}
							}

							String allowHandWriting = lics[y].getItemValue("ALLOW-HANDWRITING");
							if( allowHandWriting != null && !"".equals(allowHandWriting) ) {
								String[] allowHandWritingAry = StringUtil.split(allowHandWriting, ",");
								for( int z = 0; z < allowHandWritingAry.length; z++) {
									String tmpStr = allowHandWritingAry[z].trim().toLowerCase();
									if( platformFlags.containsKey(tmpStr) ) {
										Integer tmpInt = (Integer)platformFlags.get(tmpStr);
										allowHandWritingHash.put(tmpInt, tmpStr);
									}
								}
							}

							// The special license keeps its full name in licenseType2, so
							// FOR-ALLOW picks the type here and the suffix chain after the loop
							// matches none of its cases, leaving this choice in place.
							if(licenseType2.equalsIgnoreCase("OZ-SERVER-FRAMEWORK-SPECIAL")){
								String forAllow = lics[y].getItemValue("FOR-ALLOW");
								if("REPORT".equalsIgnoreCase(forAllow)){
									ResourceManager.setLicenseType(1,"REPORT");
								}else if("APPLICATION".equalsIgnoreCase(forAllow)){
									ResourceManager.setLicenseType(2,"APPLICATION");
								}else{
									ResourceManager.setLicenseType(0,"");
								}
							}

							setMaxClient(lics[i]);
							
							// In daemon and bare stand-alone modes requestURI keeps its earlier
							// value.
							if(!isDaemon && !OZServer.isBareStandAlone){
								requestURI = lics[y].getItemValue("REQUEST-URI");
								if(requestURI != null) requestURI = requestURI.trim();
								if(requestURI != null && requestURI.equalsIgnoreCase("any")) requestURI = "";
							}
							
							paperBoxUser = StringUtil.parseInt(lics[y].getItemValue("OZPAPER-USERS"),0);
							paperOZRCount = StringUtil.parseInt(lics[y].getItemValue("OZPAPER-OZRCOUNT"),0);
							ozrLimitCount = StringUtil.parseInt(lics[y].getItemValue("OZR-LIMIT-COUNT"),0);
						}
					}
					// An empty suffix means the full name equals product, which gives all
					// products; any other suffix sets nothing here.
					if (licenseType2.equals("")){
						ResourceManager.setLicenseType(LICENSE_ALLPRODUCTS, licenseType2);
					}else if (licenseType2.equals("-REPORT")){
						ResourceManager.setLicenseType(LICENSE_REPORT, "REPORT");
					}else if (licenseType2.equals("-APPLICATION")){
						ResourceManager.setLicenseType(LICENSE_APPLICATION, "APPLICATION");
					}
				} else {
					// Failure texts are concatenated with no separator.
					explanation += license[0][i];
				}
			}
		}
		catch (LicenseException ex) {
			String all = ex.getAllInformation();
			cat.error(all);
			return all;	
		}

		// One success is enough: ok is never set back to false, so failure texts from other
		// entries are dropped.
		if (ok) return null;
		return explanation;
	}
	
    /**
     * Scheduler variant: adds no version properties and registers no LicenseInfo. A success sets
     * only the HTML5 manager and HTML form server flags and the request URI, with no daemon or
     * stand-alone check. Each failing entry is logged and printed and clears ok, so null is
     * returned only when the last entry succeeds.
     */
    public static final String checkScheduler(String id, String productVersion, String platformVersion, int licenseType, Map properties) {
        boolean ok = false;
        String explanation = "";
        try {

            LicenseChecker checker = new LicenseChecker();

            if (properties == null) properties = new Hashtable();
  
            String[][] license;
            license = checker.check(id, productVersion, platformVersion, properties);

            for (int i = 0; i < license[0].length; i++){

                if (license[0][i] == null) { //license success
                    String productName = license[1][i];
                    // Both flags are only ever set, never cleared, so they stay true after a later
                    // failed check.
                    if(productName.equals("OZHTML5MANAGER-SERVLET")||productName.equals("OZHTML5MANAGER-SERVLET-SPECIAL")) isHtml5Manager = true;
                    if(productName.equals("OZHTMLFORMSERVER-SERVLET")||productName.equals("OZHTMLFORMSERVER-SERVLET-SPECIAL")) isHtmlFormServer = true;

                    oz.system2.LicenseInfo[] lics = LicenseInfo.getLicenses();
                    for(int y=0;y<lics.length;y++){
                        if(lics[y].getProductName().equals(license[1][i])){
                            requestURI = lics[y].getItemValue("REQUEST-URI");
                            if(requestURI != null) requestURI = requestURI.trim();
                            if(requestURI != null && requestURI.equalsIgnoreCase("any")) requestURI = "";
                        }
                    }
                    ok = true;
                    System.out.println("License OK.");
                } else {
                    explanation += license[0][i];
                    
                    cat.error(license[0][i]);
                    System.out.println("License FAIL. "+license[0][i]);
                    ok = false;
                }
            }
        }
        catch (LicenseException ex) {
            String all = ex.getAllInformation();
            cat.error(all);
            return all;	
        }
        
          if (ok) return null;
          return explanation;
      }

	
	/**
	 * Reads MAX-CLIENT, a list of NAME:VALUE pairs separated by ';', into the shared clientInfo,
	 * turning limiting on. Names are compared with StringUtil.isSame, and a name matching none of
	 * the branches is skipped. Codes passed to addAllowedClient are the same values as in
	 * platformFlags.
	 */
	public static void setMaxClient(oz.system2.LicenseInfo oInfo){
		String allClient = oInfo.getItemValue("MAX-CLIENT");
		if( allClient != null && !"".equals(allClient) ) {
			clientInfo.setMaxClientLimited(true);
			String[] allClientAry = StringUtil.split(allClient, ";");
			for( int z = 0; z < allClientAry.length; z++) {
				String tmpStr = allClientAry[z];
				String[] tmpAry = StringUtil.split(tmpStr,":");
				// TOTAL ends the method at once, so pairs after it are ignored; e.g.
				// "TOTAL:50;IOS:3" sets total 50 and the four allowed clients but no iOS count.
				if(StringUtil.isSame(tmpAry[0], "TOTAL")){					
					try{
						clientInfo.setTotalMaxClient(Integer.parseInt(tmpAry[1]));
						clientInfo.addAllowedClient(1048576,"iOS");
						clientInfo.addAllowedClient(16777216,"Android");
						clientInfo.addAllowedClient(2097152,"WinRT");
						clientInfo.addAllowedClient(1, "ActiveX");
						return;
					}catch(NumberFormatException e){
						//STRING이 입력된 경우 UNLIMITED	EXCEPTION이 발생하면 모두 - 1으로 처리한다. 
						clientInfo.setTotalMaxClient(-1);
						clientInfo.addAllowedClient(1048576,"iOS");
						clientInfo.addAllowedClient(16777216,"Android");
						clientInfo.addAllowedClient(2097152,"WinRT");
						clientInfo.addAllowedClient(1, "ActiveX");
						return;
					}
				}else if(StringUtil.isSame(tmpAry[0], "MOBILE")){
					try{
						clientInfo.setMobileMaxClient(Integer.parseInt(tmpAry[1]));
						clientInfo.addAllowedClient(1048576,"iOS");
						clientInfo.addAllowedClient(16777216,"Android");
						clientInfo.addAllowedClient(2097152,"WinRT");								
					}catch(NumberFormatException e){
						clientInfo.setMobileMaxClient(-1);
						clientInfo.addAllowedClient(1048576,"iOS");
						clientInfo.addAllowedClient(16777216,"Android");
						clientInfo.addAllowedClient(2097152,"WinRT");								
					}	
				}else if(StringUtil.isSame(tmpAry[0], "PC")){						
					try{
						clientInfo.setPcMaxClient(Integer.parseInt(tmpAry[1]));
						clientInfo.addAllowedClient(1, "ActiveX");
						clientInfo.addAllowedClient(1048576,"iOS");
						clientInfo.addAllowedClient(16777216,"Android");
						clientInfo.addAllowedClient(2097152,"WinRT");
					}catch(NumberFormatException e){
						clientInfo.setPcMaxClient(-1);
						clientInfo.addAllowedClient(1, "ActiveX");
						clientInfo.addAllowedClient(1048576,"iOS");
						clientInfo.addAllowedClient(16777216,"Android");
						clientInfo.addAllowedClient(2097152,"WinRT");
					}
				}else if(StringUtil.isSame(tmpAry[0], "IOS")){
					// E.g. "IOS:3" sets 3 and allows code 1048576, "IOS:UNLIMITED" sets -1, and
					// "IOS:many" changes nothing.
					try{
						clientInfo.setIosMaxClient(Integer.parseInt(tmpAry[1]));
						clientInfo.addAllowedClient(1048576,"iOS");
					}catch(NumberFormatException e){
						//STRING이 입력된 경우 UNLIMITED Check해서 처리한다.
						if(tmpAry[1].equalsIgnoreCase("UNLIMITED")){
							clientInfo.addAllowedClient(1048576, "iOS");
							clientInfo.setIosMaxClient(-1);
						}
					}
				}else if(StringUtil.isSame(tmpAry[0], "ANDROID")){
					try{
						clientInfo.setAndroidMaxClient(Integer.parseInt(tmpAry[1]));
						clientInfo.addAllowedClient(16777216,"Android");
					}catch(NumberFormatException e){
						//STRING이 입력된 경우 UNLIMITED Check해서 처리한다.
						if(tmpAry[1].equalsIgnoreCase("UNLIMITED")){
							clientInfo.addAllowedClient(16777216,"Android");							
							clientInfo.setAndroidMaxClient(-1);
						}
					}
				}else if(StringUtil.isSame(tmpAry[0], "WINRT")){
					try{
						clientInfo.setWinRTMaxClient(Integer.parseInt(tmpAry[1]));
						clientInfo.addAllowedClient(2097152, "WinRT");
					}catch(NumberFormatException e){
						//STRING이 입력된 경우 UNLIMITED Check해서 처리한다.
						if(tmpAry[1].equalsIgnoreCase("UNLIMITED")){
							clientInfo.addAllowedClient(2097152,"WinRT");
							clientInfo.setWinRTMaxClient(-1);
						}
					}
				} else if(StringUtil.isSame(tmpAry[0], "ACTIVEX")) {
					try{
						clientInfo.setActiveXMaxClient(Integer.parseInt(tmpAry[1]));
						clientInfo.addAllowedClient(1, "ActiveX");
						clientInfo.addAllowedClient(1048576,"iOS");
						clientInfo.addAllowedClient(16777216,"Android");
						clientInfo.addAllowedClient(2097152,"WinRT");
					}catch(NumberFormatException e){
						//STRING이 입력된 경우 UNLIMITED Check해서 처리한다.
						if(tmpAry[1].equalsIgnoreCase("UNLIMITED")){
							clientInfo.setActiveXMaxClient(-1);
							clientInfo.addAllowedClient(1, "ActiveX");
							clientInfo.addAllowedClient(1048576,"iOS");
							clientInfo.addAllowedClient(16777216,"Android");
							clientInfo.addAllowedClient(2097152,"WinRT");
						}						
					}
				}
			}
		}else {
			// A missing or empty MAX-CLIENT turns limiting off without resetting counts or allowed
			// clients from earlier calls.
			clientInfo.setMaxClientLimited(false);
		}
		

		
	}	

	/**
	 * Follows the same path as check, with three differences. It neither registers LicenseInfo nor
	 * sets isDaemon. It skips isClearQuest and isSubMonitor, setting only bit 0 of
	 * nMultiScreenLic. Any exception returns its message instead of propagating.
	 */
	public static final String checkEx(String id, String productVersion, String platformVersion, int licenseType, Map properties) {
		boolean ok = false;
		String explanation = "";

		String product = productVersion;


		try {
			LicenseChecker checker = new LicenseChecker();

			if (properties == null) properties = new Hashtable();

			properties.put("MAJOR_VERSION", OZServer.MAJOR_VERSION);
			properties.put("MINOR_VERSION", OZServer.MINOR_VERSION);
			properties.put("VERSION", OZServer.VERSION);
			properties.put("OZLOG", cat);

			String[][] license = null;
			try {
				license = checker.check(id, product, platformVersion, properties);
			} catch (Throwable th) {
				// The checker call alone catches Throwable, so Errors from it are returned as text
				// too.
				return th.getMessage();
			}

			for (int i = 0; i < license[0].length; i++) {

				if (license[0][i] == null) { //license success
					ok = true;

					String licenseType2 = license[1][i];
					if (licenseType2.equalsIgnoreCase("OZ-SERVER-FRAMEWORK-SPECIAL") == false){
						// Here a name shorter than product throws inside the try and comes back as
						// the exception's message.
						licenseType2 = license[1][i].substring(product.length());
					}
					oz.system2.LicenseInfo[] lics = LicenseInfo.getLicenses();
					for(int y=0;y<lics.length;y++){
						if(lics[y].getProductName().equals(license[1][i])){
							isWebService = "true".equalsIgnoreCase(lics[y].getItemValue("USE-WEBSERVICE"));
							isServerBind = "true".equalsIgnoreCase(lics[y].getItemValue("USE-SERVERBIND"));
							isEform = "true".equalsIgnoreCase(lics[y].getItemValue("USE-EFORM"));
							
							String isSubMonitorStr = lics[y].getItemValue("USE-SUBMONITOR");
							if (isSubMonitorStr != null && "true".equalsIgnoreCase(isSubMonitorStr)) {
								LicenseHandler.nMultiScreenLic |= 1; 
							}
							
							isDialogueFlow = "true".equalsIgnoreCase(lics[y].getItemValue("USE-DIALOGUEFLOW"));
							isHandWriting = "true".equalsIgnoreCase(lics[y].getItemValue("USE-HANDWRITING"));
							isBraille = "true".equalsIgnoreCase(lics[y].getItemValue("USE-BRAILLE"));
							isSeal = "true".equalsIgnoreCase(lics[y].getItemValue("USE-OZSEALCOMPARE"));
							isMultiScreenChat = "true".equalsIgnoreCase(lics[y].getItemValue("USE-MULTISCREEN-CHAT"));
							isMultiScreenVideo = "true".equalsIgnoreCase(lics[y].getItemValue("USE-MULTISCREEN-VIDEO"));
							
							String allowViewer = lics[y].getItemValue("ALLOW-VIEWER");
							if( allowViewer != null && !"".equals(allowViewer) ) {
								String[] allowViewerAry = StringUtil.split(allowViewer, ",");
								for( int z = 0; z < allowViewerAry.length; z++) {
									String tmpStr = allowViewerAry[z].trim().toLowerCase();
									if( platformFlags.containsKey(tmpStr) ) {
										Integer tmpInt = (Integer)platformFlags.get(tmpStr);
										allowViewerHash.put(tmpInt, tmpStr);
									}
								}
							}

							String allowDialogue = lics[y].getItemValue("ALLOW-DIALOGUEFLOW");
							if( allowDialogue != null && !"".equals(allowDialogue) ) {
								String[] allowDialogueAry = StringUtil.split(allowDialogue, ",");
								for( int z = 0; z < allowDialogueAry.length; z++) {
									String tmpStr = allowDialogueAry[z].trim().toLowerCase();
									if( platformFlags.containsKey(tmpStr) ) {
										Integer tmpInt = (Integer)platformFlags.get(tmpStr);
										allowDialogeFlowHash.put(tmpInt, tmpStr);
									}
								}
							}

							String allowHandWriting = lics[y].getItemValue("ALLOW-HANDWRITING");
							if( allowHandWriting != null && !"".equals(allowHandWriting) ) {
								String[] allowHandWritingAry = StringUtil.split(allowHandWriting, ",");
								for( int z = 0; z < allowHandWritingAry.length; z++) {
									String tmpStr = allowHandWritingAry[z].trim().toLowerCase();
									if( platformFlags.containsKey(tmpStr) ) {
										Integer tmpInt = (Integer)platformFlags.get(tmpStr);
										allowHandWritingHash.put(tmpInt, tmpStr);
									}
								}
							}

							if(licenseType2.equalsIgnoreCase("OZ-SERVER-FRAMEWORK-SPECIAL")){
								String forAllow = lics[y].getItemValue("FOR-ALLOW");
								if("REPORT".equalsIgnoreCase(forAllow)){
									ResourceManager.setLicenseType(1,"REPORT");
								}else if("APPLICATION".equalsIgnoreCase(forAllow)){
									ResourceManager.setLicenseType(2,"APPLICATION");
								}else{
									ResourceManager.setLicenseType(0,"");
								}
							}

							setMaxClient(lics[i]);
							
							if (!isDaemon && !OZServer.isBareStandAlone) {
								requestURI = lics[y].getItemValue("REQUEST-URI");
								if(requestURI != null) requestURI = requestURI.trim();
								if(requestURI != null && requestURI.equalsIgnoreCase("any")) requestURI = "";
							}
							
							paperBoxUser = StringUtil.parseInt(lics[y].getItemValue("OZPAPER-USERS"),0);
							paperOZRCount = StringUtil.parseInt(lics[y].getItemValue("OZPAPER-OZRCOUNT"),0);
							ozrLimitCount = StringUtil.parseInt(lics[y].getItemValue("OZR-LIMIT-COUNT"),0);
						}
					}
					if (licenseType2.equals("")){
						ResourceManager.setLicenseType(LICENSE_ALLPRODUCTS, licenseType2);
					}else if (licenseType2.equals("-REPORT")){
						ResourceManager.setLicenseType(LICENSE_REPORT, "REPORT");
					}else if (licenseType2.equals("-APPLICATION")){
						ResourceManager.setLicenseType(LICENSE_APPLICATION, "APPLICATION");
					}
				} else {
					explanation += license[0][i];
				}
			}
		}
		catch (Exception ex) {
			return ex.getMessage();
		}

		if (ok) return null;
		return explanation;
	}
	
	/**
	 * These counts hold the last matching entry's values, and stay 0 until a check has run.
	 */
	public static int getPaperBoxUser() {
		return paperBoxUser;
	}
	
	public static int getPaperOZRCount() {
		return paperOZRCount;
	}

	public static int getOZRLimitCount() {
		return ozrLimitCount;
	}
	
    /**
     * Delegates to ClientInfo.initMaxClient with argument 1 on the shared instance.
     */
    public static void initMaxClient(){
    	clientInfo.initMaxClient(1);
    }
}
