/*
 * Integer and byte constants for data-module options (client and server storage modes, fetch
 * algorithms, post operations, create/bind options and a 0x10-based code series), plus two lookup
 * methods mapping the seven storage and fetch names to their values and back.
 */
package oz.dm;

public final class DMConst {
	
	public static final int DM_INVALID      = -1;
	
	public static final int DM_CLIENT_USE_NORMAL = 1;
	public static final int DM_CLIENT_USE_MEMORY = 2;
	public static final int DM_CLIENT_USE_FILE = 3;
	
	/**
	 * Ordered so that a fetch constant minus DM_FETCH_CONST_BASE is its index: DM_BATCH_FETCH
	 * gives 17 - 16 = 1, which holds "DM_BATCH_FETCH".
	 */
	public static final String[] fetch_type_name = new String[] { 
		"DM_CONCURRENT_FETCH",
		"DM_BATCH_FETCH"
	};

	public static final int DM_FETCH_CONST_BASE = 16;

	public static final int DM_CONCURRENT_FETCH  = 16;	// for Concurrent fetch algorithm
	public static final int DM_BATCH_FETCH  = 17;		// for Batch fetch algorithm	


	public static final int DM_SERVER_USE_MEMORY  = 32;
	public static final int DM_SERVER_USE_FILE  = 33; 
		
	// POST_OPERATION
	public static final int REAL_TIME_SET_LIST   = 16;
	
	/**
	 * These post-operation values, 16 and 17, equal DM_CONCURRENT_FETCH and DM_BATCH_FETCH, so a
	 * bare int cannot tell the two groups apart.
	 */
	public static final int BATCH_SET_LIST    = 17;
	
	// create and bind option
	public static final int REPORT = 1;
	public static final int APPLICATION = 2;
	public static final int ALL = 3;
	public static final int NOT_DEFINED = 0;
	
	
	/**
	 * Codes count up from 0x10: DBS is 16, IAR 18, DBC 21 and EXCPT 26.
	 */
	public static final byte RTP_BASE = 0x10;
	public static final byte DBS = RTP_BASE;
	public static final byte SBS = RTP_BASE + 1;
	public static final byte IAR = RTP_BASE + 2;		
	public static final byte ALR = RTP_BASE + 3;
	public static final byte SBC = RTP_BASE + 4;
	public static final byte DBC = RTP_BASE + 5;
	public static final byte EXCPT = RTP_BASE + 10;
	
	public static final int RT_FACTOR = 0x10;
		
	/**
	 * Exact, case-sensitive match on seven names; anything else, including "DM_INVALID" and the
	 * post-operation names, throws.
	 */
	public static final int StringToConst (String constStr) throws Exception {		
		if (constStr.equals("DM_CLIENT_USE_MEMORY"))
			return DM_CLIENT_USE_MEMORY;
		else if (constStr.equals("DM_CLIENT_USE_FILE"))
			return DM_CLIENT_USE_FILE;
		else if (constStr.equals("DM_CLIENT_USE_NORMAL"))
			return DM_CLIENT_USE_NORMAL;
		else if (constStr.equals("DM_SERVER_USE_MEMORY"))
			return DM_SERVER_USE_MEMORY;
		else if (constStr.equals("DM_SERVER_USE_FILE"))
			return DM_SERVER_USE_FILE;
		else if (constStr.equals("DM_CONCURRENT_FETCH"))
			return DM_CONCURRENT_FETCH;
		else if (constStr.equals("DM_BATCH_FETCH"))
			return DM_BATCH_FETCH;
		else 
			throw new Exception ("Error: unknwon DM const string: '" + constStr + "'");
	}

	/**
	 * Inverse of StringToConst; 16 and 17 always come back as the fetch names, even when the
	 * caller meant a post operation.
	 */
	public static final String ConstToString (int constInt) throws Exception {
		if (constInt == DM_CLIENT_USE_MEMORY)
			return "DM_CLIENT_USE_MEMORY";
		else if (constInt == DM_CLIENT_USE_FILE)
			return "DM_CLIENT_USE_FILE";
		else if (constInt == DM_CLIENT_USE_NORMAL)
			return "DM_CLIENT_USE_NORMAL";
		else if (constInt == DM_SERVER_USE_MEMORY)
			return "DM_SERVER_USE_MEMORY";
		else if (constInt == DM_SERVER_USE_FILE)
			return "DM_SERVER_USE_FILE";
		else if (constInt == DM_CONCURRENT_FETCH)
			return "DM_CONCURRENT_FETCH";
		else if (constInt == DM_BATCH_FETCH)
			return "DM_BATCH_FETCH";
		else
			throw new Exception ("Error: unknwon DM const: " + constInt);
	}
}
