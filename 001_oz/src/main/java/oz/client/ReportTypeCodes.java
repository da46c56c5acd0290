/*
 * Translates report element type names into integer type codes and caches each answer. getCode is
 * the entry point: it upper-cases the name, returns the cached code if there is one, and otherwise
 * runs the comparison chain in mapNameToCode and stores the result, including -1 for unknown
 * names. Several names share a code, so a code cannot be mapped back to a unique name. Code 1
 * covers HOTSPRING and OZREPORT, and 2 covers DBINFO, the OZ-prefixed database names and plain
 * ones such as ORACLE and ODBC. Code 201 covers OZQUERY and SQLDATASOURCE, and 202 covers
 * OZPARAMETERSET and PARAMETERSOURCE.
 */
package oz.client;

import app.core.StringMap;

/**
 * Holds only static members, so all callers share one name-to-code table and one cache.
 */
public class ReportTypeCodes {

	/**
	 * 将报表类型字符串映射为编程的Code int
	 * @param typeName String
	 * @return int
	 */
	private static int mapNameToCode(String typeName) {
		// Comparisons are exact and case-sensitive, and the first matching branch wins. The chain
		// therefore expects the upper-cased input that getCode supplies; a mixed-case name passed
		// here directly falls through to -1, and a null name throws NullPointerException on the
		// first equals call. A new branch placed after an existing branch with the same name would
		// never run, so each added name must be checked against the whole chain. A single call can
		// test well over a hundred names before it matches or fails, and the cache in getCode
		// keeps that scan from repeating.
		if (typeName.equals("HOTSPRING"))
			return 1;
		else if (typeName.equals("VERSION"))
			return 0;
		else if (typeName.equals("ONESHAPE"))
			return 390;
		else if (typeName.equals("OZBAND"))
			return 3;
		else if (typeName.equals("OZFORMPARAMS"))
			return 904;
		else if (typeName.equals("OZFORMPARAM"))
			return 905;
		else if (typeName.equals("OZRESOURCES"))
			return 941;
		else if (typeName.equals("OZRESOURCE"))
			return 942;
		else if (typeName.equals("OZFORMCALCULATEDPARAM"))
			return 906; //表单参数中的计算项
		else if (typeName.equals("OZDATASERVICE"))
			return 914; //数据服务定义
		else if (typeName.equals("OZEXTENDEDDATA"))
			return 223; //扩展定义
		else if (typeName.equals("OZODILIST"))
			return 907;
		else if (typeName.equals("OZODIITEM"))
			return 908;
		else if (typeName.equals("OZFORMSET"))
			return 909;
		else if (typeName.equals("OZFXITEM"))
			return 912;
		else if (typeName.equals("OZCSVITEM"))
			return 915;
		else if (typeName.equals("OZXMLITEM"))
			return 917;
		else if (typeName.equals("OZJSONITEM"))
			return 918;
		else if (typeName.equals("OZFXSET"))
			return 913;
		else if (typeName.equals("FORMCALCULATEFIELD"))
			return 910; //Calcuate Filed in Form
		else if (typeName.equals("OZBACKBAND"))
			return 33;
		else if (typeName.equals("OZFOREBAND"))
			return 36;
		else if (typeName.equals("OZVIRTUALBAND"))
			return 34;
		else if (typeName.equals("OZDATABAND"))
			return 4;
		else if (typeName.equals("OZSUBREPORTBAND"))
			return 35;
		else if (typeName.equals("DATAFIELD"))
			return 205;
		else if (typeName.equals("CSVDATAFIELD"))
			return 222;
		else if (typeName.equals("XMLDATAFIELD"))
			return 228;
		else if (typeName.equals("JSONDATAFIELD"))
			return 229;
		else if (typeName.equals("PARAMFIELD"))
			return 206;
		else if (typeName.equals("OZDATAMODULE"))
			return 211;
		else if (typeName.equals("IGNORENULLDATA"))
			return 900;
		else if (typeName.equals("OZREPORT"))
			return 1;
		else if (typeName.equals("OZFONTDESC"))
			return 901;
		else if (typeName.equals("OZFONTFAMILY"))
			return 902;
		else if (typeName.equals("DBINFO"))
			return 2;
		else if (typeName.equals("OZQUERY"))
			return 201;
		else if (typeName.equals("OZSIDEBAND"))
			return 5;
		else if (typeName.equals("OZLINE"))
			return 301;
		else if (typeName.equals("OZRECT"))
			return 302;
		else if (typeName.equals("OZCIRCLE"))
			return 303;
		else if (typeName.equals("OZTABLELABEL"))
			return 810;
		else if (typeName.equals("OZCROSSTAB"))
			return 401;
		else if (typeName.equals("OZCROSSTAB2"))
			return 406;
		else if (typeName.equals("OZCTMAINTITLESHAPE"))
			return 405;
		else if (typeName.equals("OZCTTITLESHAPE"))
			return 402;
		else if (typeName.equals("OZCTVALUESHAPE"))
			return 403;
		else if (typeName.equals("OZCTVALUETITLESHAPE"))
			return 404;
		else if (typeName.equals("OZGROUPVALUESHAPE"))
			return 407;
		else if (typeName.equals("OZCTPIVOTS"))
			return 411;
		else if (typeName.equals("OZCTGROUPPIVOT"))
			return 421;
		else if (typeName.equals("OZCTVALUEPIVOTS"))
			return 412;
		else if (typeName.equals("OZCTVALUEPIVOT"))
			return 423;
		else if (typeName.equals("OZCTSUMMARYPIVOT"))
			return 422;
		else if (typeName.equals("CHARTLABEL"))
			return 750;
		else if (typeName.equals("OZCHART"))
			return 501;
		else if (typeName.equals("OZGROUP"))
			return 511;
		else if (typeName.equals("OZGROUP2"))
			return 515;
		else if (typeName.equals("OZTABLE"))
			return 514;
		else if (typeName.equals("OZGROUPLABEL2"))
			return 314;
		else if (typeName.equals("OZGROUPTEXT"))
			return 513;
		else if (typeName.equals("OZEXPANDER"))
			return 701;
		else if (typeName.equals("OZDATAEXPANDER"))
			return 702;
		else if (typeName.equals("OZGROUP3"))
			return 601;
		else if (typeName.equals("GROUPBASIS"))
			return 602;
		else if (typeName.equals("GBODY"))
			return 603;
		else if (typeName.equals("GHEADER"))
			return 604;
		else if (typeName.equals("GFOOTER"))
			return 605;
		else if (typeName.equals("GPHEADER"))
			return 606;
		else if (typeName.equals("GPFOOTER"))
			return 607;
		else if (typeName.equals("OZNOTE"))
			return 316;
		else if (typeName.equals("OZARROW"))
			return 320;
		else if (typeName.equals("OZREGION"))
			return 705;
		else if (typeName.equals("REPORTINFO"))
			return 101;
		else if (typeName.equals("OZPARAMETERSET"))
			return 202;
		else if (typeName.equals("OZPARAMETERSTORE"))
			return 212;
		else if (typeName.equals("DEFAULTLABEL"))
			return 104;
		else if (typeName.equals("BASICLABEL"))
			return 105;
		else if (typeName.equals("OZORACLE"))
			return 2;
		else if (typeName.equals("OZSYBASE"))
			return 2;
		else if (typeName.equals("OZINFORMIX"))
			return 2;
		else if (typeName.equals("OZODBC"))
			return 2;
		else if (typeName.equals("OZMS-SQL"))
			return 2;
		else if (typeName.equals("OZUNI-SQL"))
			return 2;
		else if (typeName.equals("OZUSER-DEFINED"))
			return 2;
		else if (typeName.equals("OZDATALABEL"))
			return 306;
		else if (typeName.equals("OZIMAGE"))
			return 312;
		else if (typeName.equals("OZFORMATLABEL"))
			return 305;
		else if (typeName.equals("OZGROUPLABEL"))
			return 512;
		else if (typeName.equals("OZEXPLABEL"))
			return 313;
		else if (typeName.equals("OZBARCODE"))
			return 309;
		else if (typeName.equals("OZBARCODE2"))
			return 315;
		else if (typeName.equals("OZDBURLIMAGE"))
			return 308;
		else if (typeName.equals("OZLABEL"))
			return 304;
		else if (typeName.equals("OZIMAGEDATALABEL"))
			return 307;
		else if (typeName.equals("OZPARAMLABEL"))
			return 310;
		else if (typeName.equals("OZSYSTEMLABEL"))
			return 311;
		else if (typeName.equals("OZTABLESTATIC"))
			return 820;
		else if (typeName.equals("OZTTLABEL"))
			return 520;
		else if (typeName.equals("OZICBUTTON"))
			return 531;
		else if (typeName.equals("OZICTOGGLEBUTTON"))
			return 543;
		else if (typeName.equals("OZICRADIOBUTTON"))
			return 532;
		else if (typeName.equals("OZICRADIOBUTTONGROUP"))
			return 540;
		else if (typeName.equals("OZICRADIOBUTTONGROUPROOT"))
			return 542;
		else if (typeName.equals("OZICSIGNPADGROUP"))
			return 546;
		else if (typeName.equals("OZICSIGNPADGROUPROOT"))
			return 547;
		else if (typeName.equals("OZICNUMBERTEXTFILTER"))
			return 552;
		else if (typeName.equals("OZICSTRINGTEXTFILTER"))
			return 553;
		else if (typeName.equals("OZICBARCODESCANFILTER"))
			return 554;
		else if (typeName.equals("OZICNFCSCANFILTER"))
			return 558;
		else if (typeName.equals("OZICIMAGEFILTER"))
			return 555;
		else if (typeName.equals("OZICIDSCANFILTER"))
			return 556;
		else if (typeName.equals("OZICSEALSCANFILTER"))
			return 557;
		else if (typeName.equals("OZICCHECKBOX"))
			return 533;
		else if (typeName.equals("OZICTEXTBOX"))
			return 534;
		else if (typeName.equals("OZICLISTBOX"))
			return 535;
		else if (typeName.equals("OZICSIGNPAD"))
			return 536;
		else if (typeName.equals("OZICVOICERECORDER"))
			return 537;
		else if (typeName.equals("OZICATTACHMENTBUTTON"))
			return 545;
		else if (typeName.equals("OZICDATETIMEPICKER"))
			return 538;
		else if (typeName.equals("OZICNUMERICUPDOWN"))
			return 539;
		else if (typeName.equals("OZICIMAGEPICKER"))
			return 541;
		else if (typeName.equals("OZICVIDEOPLAYER"))
			return 544;
		else if (typeName.equals("OZTABLEBUTTON"))
			return 561;
		else if (typeName.equals("OZTABLERADIOBUTTON"))
			return 562;
		else if (typeName.equals("OZTABLECHECKBOX"))
			return 563;
		else if (typeName.equals("OZTABLETEXTBOX"))
			return 564;
		else if (typeName.equals("OZTABLELISTBOX"))
			return 565;
		else if (typeName.equals("OZTABLESIGNPAD"))
			return 566;
		else if (typeName.equals("OZTABLEVOICERECORDER"))
			return 567;
		else if (typeName.equals("OZTABLEATTACHMENTBUTTON"))
			return 574;
		else if (typeName.equals("OZTABLEDATETIMEPICKER"))
			return 568;
		else if (typeName.equals("OZTABLENUMERICUPDOWN"))
			return 569;
		else if (typeName.equals("OZTABLEIMAGEPICKER"))
			return 571;
		else if (typeName.equals("OZTABLEVIDEOPLAYER"))
			return 573;
		else if (typeName.equals("OZTABLETOGGLEBUTTON"))
			return 572;


		else if (typeName.equals("CALCULATEFIELD"))
			return 209;
		else if (typeName.equals("OZUDSTORE"))
			return 207;
		else if (typeName.equals("OZUDSET"))
			return 208;
		else if (typeName.equals("OZSHADOWDATAGROUP"))
			return 210;
		else if (typeName.equals("OZSHADOWDATASET"))
			return 213;
		else if (typeName.equals("OZHTTPSTORE"))
			return 214;
		else if (typeName.equals("OZFILESTORE"))
			return 215;
		else if (typeName.equals("OZXMLSET"))
			return 216;
		else if (typeName.equals("OZCSVSET"))
			return 217;
		else if (typeName.equals("OZJSONSET"))
			return 227;
		else if (typeName.equals("OZSDMSET"))
			return 218;
		else if (typeName.equals("OZPIVOTINGSET"))
			return 219;
		else if (typeName.equals("OZHTTPSTATEMENT"))
			return 220;
		else if (typeName.equals("OZFILESTATEMENT"))
			return 221;
		else if (typeName.equals("OZGANTT"))
			return 801;
		else if (typeName.equals("OZGTBAR"))
			return 802;
		else if (typeName.equals("OZGANTTLABEL"))
			return 803;

		else if (typeName.equals("OZGTBARTITLE"))
			return 804;
		else if (typeName.equals("GTPLANLABEL"))
			return 805;
		else if (typeName.equals("GTRESULTLABEL"))
			return 806;


		else if (typeName.equals("SQLDATASOURCE"))
			return 201;
		else if (typeName.equals("URLDATASOURCE"))
			return 203;
		else if (typeName.equals("TXTDATASOURCE"))
			return 204;
		else if (typeName.equals("ORACLE"))
			return 2;
		else if (typeName.equals("SYBASE"))
			return 2;
		else if (typeName.equals("INFORMIX"))
			return 2;
		else if (typeName.equals("ODBC"))
			return 2;
		else if (typeName.equals("TD"))
			return 252;
		else if (typeName.equals("TR"))
			return 253;
		else if (typeName.equals("STARTSQLSTRING"))
			return 102;
		else if (typeName.equals("ENDSQLSTRING"))
			return 103;
		else if (typeName.equals("PARAMETERSOURCE"))
			return 202;

		else if (typeName.equals("OZGRIDINFO"))
			return 911;

		else if (typeName.equals("EVENT"))
			return 920;

		else if (typeName.equals("OZFORMIDINFO"))
			return 919;

		else if (typeName.equals("OZFORMID"))
			return 921;


		else if (typeName.equals("OZPARAMETERTOOLBARCOMBOBOX"))
			return 930;


		else if (typeName.equals("OZPARAMETERTOOLBARTEXTBOX"))
			return 931;


		else if (typeName.equals("OZPARAMETERTOOLBARS"))
			return 932;


		else if (typeName.equals("OZGROUPBAND"))
			return 933;


		else if (typeName.equals("OZGROUPHEADERBAND"))
			return 934;


		else if (typeName.equals("OZGROUPFOOTERBAND"))
			return 935;


		else if (typeName.equals("OZEXTENDEDDATA"))
			return 223; //扩展定义


		else if (typeName.equals("OZJOINSET"))
			return 224; //关系数据合并定义


		else if (typeName.equals("JOINDATAFIELD"))
			return 225; //关系数据合并定义


		else if (typeName.equals("JOINKEY"))
			return 226; //关系数据合并定义


		else if (typeName.equals("OZPDFDOCUMENT"))
			return 936; //PDF文件


		else if (typeName.equals("OZPDFPAGE"))
			return 937; //PDF文件


		else if (typeName.equals("DFCOMPONENTROOT"))
			return 1000;


		else if (typeName.equals("DFCOMPONENT"))
			return 1001;


		else if (typeName.equals("DFSTATEMENT"))
			return 1002;


		else if (typeName.equals("DFGROUP"))
			return 1005;


		else if (typeName.equals("DFWELCOMESTATEMENT"))
			return 1003;


		else if (typeName.equals("DFTHANKYOUSTATEMENT"))
			return 1004;


		// Every code returned above is zero or greater, so -1 is the only negative result, and
		// callers can treat any negative code as an unknown type name.
		return -1;
	}

	/**
	 * Keyed by upper-cased type name, with the integer codes stored by getCode as values. Every
	 * read and write happens inside the synchronized static getCode, so lookups and inserts from
	 * different threads are serialized on the class lock.
	 */
	private final static StringMap cache = new StringMap();

	/**
	 * A null param throws NullPointerException from toUpperCase before the cache is touched. For
	 * example, getCode("ozLine") upper-cases to OZLINE, misses the cache on the first call, gets
	 * 301 from the chain and stores it; a later getCode("OZline") normalizes to the same key and
	 * returns 301 from the cache without scanning again.
	 */
	public static synchronized int getCode(String param) {
		// Upper-casing makes the lookup case-insensitive and gives the cache a single key per name
		// however callers spell its case, which the case-sensitive chain needs.
		param = param.toUpperCase();
		// Unknown names are cached too, as -1, so a repeated unknown name also skips the chain;
		// for example, a second getCode("foo") returns -1 directly from the FOO entry.
		if (cache.containsKey(param)) {
			// The cast depends on getCode being the only code here that stores into the cache, and
			// it always stores the int code it got from the chain.
			Integer k = (Integer) cache.get(param);
			return k.intValue();
		} else {
			// A miss costs one full or partial scan of the chain, and the result is stored below
			// under the upper-cased key, so the scan runs at most once for each distinct name.
			int code = mapNameToCode(param);
			cache.put(param, code);
			return code;
		}
	}

}
