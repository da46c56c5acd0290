/*
 * Holds one database alias's connection pool and vendor settings, and turns repository operations
 * on ID-keyed tables into SQL text for that database. The constructor must run to completion
 * first. It resolves the pool, reads the product name and version to set the DBMS flags, loads the
 * vendor entry, splits the vendor date expression into token arrays and picks the query log, and
 * later helpers depend on each of these. Most helpers take a Statement from the caller, build SQL
 * by concatenation with getTableName adding the owner prefix, and go through executeUpdate or
 * executeQuery, which log the text and wrap failures in OZRepositoryException. Permission helpers
 * compare five mask columns against per-column thresholds and OR-merge them. Tree helpers work on
 * id, p_id, full_path and the org flag, which separates an original row (1) from a copy (0).
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.db.IVendorHandler;
import com.ralreto.log4oz.BuiltinLogFactory;
import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import oz.OZThreadLocal;
import oz.framework.db.ConnectionPool;
import oz.framework.db.OZConnection;
import oz.framework.db.Vendor;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.impl.OZUserInfoImpl;
import oz.server.ResourceManager;
import oz.util.OZServerSystem;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.util.StreamCloser;
import oz.framework.errorcode.OZErrorCode;

public class OZRDBUtil {
    /**
     * Static, yet assigned in every constructor call, so all instances log through the logger
     * passed to the most recently constructed one.
     */
    protected static OZLog cat = null;
    /**
     * debug, warn and error use this instead of cat whenever the thread-local value from
     * OZThreadLocal is non-empty.
     */
    protected static OZLog forceDebug = null;
    
    static {
    	// The logger name is the log version, the FORCEDEBUG marker and the adapter name joined
    	// without separators.
    	forceDebug = OZLogManager.getLogger(
                OZSERVERFRAMEWORKVER.getLogVer()
                   + OZThreadLocal.FORCEDEBUG
                   + "OZRDBRepositoryAdapter");
    }
    
    protected final OZLog query_cat; //한번 생성된후 변경되지 않음. 이객체는 더이상 새로 생성되지않음..
    /**
     * DBMS의 종류마다 다르게 처리해줘야 할 일이 있는 경우, 아래와 같이 이 개체를 쓰면 편하다.
     * <ul>
     * <li>schema정의(convFieldType) </li>
     * <li> 날짜타입 변환(toDateType)</li>
     * <li> like 쿼리 생성(convertLikeQuery)</li>
     * <li> 파라미터 문자열 생성(makeParamString) - Oracle에서 ID가 너무 많은 경우에 처리한다.</li>
     * </ul>
     */
    public OZRDBUtil(OZLog cat, String dbAlias, String tblprefix) throws OZRepositoryException {
        // Writing the static field here also replaces the logger for every existing instance.
        this.cat = cat;

        this.dbAlias = dbAlias;
        this.ownerName = tblprefix;

        // A null pool means no pool is registered under the alias. Throwing here keeps
        // connectionPool non-null for the rest of the object's life, although getConn and freeConn
        // still test it.
        connectionPool = ResourceManager.getInstance().getPoolManager().getConnectionPoolByAlias(dbAlias);
        if (connectionPool == null) {
           //DB가 안 착용된 상황...
           throw new OZRepositoryException(
           "fail to get DB connection in Repository: No matched alias name [" + dbAlias + "]");
        }

        // DB 제품명과 버전으로 DBMS 종류를 구분한다.
        OZConnection conn = null;
        // Detection is best effort: any exception, including a failed connection, is swallowed and
        // leaves every DBMS flag false, and finally hands the connection back.
        try {
            conn = connectionPool.getConnection();
            String productName = conn.getConnection().getMetaData().getDatabaseProductName();
            // Product names are compared whole and case-insensitively, so a name with any extra
            // text matches none of the flags.
            if (oracleProductName.equalsIgnoreCase(productName))
                isOracle = true;
            else if (mssqlProductName.equalsIgnoreCase(productName)) {

                isMssql = true;

                String productVersion = conn.getConnection().getMetaData().getDatabaseProductVersion();
                // These are prefix tests: "8.0" sets isMssql2000, "9.0" and "10.0" both set
                // isMssql2005, and any version string without one of these prefixes sets
                // isMssql2012.
                if ( productVersion.startsWith("8.0")) {
                    isMssql2000 = true;
                }
                else if ( productVersion.startsWith("9.0")) {
                    isMssql2005 = true;
                }
                else if ( productVersion.startsWith("10.0")) {
                    isMssql2005 = true;
                }
                else {
                    isMssql2012 = true;
                }

            }
            else if (mysqlProductName.equalsIgnoreCase(productName))
                isMysql = true;
            else if (mariaDbProductName.equalsIgnoreCase(productName))
                isMariaDB = true;

        }
        catch(Exception ex) {}
        finally {
            // freeConn commits before returning the connection to the pool.
            if (conn != null) freeConn(conn);
        }

        // The builtin alias is matched by exact name and bypasses the vendor name stored on the
        // pool.
        if (dbAlias.equals("@builtin_hssql")) {
            vendorName = "HSSQL";
        }
        else {
            vendorName = connectionPool.getVendorName();
        }

        //vendor 정보를 읽어서 준다.
        try {
            // Vendor entries are looked up by the upper-cased name, and any Throwable from the
            // lookup becomes OZRepositoryException with the same message.
            vendor = ResourceManager.getInstance().getOZDBConfigManager().getVendor(vendorName.toUpperCase());
        } catch (Throwable e) {
            throw new OZRepositoryException(e.getMessage());
        }
        if (vendor == null) {
            throw new OZRepositoryException(
                    "DB vendor is null [" + vendorName + "], your dbconfig.xml file setting please.");
        }

        // This call must follow the vendor and vendorName assignments because the date pattern
        // comes from them; the token arrays it fills are what toDateType reads.
        prepareDateValuePattern();

        // builtin 로깅을 사용하는 경우 전용 쿼리 로그를 사용한다.
        if ( OZLogManager.isBuiltinLogging() )
            query_cat = BuiltinLogFactory.getQueryLog();
        else {
            try {
                // If the category cannot be obtained the constructor fails, since query_cat is
                // final and has no other assignment path.
                this.query_cat = (OZLog) OZServerSystem.getCategory("query_mirror");
            }
            catch (Throwable ex) {
                throw new OZRepositoryException(ex.getMessage());
            }
        }
    }

    /**
     * Releases the query log taken in the constructor; query_cat cannot be reassigned afterwards.
     */
    public void releaseQueryLog() {
        query_cat.release();
    }
    
	private String dbAlias = "";

	private String vendorName = "";

	/**
	 * Owner prefix used by getTableName; empty means table names go into SQL unprefixed.
	 */
	private String ownerName = "";
	
	private Vendor vendor;
	
	/**
	 * makeConcatStmt or makeBitAndStmt creates this on first use, and both then reuse it.
	 */
	private IVendorHandler vendorHandler; 
	
	private ConnectionPool connectionPool = null;
	
	/**
	 * Only the constructor's product-name check sets the DBMS flags, and at most one of isOracle,
	 * isMssql, isMysql and isMariaDB ends up true; makeParamString reads isOracle.
	 */
	public boolean isOracle = false;

	private String oracleProductName = "Oracle";

	public boolean isMssql2000 = false;

	public boolean isMssql2005 = false;

    public boolean isMssql2012 = false;

	/**
	 * When isMssql is true, exactly one of the three version flags is true as well.
	 */
	public boolean isMssql = false;
	
	public boolean isMysql = false;

	public boolean isMariaDB = false;
	
	private String mssqlProductName = "Microsoft SQL Server";
	
	private String mysqlProductName = "MySQL";

	private String mariaDbProductName = "MariaDB";


    /**
     * Returns null only if connectionPool is null. A connection obtained here should be returned
     * through freeConn, which commits it.
     */
    public final OZConnection getConn() throws SQLException {
	    OZConnection conn = null;
	    try
	    {
	    	if (connectionPool != null)
	    		conn = connectionPool.getConnection();
	    }
	    catch (SQLException e)
	    {
	        	cat.error(e.getMessage());
	        	throw e;
	    }
		return conn;
	}

	/**
	 * A null conn is ignored.
	 */
	public final void freeConn(OZConnection conn)
	{
	    if (connectionPool != null)
	    {
	        if (conn != null){
	            try {
	                // The commit runs before release so work done on the connection is not left
	                // pending when it goes back to the pool.
	                conn.getConnection().commit();
	            } catch (SQLException e) {
                    cat.error("[ " +  e.getMessage() + " ]", e);
	            }finally{
	                // Runs in finally, so the connection is released even when the commit fails
	                // and has only been logged.
	                connectionPool.freeConnection(conn);
	            }
	        }
	    }
	}

    
    /**
     * Joins Integer elements from last to first with ", ", e.g. [3, 5, 7] gives "7, 5, 3". A
     * non-Integer element throws ClassCastException, and an empty vector gives an empty string.
     */
    public String makeParamString(Vector list) {
        String s = "";
        int i = 0;
        // i is declared outside the loop so the check below can tell whether element 0 is still
        // pending. With an empty vector i starts at -1 and nothing is added.
        for (i = list.size() - 1; i > 0; i--){
            s+=((Integer)(list.elementAt(i))).toString() + ", ";
        }
        if (i==0)
        	s+=((Integer)(list.elementAt(i))).toString();
        
        return s;
    }
    
    /**
     * These wrap both forms of the predicate built by makeParamString(Vector, String).
     */
    private String openParen = "("; 
    private String closeParen = ")";
    
    /**
     * Builds a parenthesised IN predicate on column from Integer IDs, reversed like the overload
     * above. For example, [4, 9] on "id" gives "(id IN ( 9, 4) )". An empty vector gives "(id IN (
     * ) )", and several permission helpers return before calling this when their vectors are
     * empty.
     */
    public String makeParamString(Vector list, String column) {
        String s = "";
        int i = list.size() - 1;
        // Oracle caps a single-column IN list at 1000 expressions but not a list of tuples, so
        // above 955 IDs each ID becomes a pair matched against (1,column). [4, 9] in this form
        // would read "( (1,id) IN ( (1,9) , (1,4)  ) )".
        if (isOracle && list.size() > 955) {
            
            for (; i > 0; i--){
                s+="(1,"+((Integer)(list.elementAt(i))).toString() + ") , ";
            }
            if (i==0)
                s+="(1,"+((Integer)(list.elementAt(i))).toString() + ") ";
            
            
            s = openParen + " (1," + column + ") IN ( " + s + " ) " + closeParen;
        }
        else {
            for (; i > 0; i--){
                s+=((Integer)(list.elementAt(i))).toString() + ", ";
            }
            if (i==0)
                s+=((Integer)(list.elementAt(i))).toString();
            
            s = openParen + column + " IN ( " + s + ") " + closeParen;
        }
    
        
        return s;
    }

    /**
     * Only writes each element to query_cat, and only for the builtin HSSQL alias; nothing is
     * executed here.
     */
    public void executeBuiltinQuerySetting(Vector sqllist){
        if ("@builtin_hssql".equals(dbAlias)) {
            for (int i=0;i<sqllist.size();i++){
                query_cat.info(sqllist.elementAt(i));
            }
        }
    }

    /**
     * Runs one DDL or DML statement on the caller's Statement and returns its update count. The
     * text is logged before execution, so a failing statement still reaches the debug log. It is
     * mirrored to query_cat only after success on the builtin alias. Any exception, not only
     * SQLException, becomes OZRepositoryException carrying the query text.
     */
    public int executeUpdate(Statement stmt, String query) throws OZRepositoryException
    {
        int n = -1;
        try
        {
            debug(query);
            n = stmt.executeUpdate(query);

            if("@builtin_hssql".equals(dbAlias)) {
            	query_cat.info(query);
            }
        }
        catch(Exception e)
        {
            final String msg = "fail to execute query: " + query + " ";
            error(msg, e);
            throw new OZRepositoryException(msg + e.getMessage());
        }
        return n;
    }
    
    /**
     * Same steps and same result as executeUpdate.
     */
    public int executeQueryUpdate(Statement stmt, String query) throws OZRepositoryException
    {
        int n = -1;
        try
        {
            debug(query);
            n = stmt.executeUpdate(query);

            if("@builtin_hssql".equals(dbAlias)) {
            	query_cat.info(query);
            }
        }
        catch(Exception e)
        {
            final String msg = "fail to execute query: " + query + " ";
            error(msg, e);
            throw new OZRepositoryException(msg + e.getMessage());
        }
        return n;
    }

    /**
     * Returns the open ResultSet, which the caller owns and must close; most callers here close it
     * in finally or right after reading.
     */
    public ResultSet executeQuery(Statement stmt, String query) throws OZRepositoryException
    {
        ResultSet rs = null;
        try
        {
            debug(query);
            rs = stmt.executeQuery(query);
            // A null result counts as failure. The exception thrown here is caught by the handler
            // below and rethrown with the failure prefix added a second time.
            if(rs == null)
                throw new OZRepositoryException(
                          "fail to execute query: " +
                          "ResultSet is null: " + query);
        }
        catch(Exception e)
        {
            final String msg = "fail to execute query: " + query + " ";
            error(msg, e);
            if(rs != null)
                try
                {
                    rs.close();
                }
                catch(Exception ce)
                {
                    error("fail to close ResultSet:", ce);
                }
            throw new OZRepositoryException(msg + e.getMessage());
        }

        return rs;
    }

    /**
     * Reads column 1 of every row as an int; under JDBC getInt, SQL NULL comes back as 0. The
     * result set is closed before returning, and the failure message names a permission check
     * whatever the query was. Logging goes straight to cat, so the forced-debug routing of debug()
     * does not apply.
     */
    public Vector executeQueryIntArray(Statement stmt, String query) throws OZRepositoryException
    {
        Vector vec = new Vector();
        ResultSet rs = null;
        try
        {
            if(cat.isDebugEnabled())
                cat.debug(query);
            rs = stmt.executeQuery(query);
            while(rs.next())
                vec.add(new Integer(rs.getInt(1)));

            rs.close();
            rs = null;

            return vec;
        }
        catch(Exception e)
        {
            if(rs != null)
                try
                {
                    rs.close();
                    rs = null;
                }
                catch(Exception ef)
                {
                    cat.error("fail to close ResultSet:", ef);
                    rs = null;
                }
            final String msg = "fail to execute permission check query:";
            cat.error(msg, e);
            throw new OZRepositoryException(msg + e.getMessage());
        }
    }

    /**
     * String counterpart of executeQueryIntArray; an SQL NULL in column 1 is added as a null
     * element.
     */
    public Vector executeQueryStrArray(Statement stmt, String query)
            throws OZRepositoryException {
        Vector vec = new Vector();
        ResultSet rs = null;
        try {
            if (cat.isDebugEnabled()) {
                cat.debug(query);
            }
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                vec.add(rs.getString(1));
            }

            rs.close();
            rs = null;

            return vec;
        } catch (Exception e) {
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (Exception ef) {
                    cat.error("fail to close ResultSet:", ef);
                    rs = null;
                }
            }
            final String msg = "fail to execute permission check query:";
            cat.error(msg, e);
            throw new OZRepositoryException(msg + e.getMessage());
        }
    }

	/*
	 * 테이블명 앞에 owner를 붙여서 만들어준다.
	 */
    
    String dot = ".";
    /**
     * Prefixes table with ownerName and a dot. Without an owner the input is returned untouched,
     * even if null or empty; with an owner, an empty table gives "".
     */
    public String getTableName(String table) {
    	if ( StringUtil.isEmpty(ownerName)) {
    		//owner 명이 없느니까....
    		return table;
    	}
    	
    	if ( StringUtil.isEmpty(table) ) 
    		return "";
    	
    	/*
    	 * table 문자열이  "oz_item, oz_item_attr"과 같이 입력 된다면...
    	 */
    	
    	int idx = table.indexOf(",");
    	// Only the first comma is split, so two names are handled. Owner "S" with "oz_item,
    	// oz_item_attr" gives "S.oz_item, S.oz_item_attr", and a third name would get no prefix.
    	if ( idx > -1 ) {
    		String one = table.substring(0, idx+1);
    		String two = table.substring(idx+1);
    		// When the comma comes first, as in ", oz_x", the blank left part is kept as "," and
    		// the result is ", S.oz_x"; getPermObjectsWithPerm relies on that form for its
    		// appended table.
    		return (table.substring(0, idx).trim().length() > 0 ? ownerName + dot + one.trim() : one) + " " + ownerName + dot + two.trim();
    	}
    	
    	return ownerName + dot + table;
    }

	/**
	 * Returns candidate free IDs for tbl: every gap between existing IDs, each gap listed from its
	 * top value down, followed by the largest ID plus one. For example, IDs 1, 2, 5, 6 give 4, 3,
	 * 7.
	 */
	public Vector getAvailableID(Statement stmt, String tbl) throws OZRepositoryException
	{
        //--- get id ---------------------------------------------------------------------
		String sql = "SELECT DISTINCT id FROM " + getTableName(tbl) + " ORDER BY id";

        Vector dbIDList = executeQueryIntArray(stmt, sql);
        Vector avaialbleIDList = new Vector();

        // An empty table gets a fixed seed: 1048576 for oz_item, 0 for oz_category, and any other
        // table name is rejected.
        if(dbIDList.size() == 0) {
        	///아직 레퍼지토리 생성 이전이기 때문에 DB가 비어있다.....
        	if ( tbl.equals("oz_item")) {
        		avaialbleIDList.addElement(new Integer(1048576));
        	}
        	else if ( tbl.equals("oz_category")) {
        		avaialbleIDList.addElement(new Integer(0));
        	}
        	else {
        		throw new OZRepositoryException("internal error #2049: getAvailableID: " + tbl);
        	}
            return avaialbleIDList;
        }

        // Because of ORDER BY, element 0 is the smallest ID. Only it is dropped when negative; any
        // further negative IDs stay and take part in the gap search.
        if(((Integer)dbIDList.elementAt(0)).intValue() < 0)
            dbIDList.removeElementAt(0);

        Object tmp = null;
        int cn = -1;


        int j = 1;
        // Each neighbouring pair (j-1, j) whose difference d exceeds 1 adds the d-1 values between
        // them, largest first.
        for(; j < dbIDList.size(); j++)
        {
            tmp =dbIDList.elementAt(j-1);
            cn = ((Integer)dbIDList.elementAt(j)).intValue();
            if (cn - ((Integer)tmp).intValue()>1)
            	for(int i = cn - ((Integer)tmp).intValue() -1; i >=1; i-- )
            		avaialbleIDList.addElement(new Integer(((Integer)tmp).intValue()+i));
        }
        // After the loop j equals the list size, so stepping back one points at the largest ID.
        j--;
        tmp =dbIDList.elementAt(j);
        avaialbleIDList.addElement(new Integer(((Integer)tmp).intValue() + 1));

        return avaialbleIDList;
	}

    /**
     * Opens its own pooled connection rather than using a caller Statement, and returns it in
     * finally. It lists the names (JDBC column 3, TABLE_NAME) of tables, views, synonyms and
     * similar objects with no catalog or schema filter. Names are unqualified and keep the case
     * the database reports; checkAndCreateTable compares them case-insensitively.
     */
    public Vector getTables() throws OZRepositoryException, SQLException {
        ResultSet rs = null;
        OZConnection con = null;
        Vector tables = new Vector();

        try {
            con = getConn();

            // Returns null rather than an empty vector when the pooled object has no JDBC
            // connection; finally still releases it.
            if(con.getConnection() == null)
                return null;


            rs = con.getConnection().getMetaData().getTables(
                null, null, null,
                new String[]{"TABLE",
                        "VIEW",
                        "SYSTEM TABLE",
                        "GLOBAL TEMPORARY",
                        "LOCAL TEMPORARY",
                        "ALIAS",
                        "SYNONYM"});
            while (rs.next()) {
            	String tableName = rs.getString(3);
            	
                tables.addElement( tableName) ;
            }
        } catch (SQLException e) {
            // Rolls back before rethrowing; freeConn in finally then commits the emptied
            // transaction and releases the connection.
            con.getConnection().rollback();
            throw e;
        } catch (NullPointerException e) {
            throw e;
        } finally {
            StreamCloser.close(rs);
            rs = null;

            freeConn(con);
        }
        return tables;
    }


    /*
     * DB별 날짜 표현식을 미리 분석해 두고, 날짜를 SQL에 넣을 수 있는 문자열로 만들어 준다.
     * 표현식 안의 @YYYY, @MM, @DD, @hh, @mm, @ss 는 각각 년, 월, 일, 시, 분, 초로 치환된다.
     */

    String[] datePatternTokens = null; // 날짜패턴을 구분자와 날짜형식으로 쪼개서 datePatternTokens와 datePatternTypes에 넣겠다..
    int[] datePatternTypes = null;
    /**
     * Mode values for convertLikeQuery; any other value is treated like LIKE_PREFIX.
     */
    public static final int LIKE_PREFIX = 0;
    public static final int LIKE_POSTFIX = 1;
    public static final int LIKE_ALL = 2;

    /**
     * Turns the date expression into parallel arrays. Type 1 entries keep literal text in
     * datePatternTokens; types 2 to 7 mark where year, month, day, hour, minute and second go. The
     * default expression yields 13 entries: "TO_DATE('", year, "/", month, "/", day, " ", hour,
     * ":", minute, ":", second, and the trailing "', 'YYYY/MM/DD hh24:mi:ss')". The YYYY in that
     * trailing text has no @ and so stays literal.
     */
    public void prepareDateValuePattern() throws OZRepositoryException {
        Object value = null;

        String datePattern = null;
        // The HSSQL expression is fixed and ignores the vendor entry.
        if(vendorName.equals("HSSQL"))
            datePattern = "'@YYYY-@MM-@DD @hh:@mm:@ss'";
        else {
            // A missing or empty DATE_EXPRESSION falls back to the TO_DATE form below.
            datePattern = vendor.getAddInfo("DATE_EXPRESSION");

            if(datePattern == null || "".equals((datePattern)))
                datePattern = "TO_DATE('@YYYY/@MM/@DD @hh:@mm:@ss', 'YYYY/MM/DD hh24:mi:ss')";
        }


        // 토큰 종류: 1 구분 문자열, 2 년, 3 월, 4 일, 5 시, 6 분, 7 초
        int delimiterCount = 0;

        int max = 100; // should be enough. (정상적인 경우 delimiterCount must be 6) 충분함.
        int lastPos = 0;
        int pos = 0;

        String[] delimiterTokens = new String[max];
        int[] delimiterTypes = new int[max];

        // Each @ closes the pending literal, which is empty between two adjacent markers, and
        // takes two slots. At most 49 markers therefore fit in the 100-slot buffers before the
        // too-many-tokens exception.
        while(pos < datePattern.length())
            if(datePattern.startsWith("@", pos)) {

                delimiterTokens[delimiterCount] = datePattern.substring(lastPos, pos);
                delimiterTypes[delimiterCount] = 1;
                pos++;
                delimiterCount++;
                if((delimiterCount) >= max)
                    throw new OZRepositoryException("fail to parse date expression. to many tokens");

                // Matching is case-sensitive and ordered, so @MM is month and @mm is minute. Any
                // other text after @ stops parsing with an exception giving the position.
                if(datePattern.startsWith("YYYY", pos)) {
                    delimiterTypes[delimiterCount] = 2;
                    pos += 4;
                } else if(datePattern.startsWith("MM", pos)) {
                    delimiterTypes[delimiterCount] = 3;
                    pos += 2;
                } else if(datePattern.startsWith("DD", pos)) {
                    delimiterTypes[delimiterCount] = 4;
                    pos += 2;
                } else if(datePattern.startsWith("hh", pos)) {
                    delimiterTypes[delimiterCount] = 5;
                    pos += 2;
                } else if(datePattern.startsWith("mm", pos)) {
                    delimiterTypes[delimiterCount] = 6;
                    pos += 2;
                } else if(datePattern.startsWith("ss", pos)) {
                    delimiterTypes[delimiterCount] = 7;
                    pos += 2;
                } else
                    throw new OZRepositoryException("fail to parse date expression at " + pos + " in '" + datePattern + "'");
                // A value entry leaves its token slot null; toDateType reads only the type for it.
                delimiterCount++;
                if((delimiterCount) >= max)
                    throw new OZRepositoryException("fail to parse date expression. to many tokens");

                // lastPos moves past the marker so the next literal starts right after it.
                lastPos = pos;
            } else
                pos++;

            // 나중에 단어의 끝이(datePattern.length()까지를 추가한다.)
        delimiterTokens[delimiterCount] = datePattern.substring(lastPos, pos);
        // The text after the last marker becomes the final literal entry; if there is no marker,
        // this is the whole expression.
        delimiterTypes[delimiterCount] = 1;

        // 아래는 처리하는 쪽에서 사용된다.. 빠른 처리를 위해 미리 준비되는 정보들..
        datePatternTokens = new String[delimiterCount + 1];
        // The arrays are trimmed to the delimiterCount + 1 entries actually used.
        datePatternTypes = new int[delimiterCount + 1];
        for(int i = 0; i <= delimiterCount; i++) {
            datePatternTokens[i] = delimiterTokens[i];
            datePatternTypes[i] = delimiterTypes[i];
        }
    }

    /**
     * Fills the prepared pattern with the date's fields, read through the deprecated Date getters,
     * which use the JVM default time zone. Month is 0-based, so getMonth() 2 becomes "03", and
     * hour 9 becomes "09". With the default pattern the result is a complete TO_DATE(...)
     * expression ready to be concatenated into SQL.
     */
    public String toDateType(Date date) {
        String year = Integer.toString(date.getYear() + 1900);
        String month = date.getMonth() + 1 >= 10 ? "" + (date.getMonth() + 1) : "0" + (date.getMonth() + 1);
        String day = date.getDate() >= 10 ? "" + date.getDate() : "0" + date.getDate();
        String hour = date.getHours() >= 10 ? "" + date.getHours() : "0" + date.getHours();
        String min = date.getMinutes() >= 10 ? "" + date.getMinutes() : "0" + date.getMinutes();
        String sec = date.getSeconds() >= 10 ? "" + date.getSeconds() : "0" + date.getSeconds();

        // Entries are emitted in pattern order, and a marker that appears twice is filled twice.
        String temp = "";

        // 이 자리에 들어올 VALUE값을 형식에 맞춰 실제 날짜 데이터에 맞춰 넣어준다...
        for(int i = 0; i < datePatternTokens.length; i++)
            switch(datePatternTypes[i]) {
                case 1:
                    temp += datePatternTokens[i];
                    break;
                case 2:
                    temp += year;
                    break;
                case 3:
                    temp += month;
                    break;
                case 4:
                    temp += day;
                    break;
                case 5:
                    temp += hour;
                    break;
                case 6:
                    temp += min;
                    break;
                case 7:
                    temp += sec;
                    break;
            }
        return temp;
    }


    /**
     * Same substitution, but the hour, minute and second strings are inserted exactly as given,
     * with no padding or checks.
     */
    public String toDateType(Date date, String hour, String min, String sec) {
        String year = Integer.toString(date.getYear() + 1900);
        String month = date.getMonth() + 1 >= 10 ? "" + (date.getMonth() + 1) : "0" + (date.getMonth() + 1);
        String day = date.getDate() >= 10 ? "" + date.getDate() : "0" + date.getDate();

        String temp = "";

        // 이 자리에 들어올 VALUE값을 형식에 맞춰 실제 날짜 데이터에 맞춰 넣어준다...
        for(int i = 0; i < datePatternTokens.length; i++)
            switch(datePatternTypes[i]) {
                case 1:
                    temp += datePatternTokens[i];
                    break;
                case 2:
                    temp += year;
                    break;
                case 3:
                    temp += month;
                    break;
                case 4:
                    temp += day;
                    break;
                case 5:
                    temp += hour;
                    break;
                case 6:
                    temp += min;
                    break;
                case 7:
                    temp += sec;
                    break;
            }
        return temp;
    }

    
    /**
     * DB 별로 문자열을 합치는 문자가 다를 경우... (일단 스트링을 받아서 처리하는 것을 가정...)
     */
    public String makeConcatStmt(String[] params) {
		
    	// The handler class named by the vendor entry is instantiated once and cached. If it fails
    	// to load, the general handler is tried; if that fails too, the field stays null and the
    	// call below throws NullPointerException.
    	if ( vendorHandler == null ) {
    		// This local holds the class name and shadows the field, hence this.vendorHandler in
    		// the assignments.
    		String vendorHandler = vendor.getHandlerClass();
    		
    		try {
    			this.vendorHandler = (IVendorHandler) Class.forName(vendorHandler).newInstance();	
    		}
    		catch ( Exception e) {
    			
    			try {
    				this.vendorHandler = (IVendorHandler) Class.forName("com.ralreto.db.OZGeneralHandler").newInstance();
    			}
    			catch ( Exception ex) {
    				
    			}
    		}
    	}
    	
    	return vendorHandler.makeConcatStatement(params);
    }

    
    /**
     * DB 별로 bit 연산하는 문법이 다를 경우... (일단 and만 처리)
     */
    public String makeBitAndStmt(String param1, String param2) {
    	// Same lazy handler setup as makeConcatStmt; whichever method runs first creates the
    	// handler that both then share.
    	if ( vendorHandler == null ) {
    		String vendorHandler = vendor.getHandlerClass();
    		try {
    			this.vendorHandler = (IVendorHandler) Class.forName(vendorHandler).newInstance();	
    		}
    		catch ( Exception e) {
    			try {
    				this.vendorHandler = (IVendorHandler) Class.forName("com.ralreto.db.OZGeneralHandler").newInstance();
    			}
    			catch ( Exception ex) {
    				
    			}
    		}
    	}
    	
    	return vendorHandler.makeBitAndStatement(param1, param2);
    }

	/**
	 *	해당 vendor 타입별로 미리 지정된 필드 타입으로 변환해서 전달을 해준다.
	 */
	
    public String convFieldType(String fieldType) {
    	// For HSSQL, a DATE field becomes DATETIME, matched case-insensitively, before the vendor
    	// map is consulted.
    	if ( vendorName.equals("HSSQL")) {
    		// HSSQL 일때는 DATE 대신에 DATETIME을 사용한다.
    		if ( fieldType.equalsIgnoreCase("DATE")) 
    			return "DATETIME";
    	}
    	
    	String convType = vendor.getFieldTypeConv(fieldType);
    	
    	if (convType == null || "".equals(convType)) {
    		return fieldType;
    	}
        return convType;
    }


    /**
     * vendor 설정(LIKE_QUERY, LIKE_DELEMETER)에 맞추어 like 조건절을 만든다.
     * mode는 LIKE_PREFIX, LIKE_POSTFIX, LIKE_ALL 중 하나이다.
     */
	public String convertLikeQuery(String str, int mode) {
		// Builds "<keyword> '<pattern>'", taking keyword and wildcard from the vendor's LIKE_QUERY
		// and LIKE_DELEMETER entries, with defaults like and %. str is inserted as given, so any
		// single quote in it must already be doubled, e.g. by makeQueryString or escapeString. For
		// example, "abc" with LIKE_POSTFIX gives "like 'abc%'", and with LIKE_ALL gives "like
		// '%abc%'".
		String likeKeyword = "like";
		String delimter = "%";
		
		String kwd = vendor.getAddInfo("LIKE_QUERY");
		if ( kwd != null && ! "".equals(kwd) ) {
			likeKeyword = kwd;
		}
		
		kwd = vendor.getAddInfo("LIKE_DELEMETER");
		if ( kwd != null && ! "".equals(kwd) ) {
			delimter = kwd;
		}
		
		StringBuffer buffer = new StringBuffer();
		
	    // like 'value word%' like 'word word%'
		buffer.append(likeKeyword);
		buffer.append(" ");
		buffer.append("'");
		
		// LIKE_PREFIX puts the wildcard before str, so it matches values that end with str.
		switch ( mode ) {
			case LIKE_PREFIX: buffer.append(delimter).append(str); break;
			case LIKE_POSTFIX: buffer.append(str).append(delimter); break;
			case LIKE_ALL: buffer.append(delimter).append(str).append(delimter); break;
			default: buffer.append(delimter).append(str); break;
		}

		buffer.append("'");
		
		return buffer.toString();
	}


    /**
     * org = 1 인 원본 행을 복사하여, filter에 지정된 컬럼만 filter의 값으로 바꾼 새 행을 추가한다.
     *
     * @param action - {TABLE, FIELD, TYPE, FIELD, TYPE ....}
     * @param filter - {FIELD, VALUE, FIELD, VALUE ....}
     */
    public int addModifiedRow(Statement stmt, String[] action, String[] filter, String where) throws OZRepositoryException
    {
        // Builds INSERT INTO t (cols) SELECT exprs FROM t WHERE org = 1 <where>, copying original
        // rows with chosen columns replaced by literals. Only the field names in action are used.
        // Filter values are spliced in raw, so strings must arrive quoted. For example, action {t,
        // id, X, u_id, X}, filter {u_id, 7} and where " AND id = 5" give "INSERT INTO t (id, u_id)
        // SELECT id, 7 u_id    FROM t WHERE org = 1  AND id = 5".
        String filtersql  = "";
        String identifier = "";
        for(int i = 1; i < action.length; i+=2) {
            String key = action[i];
            String val = action[i+1];
            // Filter pairs are scanned from the end, so with duplicate fields the last pair wins;
            // field names match case-insensitively.
            int j = filter.length - 2;
            for(; j >= 0; j-=2)
                if(key.equalsIgnoreCase(filter[j])) {
                    // The value is selected with the field name as its alias, so it fills that
                    // column of the inserted row.
                    filtersql += (filter[j+1] + " " + filter[j]);
                    identifier += (filter[j]);
                    break;
                }
            // j drops below 0 only when no filter field matched, and the column is then copied
            // from the original row.
            if(j < 0) { // not found the filter FOR identifier
                filtersql += key;
                identifier += key;
            }
            if(i < action.length - 2) { // not the last one
                filtersql += ", ";
                identifier += ", ";
            }
        }
        // Returns the number of rows inserted; addObjectAdmin accepts only exactly 1.
        String sql = "INSERT INTO " + getTableName(action[0]) + " (" + identifier + ")" +
            "  SELECT " + filtersql + "    FROM " + getTableName(action[0]) + " WHERE org = 1 " + where;
        return executeUpdate(stmt, sql);
    }

    /**
     * Issues CREATE TABLE with input[0] unprefixed and each column type mapped by convFieldType,
     * then adds fixed indexes for the known repository tables. Each statement runs separately
     * through executeUpdate, so a failing index leaves the table and any earlier indexes in place.
     */
    public void createTable(Statement stmt, String[] input) throws OZRepositoryException
    {
        String query = "create table " + input[0]; // "CREATE [EXTERNAL TEXT] TABLE.. "을 주의하자...
        int i = 1;
        for(query = query + "("; i < input.length; i += 2) {
            // 컬럼 타입은 vendor에 맞는 타입으로 치환을 해준다.

            String column = input[i];
            String vendorType = input[i + 1];

            query = query + column + " " + convFieldType(vendorType);

            if(i + 2 < input.length) //not last column
                query = query + ", ";
        }
        query = query + ")";
        executeUpdate(stmt, query);

        //인덱스 생성
        //oz_item
        if(input[0].equals("oz_item") || input[0].equals("oz_category")  || input[0].equals("oz_user") || input[0].equals("oz_group") ){
            // Index names use the first 7 characters, e.g. oz_category gives oz_cate_idx_id,
            // oz_cate_idx_p_id and oz_cate_idx_fpath.
            String mark = input[0].substring(0, 7);
            query = "CREATE INDEX " + mark + "_idx_id ON " + input[0] + "  (id)";
            executeUpdate(stmt, query);
            query = "CREATE INDEX " + mark + "_idx_p_id ON " + input[0] + "  (p_id)";
            executeUpdate(stmt, query);
            query = "CREATE INDEX " + mark + "_idx_fpath ON " + input[0] + "  (full_path)";
            executeUpdate(stmt, query);
        }

        // oz_user is not in this list, so it gets no u_id index.
        if(input[0].equals("oz_item") || input[0].equals("oz_category") || input[0].equals("oz_group")){
            String mark = input[0].substring(0, 7);
            query = "CREATE INDEX " + mark + "_u_id ON " + input[0] + "  (u_id)";
            executeUpdate(stmt, query);
        }

        if(input[0].startsWith("oz_perm")){
            // Permission tables are matched by prefix and named by their first 12 characters; a
            // name starting with oz_perm but shorter than 12 characters throws
            // StringIndexOutOfBoundsException.
            String mark = input[0].substring(0, 12);
            query = "CREATE INDEX " + mark + "_eid ON " + input[0] + "  (executer_id)";
            executeUpdate(stmt, query);
            query = "CREATE INDEX " + mark + "_oid ON " + input[0] + "  (object_id)";
            executeUpdate(stmt, query);
        }

        //oz_category, oz_group
        if(input[0].equals("oz_category")||input[0].equals("oz_group")){
            String mark = input[0].substring(0, 7);
            query = "CREATE INDEX " + mark + "_lft ON " + input[0] + "  (lft)";
            executeUpdate(stmt, query);
            query = "CREATE INDEX " + mark + "_rgt ON " + input[0] + "  (rgt)";
            executeUpdate(stmt, query);
        }
        //oz_user_history
        if(input[0].equals("oz_user_history")){
            // Here 15 characters is the whole name oz_user_history.
            String mark = input[0].substring(0, 15);
            query = "CREATE INDEX " + mark + "_cdate ON " + input[0] + "  (create_date)";
            executeUpdate(stmt, query);
            query = "CREATE INDEX " + mark + "_uid ON " + input[0] + "  (user_id)";
            executeUpdate(stmt, query);
            query = "CREATE INDEX " + mark + "_task ON " + input[0] + "  (task_category)";
            executeUpdate(stmt, query);
        }
    }

    /**
     * @param input = {TABLE, FIELD, TYPE, FIELD, TYPE ....}
     * @return 테이블이 없거나 컬럼이 다르면 true, 일치하면 false
     */
    public boolean checkAndCreateTable(Statement stmt, String[] input, Vector tblList, boolean dropSchema) throws OZRepositoryException
    {
        // Returns true when the table is missing or its columns differ, and false when they match.
        // The table is looked up case-insensitively in tblList. With dropSchema false nothing is
        // created or dropped, and only the answer is returned. With it true, a missing table is
        // created, and a mismatched one is dropped and recreated, losing its rows.
        int tbl_idx = -1;

        // 1. 젤처음은 테이블 id 테이블이 있는지 검사한다.
        //
        tbl_idx = tblList.size() - 1;
        while(tbl_idx >= 0)
            if(((String)tblList.elementAt(tbl_idx)).equalsIgnoreCase(input[0]))
                break;
            else
                tbl_idx--;

        //
        // 1.1. 있지 않으면 테이블을 새로 만든다.
        //
        if(tbl_idx < 0) {
        	if ( ! dropSchema ) return true;
        	
            createTable(stmt, input); // 스키마변경.
            return true;
        }

        //
        // 1.2 테이블이 있으면, 각 칼럼을 검사한다.
        //
        ResultSet rs = null;
        try {
            //
            // 1.2.1. 테이블의 구조를 살펴본다.
            rs = stmt.executeQuery("select * from " + getTableName(input[0]));
            // SELECT * runs only for its metadata; column names are compared in order with
            // input[1], input[3], and so on.
            ResultSetMetaData rsMeta = rs.getMetaData();

            //
            // 1.2.2. 리턴 받은 메타데이타 기록을 순서대로 완벽히 일치하는지 본다.
            int i = 1;
            // The loop stops at the first differing name, and only the table's own columns are
            // walked. A table whose columns equal the first fields of a longer input therefore
            // counts as matching. If the table has more columns than input lists and all listed
            // ones match, the index runs past the array, and that exception is rewrapped below.
            while(i <= rsMeta.getColumnCount()) { // this single loop refer to input 1cycle
                if(rsMeta.getColumnName(i)
                    .equalsIgnoreCase(input[(i-1) * 2 + 1])) // index input value
                    i++;
                else
                    break;
            }

            //
            // 1.2.2.1 이상이 없을때서는 더이상 지시사항 없다
            if(i-1 == rsMeta.getColumnCount())
                return false;
            
            // A mismatch without dropSchema reports true but leaves the table as it is.
            if ( ! dropSchema ) return true;
            
            //
            // 1.2.2.2. 이상이 있을 때는 문제되는 table을 삭제하고 다시만든다.
            stmt.executeUpdate("drop table " + getTableName(input[0]));
            // The drop above uses the owner-prefixed name, while createTable uses input[0] as
            // given.
            createTable(stmt, input); // 스키마변경
        } catch(Exception e) {
            throw new OZRepositoryException("fail to create Statment for RDBRepository sanity check query." + e.getMessage());
        } finally {
            if(rs != null)
                try {
                    rs.close();
                    rs = null;
                } catch(Exception ef) {
                    cat.error("fail to close ResultSet:", ef);
                    rs = null;
                }
        }
        return true;
    }
  
    /**
     * dropSchema = true 로 checkAndCreateTable을 호출한다.
     */
    public boolean checkAndCreateTable(Statement stmt, String[] input, Vector tblList) throws OZRepositoryException {
    	return checkAndCreateTable(stmt, input, tblList, true);
    }

    /*
     * Permission 테이블의 컬럼 셋 정의
     * executer_id - 정수
     * object_id
     * mask1
     * mask2
     * mask3
     * mask4
     * mask5
     */

    public int[] getPermByExeObj(Statement stmt, String table, Vector exec, Vector perm) throws OZRepositoryException
    {
        // OR-merges the five mask columns (SELECT * columns 3 to 7) over every row whose executer
        // is in exec and whose object is in perm. For example, two rows with mask1 1 and 4 give
        // m[0] = 5. No rows, or an empty exec, give five zeros.
        int m[] = new int[5];
        m[0] = 0;
        m[1] = 0;
        m[2] = 0;
        m[3] = 0;
        m[4] = 0;
        ResultSet rs = null;
        try
        {
            if(exec.size() == 0)
                return m;

            // Both IN predicates come from makeParamString, so on Oracle a list longer than 955
            // IDs switches to tuple form.
            String sql = "SELECT *  FROM " + getTableName(table) + " WHERE " + makeParamString(exec, "executer_id") + "   AND " + makeParamString(perm, "object_id");
            rs = executeQuery(stmt, sql);

            if(rs.next()) // at least one row
                do{
                    m[0] |= rs.getInt(3);
                    m[1] |= rs.getInt(4);
                    m[2] |= rs.getInt(5);
                    m[3] |= rs.getInt(6);
                    m[4] |= rs.getInt(7);
                }while(rs.next());

            // else rs.size() == 0: zero row
            rs.close();
            rs = null;
            return m;
        }
        catch(SQLException e)
        {
            // Only SQLException reaches this handler. An OZRepositoryException from executeQuery
            // passes through untouched, and rs is still null in that case.
            if(rs != null)
                try
                {
                    rs.close();
                    rs = null;
                }
                catch(Exception ef)
                {
                    cat.error("fail to clean up permission query: ", ef);
                    rs = null;
                }
            final String msg = "fail to get permission: ";
            cat.error(msg, e);
            throw new OZRepositoryException(msg + e.getMessage());
        }
    }

    /**
     * Returns distinct object IDs that the executers in exec hold with each mask at least the
     * matching perm entry. This is a numeric >= per column, not a bit test, so perm {1,0,0,0,0}
     * accepts any row with mask1 >= 1. An empty exec returns an empty vector without querying.
     */
    public Vector getPermObjects(Statement stmt, String table, int perm[], Vector exec) throws OZRepositoryException
    {
        if(exec.size() == 0)
            return new Vector();
        
        String sql = "SELECT distinct object_id  FROM " + getTableName(table) + " WHERE " + makeParamString(exec, "executer_id") + "   AND mask1  >= " + perm[0] + "   AND mask2 "
                     + " >= " + perm[1] + "   AND mask3 " + " >= " + perm[2] + "   AND mask4 " + " >= " + perm[3] + "   AND mask5 " + " >= " + perm[4];
        return executeQueryIntArray(stmt, sql);
    }

    /**
     * Returns {Vector of object IDs, Hashtable from "executerId-objectId" to that row's five
     * masks} for rows of table that pass the same per-column thresholds. targetTable, joinMethod
     * and condition are appended as raw SQL. targetTable directly follows getTableName(table), so
     * it must bring its own separator, e.g. a leading comma.
     */
    public Object[] getPermObjectsWithPerm(Statement stmt, String table, int perm[], Vector exec, String targetTable, String joinMethod, String condition) throws OZRepositoryException
    {
        ResultSet rs = null;
        try
        {
            Vector vec = new Vector();
            Hashtable ht = new Hashtable();
            Object retObject[] = {vec, ht};
            if(exec.size() == 0)
                return retObject;
            
            // Selecting table.* keeps result positions 1 to 7 those of the permission table even
            // with the join.
            String sql = "SELECT distinct " + table + ".*  FROM " + getTableName(table) + getTableName(targetTable)
            		+ " WHERE " + makeParamString(exec, table + ".executer_id")
            		+ joinMethod + condition;
            
            rs = executeQuery(stmt, sql + "   AND mask1  >= " + perm[0]
                              + "   AND mask2 "
                               + " >= " + perm[1]
                              + "   AND mask3 " + " >= " + perm[2]
                              + "   AND mask4 " + " >= " + perm[3]
                              + "   AND mask5 " + " >= " + perm[4]);
            // An object reached through several executers appears once per row in the vector,
            // while the hashtable holds a separate entry per executer-object pair.
            while(rs.next())
            {
                int p_perm[] = new int[5];
                p_perm[0] = rs.getInt(3);
                p_perm[1] = rs.getInt(4);
                p_perm[2] = rs.getInt(5);
                p_perm[3] = rs.getInt(6);
                p_perm[4] = rs.getInt(7);
                Integer obj = new Integer(rs.getInt(2));
                vec.addElement(obj);
                ht.put("" + rs.getInt(1) + "-" + obj, p_perm);
            }
            return retObject;
        }
        catch(SQLException e)
        {
            final String msg = "fail to get permission: ";
            cat.error(msg, e);
            throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_GENERAL, msg + e.getMessage());
        }
        finally
        {
            if(rs != null)
                try
                {
                    rs.close();
                    rs = null;
                }
                catch(Exception e)
                {
                    cat.error("fail to clean up permission query: ", e);
                    rs = null;
                }
            rs = null;
        }
        
    }
    
    
    /**
     * Returns the executer IDs holding at least the perm thresholds on any object in obj; with no
     * DISTINCT, an executer appears once per matching row.
     */
    public Vector getPermExecuters(Statement stmt, String table, int perm[], Vector obj) throws OZRepositoryException
    {
        String sql = "SELECT executer_id   FROM " + getTableName(table) + " WHERE " + makeParamString(obj, "object_id");
        
        sql += ("   AND mask1  >= " + perm[0] +
             "   AND mask2 "  + " >= " + perm[1] +
             "   AND mask3 " + " >= " + perm[2] +
             "   AND mask4 " + " >= " + perm[3] +
             "   AND mask5 " + " >= " + perm[4]);

        return executeQueryIntArray(stmt, sql);
    }

    /**
     * Counterpart of getPermObjectsWithPerm from the object side. The vector holds executer IDs,
     * and the hashtable key is again "executerId-objectId". An empty obj returns the two empty
     * containers.
     */
    public Object[] 
	getPermExecutersWithPerm(
		  Statement stmt, String table, int perm[], Vector obj)
        throws OZRepositoryException
    {
        ResultSet rs = null;
        try
        {
            Vector vec = new Vector();
            Hashtable ht = new Hashtable();
            Object retObject[] = {vec, ht};
            if(obj.size() == 0)
                return retObject;

            String sql = "SELECT *  FROM " + getTableName(table) + " WHERE " + makeParamString(obj, "object_id");

            rs = executeQuery(stmt, sql + "   AND mask1  >= " + perm[0] +
                              "   AND mask2 "  + " >= " + perm[1] +
                              "   AND mask3 " + " >= " + perm[2] +
                              "   AND mask4 " + " >= " + perm[3] +
                              "   AND mask5 " + " >= " + perm[4]);
            while(rs.next())
            {
                int p_perm[] = new int[5];
                p_perm[0] = rs.getInt(3);
                p_perm[1] = rs.getInt(4);
                p_perm[2] = rs.getInt(5);
                p_perm[3] = rs.getInt(6);
                p_perm[4] = rs.getInt(7);
                Integer exe = new Integer(rs.getInt(1));
                vec.addElement(exe);
                ht.put("" + exe + "-" + rs.getInt(2), p_perm);
            }
            return retObject;
        }
        catch(SQLException e)
        {
            final String msg = "fail to get permission: ";
            cat.error(msg, e);
            throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_GENERAL, msg + e.getMessage());
        }
        finally
        {
            if(rs != null)
                try
                {
                    rs.close();
                    rs = null;
                }
                catch(Exception e)
                {
                    cat.error("fail to clean up permission query: ", e);
                    rs = null;
                }
            rs = null;
        }
    }
    
    /**
     * OR-merges the masks of rows that match both ID lists and pass every threshold; an empty obj
     * or exec gives five zeros. For example, passing rows with mask2 2 and 8 give m[1] = 10.
     */
    public int[]
	getMaxPerm(Statement stmt, String table, int perm[],
                   Vector obj, Vector exec) throws OZRepositoryException
    {
        ResultSet rs = null;
        try
        {
            int m[] = {0, 0, 0, 0, 0};
            if(obj.size() == 0 || exec.size() == 0)
                return m;

            String sql = "SELECT *   FROM " + getTableName(table) + " WHERE " +
                makeParamString(obj, "object_id") +
                "   AND " +
                makeParamString(exec, "executer_id") +
                "   AND mask1 " +
                " >= " + perm[0] +
                "   AND mask2 " +
                " >= " + perm[1] +
                "   AND mask3 " +
                " >= " + perm[2] +
                "   AND mask4 " +
                " >= " + perm[3] +
                "   AND mask5 " +
                " >= " + perm[4];

            rs = executeQuery(stmt, sql);
            while(rs.next())
            {
                m[0] |= rs.getInt(3);
                m[1] |= rs.getInt(4);
                m[2] |= rs.getInt(5);
                m[3] |= rs.getInt(6);
                m[4] |= rs.getInt(7);
            }

            return m;
        }
        catch(SQLException e)
        {
            final String msg = "fail to get max permission: ";
            cat.error(msg, e);
            throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_GENERAL, msg + e.getMessage());
        }
        finally
        {
            if(rs != null)
                try
                {
                    rs.close();
                    rs = null;
                }
                catch(Exception e)
                {
                    cat.error("fail to clean up permission query: ", e);
                    rs = null;
                }
            rs = null;
        }
    }
    
    /**
     * Counts rows matching both ID lists and all thresholds, reading count(*) through
     * executeQueryIntArray; returns 0 without querying when either list is empty.
     */
    public int getPermCount(Statement stmt, String table,
          int perm[], Vector obj, Vector exec) throws OZRepositoryException
    {
        if(obj.size() == 0 || exec.size() == 0)
            return 0;
        
        String sql = "SELECT count(*)   FROM " + getTableName(table) + " WHERE " + makeParamString(obj, "object_id") + "   AND " + makeParamString(exec, "executer_id") + "   AND mask1 " + " >= " + perm[0] + "   AND mask2 " + " >= " + perm[1] + "   AND mask3 " + " >= " + perm[2] + "   AND mask4 " + " >= " + perm[3] + "   AND mask5 " + " >= " + perm[4];

        Vector vec = executeQueryIntArray(stmt, sql);
        if(vec.size() == 0)
            return 0;
        else
            return ((Integer)vec.elementAt(0)).intValue();
    }


    /**
     * Fetches the rows for the parent path spath and the new path fullpath in one query. A row
     * equal to fullpath means the path is taken and throws at once; otherwise the parent's id is
     * returned, and a missing parent throws. Both paths are quote-doubled for the SQL but compared
     * with the returned text by exact String.equals.
     */
    public int checkPPathAndDupNewAndGetPID(Statement stmt, String dtd, String errMsg, String pathStr, String spath, String fullpath) throws OZRepositoryException {
        String sql = null;
        ResultSet rs = null;

        try {
            sql = "SELECT distinct id, full_path FROM " + getTableName(dtd) + " WHERE full_path IN ('" + makeQueryString(spath) + "', '" + makeQueryString(fullpath) + "')";
            rs = executeQuery(stmt, sql);
            int pid = -1;
            while(rs.next())
                if(rs.getString(2).equals(spath))
                    pid = rs.getInt(1);
                else if(rs.getString(2).equals(fullpath)) {
                    rs.close();
                    rs = null;
                    // This OZRepositoryException is not an SQLException, so it skips the catch
                    // below and only the finally block runs.
                    throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_ALREADY_EXISTS, errMsg + ": " + pathStr + " path '" + fullpath + "' " + "already exists.");
                }

            rs.close();
            rs = null;
            // pid stays -1 unless a row for spath was seen.
            if(pid == -1) // Did not find parent
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_PARENT_NOT_EXISTS, errMsg + ": " + " parent " + pathStr + " path " + "'" + spath + "' is not exists.");
            return pid;
        } catch(SQLException e) {
            cat.error(errMsg, e);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY, errMsg + ": " + e.getMessage());
        } finally {
            if(rs != null)
                try {
                    rs.close();
                    rs = null;
                } catch(Exception ef) {
                    cat.error(errMsg, ef);
                    rs = null;
                }
            rs = null;
        }
    }

    /**
     * Reads the parent row (id = pid) and any child of pid already named name. A child throws a
     * duplicate error and a missing parent throws; otherwise the parent's full_path is returned.
     */
    public String checkDupNew(Statement stmt, String dtd, String errMsg, String pathStr, int pid, String name)
    throws OZRepositoryException {
        ResultSet rs = null;
        try {
            rs = executeQuery(stmt, "SELECT distinct id, p_id, full_path FROM " + getTableName(dtd) + " WHERE id = " + pid + "    OR ( p_id = " + pid + " AND name = '" + makeQueryString(name) + "' )");
            String sPath = null;
            // The id test comes first, so a row that is both the parent and a child of pid counts
            // as the parent.
            while(rs.next())
                if(rs.getInt(1) == pid)
                    sPath = rs.getString(3);
                else if(rs.getInt(2) == pid) {
                    rs.close();
                    rs = null;
                    throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP, errMsg + ": " + pathStr + " name '" + name + "' already exists under parent " + pathStr + " id '" + pid + "'.");
                }
            rs.close();
            rs = null;
            if(sPath == null)
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP, errMsg + ": " + " parent " + pathStr + " id '" + pid + "' is not exists.");
            return sPath;
        } catch(SQLException e) {
            try {
                rs.close();
            } catch(SQLException ee) {
                cat.error(errMsg, ee);
            }
            cat.error(errMsg, e);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP, errMsg + ": " + e.getMessage());
        }
    }


    /**
     * keys is a comma-separated ID list spliced in as given.
     */
    public int deleteRowsByID(Statement stmt, String dtd, String keys) throws OZRepositoryException
    {
        return executeUpdate(stmt, "DELETE FROM " + getTableName(dtd) + " WHERE id IN (" + keys + ")");
    }

    /**
     * The p_id predicate is built by makeParamString, so Oracle's tuple form applies to large
     * lists.
     */
    public int deleteRowsByPID(Statement stmt, String dtd, Vector list) throws OZRepositoryException
    {
        return executeUpdate(stmt, "DELETE  FROM " + getTableName(dtd) + " WHERE " + makeParamString(list, "p_id"));
    }
    
    
    /**
     * Deletes each listed table's rows for the given executers and returns the total number
     * deleted.
     */
    public int cleanUpPermByExecuter(Statement stmt, String dtd[], String keys) throws OZRepositoryException
    {
        int count = 0;
        for(int i = 0; i < dtd.length; i++)
            count += executeUpdate(stmt, "DELETE FROM " + getTableName(dtd[i]) + " WHERE executer_id IN (" + keys + ")");
        return count;
    }

    /**
     * ikeys are matched against executer_id and ekeys against object_id, and a row matching either
     * is deleted.
     */
    public int cleanUpPermByBothObjExe(Statement stmt, String dtd[], String ekeys, String ikeys) throws OZRepositoryException
    {
        int count = 0;
        for(int i = 0; i < dtd.length; i++)
            count += executeUpdate(stmt, "DELETE FROM " + getTableName(dtd[i]) + " WHERE executer_id IN (" + ikeys + ")" + "   OR object_id IN (" + ekeys + ")");
        return count;
    }

    /**
     * For each table, deletes the copy rows (org = 0) administered by the listed users, then sets
     * u_id to -1 on their remaining rows; for oz_item it also clears checkouts they hold. The
     * delete must come first, because after the update those copy rows would carry u_id -1 and
     * escape it. Returns the sum of all affected rows.
     */
    public int cleanUpAdminCharge(Statement stmt, String dtd[], String keys)
        throws OZRepositoryException, SQLException
    {
        int count = 0;
        for(int i = 0; i < dtd.length; i++)
        {
            count +=  executeUpdate(stmt,
                "DELETE FROM " + getTableName(dtd[i]) + " WHERE u_id IN (" + keys + ") AND org = 0") +
            executeUpdate(stmt, "UPDATE " + getTableName(dtd[i]) + " SET u_id = -1 WHERE u_id IN (" + keys + ")");
                
             // 체크인 아웃 초기화
            if("oz_item".equals(dtd[i]))
            {
               count +=  executeUpdate(stmt, "UPDATE " + getTableName(dtd[i]) + " SET is_chked_out=0, chkout_folder='', chkout_uid=-1 WHERE chkout_uid IN (" + keys + ")");
            }
        }
        return count;
    }

    /**
     * Makes adminID the admin of object id in table[0], judging only the first row the SELECT
     * returns. No row leads to copying the original through addModifiedRow with u_id, org 0 and
     * the current time. u_id -1 assigns the original row. An equal u_id and any other u_id both
     * throw.
     */
    public int addObjectAdmin(Statement stmt, String table[], int adminID, int id) throws OZRepositoryException
    {
        ResultSet rs = null;
        try
        {
            rs = executeQuery(stmt, "SELECT org, u_id, name FROM " + getTableName(table[0]) + " WHERE id = " + id);
            if(!rs.next())
            {
                // 아직 관리자 행이 없으면 원본 행을 복사하여 관리자를 추가한다.
                rs.close();
                rs = null;
                int result = addModifiedRow(stmt, table, new String[] {
                    "u_id", Integer.toString(adminID), 
                    "org", "0", 
                    "update_time", toDateType(new Date())}, 
                " AND id = " + id);
                // addModifiedRow must insert exactly one row; zero or several both throw.
                if(result == 1)
                    return result;
                else
                    throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM, "fail to add user('" + adminID + "') to " + table[0].substring(3) + "('" + id + "') as " + table[0].substring(3) + " admin. something goes wrong!");
            }
            // Column 2 is u_id. -1 marks an object with no admin, the value that
            // cleanUpAdminCharge and removeObjectAdmin leave behind.
            int record = rs.getInt(2);
            if(record == -1)
            {
                // 관리자가 비어 있으면 원본 행에 관리자를 지정한다.
                rs.close();
                rs = null;
                return executeUpdate(stmt, "UPDATE " + getTableName(table[0]) + "   SET u_id = " + adminID + ", "
                    + "       update_time = " + toDateType(new Date()) + " WHERE id = " + id + " AND org = 1");
            }
            if(record == adminID)
            {
                // substring(3) drops the first three characters for the message, e.g. oz_group
                // becomes group.
                String msg = "user has id '" + adminID + "' is already an admin of " + table[0].substring(3) + " has id '" + rs.getString(3) + "'";
                rs.close();
                rs = null;
                throw new OZRepositoryException(msg);
            }
            // Here the object is already administered by a different user.
            String msg = "GroupAdmin already exists.";
            rs.close();
            rs = null;
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_UPDATEADMIN, msg);
        }
        catch(SQLException e)
        {
            String msg = "fail to add new " + table[0].substring(3) + " admin: " + e.getMessage();
            cat.error(msg, e);
            throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM, msg);
        }
        finally
        {
            if(rs != null)
                try
                {
                    rs.close();
                    rs = null;
                }
                catch(SQLException e2)
                {
                    cat.error("fail to clean up add new admin: ", e2);   
                    rs = null;
                }
            rs = null;
        }
    }

    /**
     * Removes deleteID as admin of object id. Copy rows (org = 0) for that user are deleted, and
     * the original's u_id is reset to -1 if it names the user. The two counts are summed, and 0
     * throws. User ID 0 is refused before any SQL runs.
     */
    public int removeObjectAdmin(Statement stmt, String table, int deleteID, int id) throws OZRepositoryException
    {
    	// Admin 계정은 제거할 수 없게 한다..
        if(deleteID == 0)
            throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ADMINONLY, "Remove admin account from "
                + table.substring(3) + " admin is not allowed");

        int result = executeUpdate(stmt, "DELETE FROM " + getTableName(table) + " WHERE id = " + id + " AND u_id = " + deleteID + " AND org = 0") 
        + executeUpdate(stmt, "UPDATE " + getTableName(table) + "   SET u_id = -1" + "  WHERE id = " + id + " AND org = 1 AND u_id = " + deleteID);

        if(result == 0)
            throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM, "user has id '" + deleteID + "' is not an admin of " + table.substring(3) + " has id '" + id);

        return result;
    }

    // for debugging
    public static String printRow(ResultSet rs) {
        // Returns each column of the current row prefixed by ", ", e.g. "a" and "b" give ", a,
        // b\n". An SQLException is printed to standard error, and the text built so far is
        // returned.
        String ret = "";

        try {
            ResultSetMetaData rsMeta = rs.getMetaData();

            for(int i = 1; i <= rsMeta.getColumnCount(); i++)
                ret += ", " + rs.getString(i);
        } catch(SQLException e) {
            e.printStackTrace();
        }
        return ret + "\n";
    }

    /*
     * 1. 1개의 row만 남기고 보존한다
     *       1-1. 다른 부모 아래에 원본이 없으면, fromPID 아래의 원본을 search한 row의 부모와 full path로 옮긴다.
     *       1-2. 다른 부모 아래에 원본이 있으면, fromPID 아래의 row를 삭제한다.
     * 2. 옮긴 경우에는 옮겨간 자리의 복제본 row를 삭제한다.
     * 3. 결과는 boolean으로 리턴하지 않고, 변경된 row의 갯수를 리턴한다. 대상 row가 없으면 -1.
     */
    public int removeObjectFromParent(Statement stmt, String table, int removeObjID, int fromPID) throws Exception {

        // Detaches object removeObjID from parent fromPID, first reading its rows under other
        // parents. If none of those rows is an original (org = 1), the original under fromPID
        // moves to that other parent and the copy row there is deleted; otherwise the rows under
        // fromPID are deleted. Returns the count of affected rows.
        String sql = "SELECT * FROM " + getTableName(table) + " WHERE id = " + removeObjID + " AND p_id <> " + fromPID;
        ResultSet rs = executeQuery(stmt, sql);

        // restore 해야할 자신이 target parent 아래에 실제로 매달려있는지 검사하고.. 아니면 리턴, 쉐도우 체크..
        if(!rs.next()) {
            // No row under another parent returns -1 before any change.
            rs.close();
            return -1;
        }

        boolean noShadow = true;
        int targetPID;
        String dfpath;
        do {
            // One original elsewhere is enough to treat the rows under fromPID as removable.
            if(rs.getInt("org") == 1) // 동일정보중 하나라도 original이면 삭제하지 않는다.
                noShadow = false;
            // With several rows, targetPID and dfpath come from the last row returned, whose order
            // the query does not fix.
            targetPID = rs.getInt("p_id"); // parent ID는 DB로부터 받는다. 사용자의 입력값을 믿지 않는다.

            /*
             * The destination of full path(dfpath) is the parent's.
             * parent's path is from DB, not user's typing.
             */
            dfpath = rs.getString("full_path");
        } while(rs.next());

        int affected = 0;
        // The update runs before the delete. The moved original has org = 1 under targetPID, so
        // deleting org = 0 rows there removes only the copy it replaced.
        if(noShadow) { // real
            // 오리지널을 search된 부모 아래로 이동한다.
            affected += executeUpdate(stmt, "UPDATE " + getTableName(table) +
              "   SET p_id      = " + targetPID +
              ",        full_path = '" + makeQueryString(dfpath) +
              "'  WHERE org = 1    AND id = " + removeObjID +
              "   AND p_id = " + fromPID);
            // handling refRow.
            affected += executeUpdate(stmt, "DELETE FROM " + getTableName(table) + " WHERE id = " + removeObjID + " AND p_id = " + targetPID + " AND org = 0");
            // 다른 곳에 원본이 있으면 - 이때는 실제로는 삭제가 이루어진다.
            } else
            affected += executeUpdate(stmt, "DELETE FROM " + getTableName(table) +
                                      " WHERE id = " + removeObjID + " AND p_id = " + fromPID);

        return affected;
    }

    /**
     * Doubles every single quote so the value can sit inside a '...' literal, e.g. it's becomes
     * it''s; null returns null, and no other character is changed.
     */
    public final String makeQueryString(String value) {
        if(null == value)
            return null;
        StringBuffer result = new StringBuffer();
        char c;
        int len = value.length();
        char quote = "'".charAt(0);
        for(int i = 0; i < len; i++) {
            c = value.charAt(i);
            if(quote == c) {
                result.append("''");
            } else
                result.append(c);
        }
        return result.toString();
    }

    /**
     * After quote doubling, applies the vendor's replacement pairs in order. expressions[0] holds
     * search strings and expressions[1] their replacements under keys "Key0", "Key1", and so on.
     * The loop count is the size of expressions[0], so the keys must run contiguously from Key0.
     */
    public final String escapeString(String value) {
    	value = makeQueryString(value);
    	
    	HashMap[] expressions = vendor.getExpression();
    	for ( int i = 0 ; i < expressions[0].size(); i++ ) {
    		String key = "Key" + i;
    		value = StringUtil.replace(value, (String)expressions[0].get(key), (String)expressions[1].get(key));
    	}
    	
    	return value;
    }
    
    /**
     * Joins a parent path and a child with one slash between them when at most one side supplies
     * it. ("/a/", "/b"), ("/a/", "b"), ("/a", "/b") and ("/a", "b") all give "/a/b". Extra slashes
     * are kept, so ("/a/", "//b") gives "/a//b".
     */
    public final String concatPath(String ppath, String newPath) {
        StringBuffer path = new StringBuffer();
        String fs = "/";

        path.append(ppath);
        // parent ppath에 / 가 있고   " //aa "              "/abc/aa"
        if(ppath.endsWith(fs))
            // 새로만들어지는 path의 시작이 /로 시작하거나
            if(newPath.startsWith(fs))
            {
            	 // path에 새로만들어지는 path + 1 만큼을 넣시킨다.
                path.append(newPath.length() > 1 ? newPath.substring(1) : "");
            } else {
                // 아니라면 새로만들어지는 path를 그대로 넣는다.
                path.append(newPath);
            }
            //n ppath가 /로 끝나지 않는데
        else
        {
            // 새로만들어지는 path가 /로 시작하는경우
            if(newPath.startsWith(fs)) {
                // 새로만들어지는 path를넣고
                path.append(newPath);
            } else //  아니라면 새로만들어지는 path앞에 /를 붙인다.
                path.append(fs + newPath);
        }
        return path.toString();
    }

    public int[] getIDs(String fullpath) {
        return oz.framework.repositoryex.adapter.IDPathUtil.getIDs(fullpath);
    }
    

	/**
	  * 주어진 id 중에서 테이블에 아직 없는 id를 하나 돌려준다.
	  * 모두 없으면 첫번째 id를, 모두 있으면 예외를 던진다.
      */
	
	public int getUniqueID(Statement stmt, String table, int ids[]) 
	    throws OZRepositoryException, SQLException 
	{
		// Picks an id from ids that is not yet in table. With none present, ids[0] is returned;
		// with all present, it throws; otherwise it returns the first absent candidate in array
		// order. For example, {10, 11, 12} with 10 present gives 11. ids must not be empty, since
		// ids[0] is read unconditionally.
		Vector v = new Vector();
		// Candidates are kept as strings so they can be matched against rs.getString(1) below.
		v.addElement(ids[0] + "");

		String sql = "SELECT id FROM " + getTableName(table) + " WHERE id in ( " + ids[0];
		int i = 1;
		for (; i < ids.length; i++) {
			sql = sql + ", " + ids[i];
			v.addElement(ids[i] + "");
		}
		sql = sql + ")";

		ResultSet rs = null;
		int n = 0;
		try {
			rs = executeQuery(stmt, sql);
			while (rs.next()) {
				// Each returned id removes one matching string, and n counts those removals.
				if (v.remove(rs.getString(1)))
					n++;
			}
		} finally {
			StreamCloser.close(rs);
		}

		// With duplicate candidates such as {10, 10} and 10 present, one removal leaves a "10"
		// behind. n is then 1, and that 10 is returned.
		if (n == 0)
			return ids[0]; //disjoined set - ok
		else if (n == ids.length) //subset - fail
			throw new OZRepositoryException
					(OZErrorCode.MNGR_REPOSITORY_ITEM, "Does not insert table id :" + table);

		// if it is intersectant.......
		return Integer.parseInt((String)v.firstElement());
	}	



    /**
     * Looks up id and p_id by exact full_path after adding a leading slash, so "a/b" and "/a/b"
     * give the same query. Only the first row is read, and no match returns {Integer.MIN_VALUE,
     * Integer.MIN_VALUE} rather than throwing.
     */
    public int[] getID(Statement stmt, String fullpath, String table)
        throws OZRepositoryException, SQLException
    {
        if(!fullpath.startsWith("/"))
            fullpath = "/" + fullpath;
        String sql =
            "select id, p_id from " + getTableName(table) + " where full_path = '" + makeQueryString(fullpath) + "'";

        ResultSet rs = null;
        int rID = Integer.MIN_VALUE; //unique id
		int pid = Integer.MIN_VALUE; //parent id
        try {
            rs = executeQuery(stmt, sql);
            if (rs.next()) {
                rID = rs.getInt(1);
				pid = rs.getInt(2);				
			}
            return new int[]{rID, pid};
        } finally {
            StreamCloser.close(rs);
        }

    }

    /**
     * Same query and result as getID.
     */
    public int[] getItemID(Statement stmt, String fullpath, String table)
        throws OZRepositoryException, SQLException
    {
        if(!fullpath.startsWith("/"))
            fullpath = "/" + fullpath;
        String sql =
            "select id, p_id from " + getTableName(table) + " where full_path = '" + 
				makeQueryString(fullpath) + "'";

        ResultSet rs = null;
        int rID = Integer.MIN_VALUE; //unique id
		int pid = Integer.MIN_VALUE; //parent id		
        try {
            rs = executeQuery(stmt, sql);
            if (rs.next()) {
                rID = rs.getInt(1);
				pid = rs.getInt(2);
			}
            return new int[]{rID, pid};
        } finally {
            StreamCloser.close(rs);
        }

    }

	/**
	 * Returns {full_path, name} for docId, throwing when no row has that id.
	 */
	public String[] getFullPath(Statement stmt, int docId, String table)
        throws OZRepositoryException, SQLException
    {
        String sql = "select full_path, name from " + getTableName(table) + " where id = " + docId;

        ResultSet rs = null;
				String[] res = new String[2];
        try {
            rs = executeQuery(stmt, sql);			
            if (rs.next()) {
							res[0] = rs.getString(1);
              res[1] = rs.getString(2);
            }else 
							throw new OZRepositoryException
								(OZErrorCode.MNGR_REPOSITORY_ITEM_GETID, "Id not exist :" + docId);
						
            return res;
        } finally {
            StreamCloser.close(rs);
        }

    }

    /**
     * True only when RDB guest access is enabled and the name is exactly "guest".
     */
    public static boolean isAccessGuest(String userName) {
    	return OZRDBRepositoryAdapter.isRDBGuestAccess() && "guest".equals(userName);
    }

	/**
	 * Integer counterpart, checking user id 1048577, the id that getUserID and hasTheUserID return
	 * for guest.
	 */
	public static boolean isAccessGuestInt(int uid) {
		return OZRDBRepositoryAdapter.isRDBGuestAccess() && 1048577 == uid;
	}	

    /**
     * Builds a fresh guest user object on each call, with both timestamps set to the current time;
     * nothing is read from the database.
     */
    public static OZUserInfoImpl getGuestUserInfo() {
        OZUserInfoImpl uinfo = new OZUserInfoImpl();
        uinfo.setUserID("guest");
        uinfo.setUserName("guest");
        uinfo.setDesc("");
        uinfo.setGroupID("/");
        uinfo.setGroupName("/");
        uinfo.setLastLoginTime(System.currentTimeMillis());
        uinfo.setLoggedin(false);
        uinfo.setLoginEnabled(true);
        uinfo.setLoginIP("");
        uinfo.setPassword("guest");
        uinfo.setSessionID("");
        uinfo.setUpdateUserTime(System.currentTimeMillis());
        uinfo.setPerm(3);
        uinfo.setAllowip("");
        return uinfo;
    }

    public int[] getUserID(Statement stmt, String userName)
        throws OZRepositoryException, SQLException
    {
    	// For guest, returns the two-element {1048577, 1048577} without a query, so index 2 exists
    	// only for other names.
    	if( isAccessGuest(userName)) {
    		return new int[]{1048577, 1048577};
    	}
    	
        String sql =
            "select id, p_id,admin_id from " + getTableName("oz_user") + " where name = '" + 
				makeQueryString(userName) + "'";

        ResultSet rs = null;
        int rID = Integer.MIN_VALUE; //unique id
		int pid = Integer.MIN_VALUE; //parent id
		int admid = Integer.MIN_VALUE; //admin id
        try {
            rs = executeQuery(stmt, sql);
            if (rs.next()) {
                rID = rs.getInt(1);
				pid = rs.getInt(2);		
				admid = rs.getInt(3);			
				
            } else {
            	throw new OZRepositoryException
            	(OZErrorCode.MNGR_REPOSITORY_USER_NOT_EXISTS, "Name is not exist :" + userName);
			}
				
            // Holds id, p_id and admin_id of the first row with that exact name; an unknown name
            // has already thrown above.
            return new int[]{rID, pid, admid};
        } finally {
            StreamCloser.close(rs);
        }

    }


    /**
     * Same lookup as getUserID, but an unknown name yields three Integer.MIN_VALUE entries instead
     * of an exception.
     */
    public int[] hasTheUserID(Statement stmt, String userName)
        throws OZRepositoryException, SQLException
    {
    	if( isAccessGuest(userName)) {
    		return new int[]{1048577, 1048577};
    	}
    	
        String sql =
            "select id, p_id,admin_id from " + getTableName("oz_user") + " where name = '" + 
				makeQueryString(userName) + "'";

        ResultSet rs = null;
        int rID = Integer.MIN_VALUE; //unique id
		int pid = Integer.MIN_VALUE; //parent id
		int admid = Integer.MIN_VALUE; //admin id
        try {
            rs = executeQuery(stmt, sql);
            if (rs.next()) {
                rID = rs.getInt(1);
				pid = rs.getInt(2);		
				admid = rs.getInt(3);
            }
            return new int[]{rID, pid, admid};
        } finally {
            StreamCloser.close(rs);
        }

    }

	/* 
	 * 파일의 수정 시간을 초 단위로 잘라서 돌려준다.
	 */
	public static long getLastModifiedTime(File f) throws OZRepositoryException {
		// A null or missing file throws instead of returning 0.
		if ( f == null || ! f.exists() )  
			throw new OZRepositoryException
				(OZErrorCode.MNGR_REPOSITORY_ITEM_NOT_FOUND, "Can't find file in system repository.");

		// Integer division drops the milliseconds, e.g. 1234567 becomes 1234000.
		return (f.lastModified()/1000L)*1000L; // turncate 한다.. mille second 단위를 버린다;
	}

	/**
	 * Routes to forceDebug whenever the thread-local value is non-empty, resetting its priority to
	 * FORCEDEBUG on each call, and otherwise to cat; warn and both error overloads below follow
	 * the same rule.
	 */
	public void debug(String msg)
	{
	    if(!StringUtil.isEmpty(OZThreadLocal.get())) {
	        forceDebug.setPriority("FORCEDEBUG");
	        forceDebug.debug(msg);
	    } else {
	        cat.debug(msg);
	    }
	}
	
	public void warn(String msg, Throwable e) {	
	    if(!StringUtil.isEmpty(OZThreadLocal.get())) {
	        forceDebug.setPriority("FORCEDEBUG");
	        forceDebug.warn(msg, e);
	    } else {
	        cat.warn(msg, e);
	    }
	}

	public void error(String msg)
	{
	    if(!StringUtil.isEmpty(OZThreadLocal.get())) {
	        forceDebug.setPriority("FORCEDEBUG");
	        forceDebug.error(msg);
	    } else {
	        cat.error(msg);
	    }	    
	}

	public void error(String msg, Throwable e)
	{
	    if(!StringUtil.isEmpty(OZThreadLocal.get())) {
	        forceDebug.setPriority("FORCEDEBUG");
	        forceDebug.error(msg, e);
	    } else {
	        cat.error(msg, e);	        
	    }
	}

	/**
	 * Returns the table prefix given to the constructor, the same value getTableName prepends.
	 */
	public String getOWNER() {
		return ownerName;
	}

    
}
