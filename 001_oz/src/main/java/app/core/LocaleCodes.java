/*
 * Maps Locale values to numeric LCIDs through a fixed table built at class load, and LCIDs to
 * Windows code pages through a second table. lcidOf looks a locale up by equality and returns 0
 * when the locale is absent. codePageOf chains through lcidOf and falls back to 1252. lcidTable
 * holds the reverse direction, with one locale per LCID.
 */
package app.core;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LocaleCodes {

	static StringMap localeToLcid = new StringMap();
	static IntObjectMap lcidTable;

	static {
		// primary explicit mapping
		localeToLcid.put(Locale.GERMAN, 1031);
		localeToLcid.put(new Locale("el","GR"), 1032);
		localeToLcid.put(Locale.ENGLISH, 1033);
		// Hex and decimal entries mix: 0x0409 is 1033, the same LCID as Locale.ENGLISH and en_MT,
		// so lcidTable keeps only one of these three locales.
		localeToLcid.put(new Locale("en","US"),	0x0409);
		localeToLcid.put(new Locale("en","MT"), 1033);
		localeToLcid.put(new Locale("fi"), 1035);
		localeToLcid.put(Locale.FRENCH, 1036);
		localeToLcid.put(Locale.JAPAN,	1041);
		localeToLcid.put(new Locale("ja","JP","JP"), 1041);
		localeToLcid.put(Locale.KOREA,	1042);
		localeToLcid.put(new Locale("pt"), 1046);
		localeToLcid.put(Locale.CHINA, 2052);
		localeToLcid.put(Locale.TRADITIONAL_CHINESE,	0x404);
		localeToLcid.put(new Locale("ar","AE"), 14337);
		localeToLcid.put(new Locale("ar","EG"), 0xc01);
		localeToLcid.put(new Locale("de","CH"), 2055);	
		localeToLcid.put(new Locale("en","UK"), 2057);
		// 0x0809 is 2057, the value also given to en_UK.
		localeToLcid.put(new Locale("en","GB"), 0x0809);
		localeToLcid.put(new Locale("fr","BE"), 2060);
		localeToLcid.put(new Locale("pt","BR"), 1046);
		localeToLcid.put(new Locale("zh","HK"), 3076);
		localeToLcid.put(new Locale("de","AT"), 3079);
		localeToLcid.put(new Locale("en","AU"), 3081);
		localeToLcid.put(new Locale("fr","CA"), 3084);
		localeToLcid.put(new Locale("de","LU"), 4103);
		localeToLcid.put(new Locale("en","CA"), 4105);
		localeToLcid.put(new Locale("fr","CH"), 4108);
		localeToLcid.put(new Locale("de","LI"), 5127);
		localeToLcid.put(new Locale("en","NZ"), 5129);
		localeToLcid.put(new Locale("fr","LU"), 5132);
		localeToLcid.put(new Locale("en","IE"), 6153);
		localeToLcid.put(new Locale("es","PE"), 10250);
		localeToLcid.put(new Locale("es","MX"), 2058);
		localeToLcid.put(new Locale("es","US"), 21514);
		// Portugal LCID, distinct from the pt_BR entry.
		localeToLcid.put(new Locale("pt","PT"), 2070);

		// the first locale found for an LCID is kept as its primary locale
		lcidTable = new IntObjectMap();
		// Which locale comes first depends on the iteration order of the StringMap entry set.
		for (Map.Entry entry : (Set<Map.Entry>) localeToLcid.entrySet()) {   
			if(!lcidTable.containsKey(((Integer) entry.getValue()).intValue()))
				lcidTable.put(((Integer) entry.getValue()).intValue(), entry.getKey());
		}
	}

	public static int lcidOf(Locale x) {
		if(localeToLcid.containsKey(x)) 
			return	((Integer)localeToLcid.get(x)).intValue();
		else
			return 0;
	}

	public static int codePageOf(Locale x) {
		int lcid = lcidOf(x);
		// An unknown locale arrives here with LCID 0, which is not in the table, so it gets 1252;
		// Locale.JAPAN goes from 1041 to 932.
		if (codePages.containsKey(lcid))
			return codePages.get(lcid);
		else
			return 1252;
	}

	static IntHashMap codePages;
	static {
		codePages = new IntHashMap();
		codePages.put(1033	,1252);
		codePages.put(2057	,1252);
		codePages.put(3081	,1252);
		codePages.put(4105	,1252);
		codePages.put(5129	,1252);
		codePages.put(6153	,1252);
		codePages.put(14337	,1256);
		// 3073 is 0xc01, the LCID given to ar_EG above.
		codePages.put(3073	,1256);
		codePages.put(1041	,932);
		codePages.put(1042	,949);
		codePages.put(2052	,936);
		// 1028 is 0x404, the LCID of Locale.TRADITIONAL_CHINESE.
		codePages.put(1028	,950);			
	}

}
