/*
 * Reads JDBC metadata to list tables grouped by schema, to describe one table's columns and
 * foreign-key references, and to list stored procedures and functions with their parameters.
 * getAllTables and getPartialTables fill a map from schema name to a Vector of OZTableInfo and
 * store it in a DBMetaInfo. getProcedures, getProcedureInfo and getDamoFunctions read either the
 * driver's getProcedureColumns or, on Oracle, the all_arguments query built by
 * getProcedureArgumentsStatement. They fold the rows into OZProcedureInfo entries, which
 * getOZProcedureInfo finds again by name. getProcedureInfo may then call getReturnValue, which
 * runs the first listed procedure with values from an attribute list, bound by setData, to see
 * whether it returns a result set.
 */
package com.ralreto.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import com.ralreto.db.OZProcedureInfo.ProcedureParamInfo;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.rdb.OZRDBRepositoryAdapter;
import oz.server.ResourceManager;
import oz.util.OZAttributeList;
import oz.util.StringUtil;
import oz.webconsole.util.StreamCloser;

public class OZGeneralHandler implements IResolveProcedure, IVendorHandlerEx {

	/**
	 * The product name constants are compared with getDatabaseProductName() ignoring case to pick
	 * vendor branches; informixProductName is instead matched as a prefix of the upper-cased
	 * product name.
	 */
	private static String oracleProductName = "Oracle";	
	private static String sqlServerProductName = "Microsoft SQL Server";	
	private static String altibaseProductName = "Altibase";
	private static String tiberoProductName = "TIBERO";
	private static String informixProductName = "INFORMIX";
	/**
	 * getDamoFunctions tests the first four prefixes to mark a function with damo type 0 and the
	 * last four for damo type 1, so the order of this array matters.
	 */
	private static String[] damoPrefixes = {"DEC_", "ENC_", "PRED_META", "HASH_STR_DATA", "DECRYPT_", "ENCRYPT_", "INDEX_", "DAMO_HASH_DATA"};

	public OZGeneralHandler() {
		super();
	}

	/**
	 * 모든 스키마의 테이블 목록과 DB 메타 정보를 조회한다.
	 *
	 * @param conn
	 * @param tablePattern
	 * @return
	 * @throws VendorHandlerException
	 */
	public DBMetaInfo getAllTables(Connection conn, String tablePattern) throws VendorHandlerException {
		// A null connection yields null rather than an empty DBMetaInfo.
		if (conn == null)
			return null;

		DBMetaInfo rtnData = new DBMetaInfo();

		// The position of each name fixes its type bit below: index n maps to 1 << n, so TABLE is
		// 1, VIEW is 2 and SYNONYM is 64.
		final String[] Table_Types = { "TABLE", "VIEW", "SYSTEM TABLE", "GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS", "SYNONYM" };

		// One ResultSet variable is reused for the schema, table and cross reference queries; each
		// is closed before the next, and the finally closes whichever is still open.
		ResultSet rs = null;
		try {
			DatabaseMetaData dbmd = conn.getMetaData();

			// With no pattern, the connection's user name is used, so the schema named after the
			// user becomes the current schema.
			if (StringUtil.isEmpty(tablePattern))
			{
				tablePattern = dbmd.getUserName();
			}
			// On the Oracle driver, synonyms are switched on so that SYNONYM rows come back from
			// getTables.
			if (conn.getClass().getName().trim().equalsIgnoreCase("oracle.jdbc.driver.OracleConnection"))
			{
				System.out.println("It's a Oracle Driver");

				((oracle.jdbc.driver.OracleConnection)conn).setIncludeSynonyms(true);
			}

			boolean isMatchedTablePattern = false;
			String       strSchemName = "";
			// Maps schema name to a Vector of OZTableInfo; it becomes the schemas of the returned
			// DBMetaInfo.
			HashMap      map = new HashMap();
			Vector       v = null;
			String curSchemaName       = null;
			boolean isAS400 = false;

			try
			{
				// Every schema first gets an empty Vector, so schemas without tables are still
				// listed. curSchemaName follows each schema until one equals tablePattern ignoring
				// case, then stays: with schemas A, SCOTT, Z and pattern "scott" it ends as
				// "SCOTT", and with no match it ends as "Z".
				rs = dbmd.getSchemas();
				while ( rs.next() )
				{
					strSchemName = rs.getString( 1 );
					map.put( strSchemName, new Vector() );
					if ( !isMatchedTablePattern )
						curSchemaName = strSchemName;

					if ( ( tablePattern == null ) ||
							( tablePattern.trim().equals( "" ) ) ||
							( isMatchedTablePattern ) ||
							( tablePattern.compareToIgnoreCase( strSchemName ) != 0 ) )
						continue;

					isMatchedTablePattern = true;
				}
			}
			catch ( Exception e )
			{
				// If listing schemas fails, the last schema read so far becomes the current one
				// and the table listing still goes ahead.
				e.printStackTrace();
				curSchemaName = strSchemName;
			}
			if (rs != null) {
				try {
					rs.close();
				}
				catch (SQLException se) {
				}
				rs = null;
			}

			try
			{
				// For the AS400 driver the schema pattern "%" is passed; a NoClassDefFoundError in
				// this branch is swallowed and the generic getTables call below is used instead.
				if (conn.getClass().getName().trim().equalsIgnoreCase("com.ibm.as400.access.AS400JDBCConnection")){

					rs = dbmd.getTables(null, "%", null, Table_Types);
					isAS400 = true;
				}
			}
			catch ( NoClassDefFoundError e) {}

			if (!isAS400) {
				rs = dbmd.getTables(null, null, null, Table_Types);
			}

			String str_DataSource = "";

			String d_Schem_Name   = "";
			String tableSchema    = "";
			// tableSchema holds the schema of the previous row. When no current schema is known,
			// it starts as a fixed non-empty string, so a first row with an empty schema still
			// differs from it and selects a Vector.
			if ( ( curSchemaName==null ) ||
					( curSchemaName.length()==0 ) )
				// 현재 스키마가 공백일 경우 vector를 새로 만드는 케이스를 위해서
				tableSchema    = "\ud604\uc7ac \uc2a4\ud0a4\ub9c8\uac00 \uacf5\ubc31\uc77c \uacbd\uc6b0 vector\ub97c \uc0c8\ub85c \ub9cc\ub4dc\ub294 \ucf00\uc774\uc2a4\ub97c \uc704\ud574\uc11c";

			String d_Table_Name   = "";
			String Table_Schem    = "";

			while (rs.next())
			{
				// A null schema is stored under the key "".
				Table_Schem = rs.getString(2);
				if (Table_Schem==null)
					Table_Schem="";

				d_Table_Name=rs.getString(3);
				// On the Oracle driver, table names beginning with BIN$ are left out of the
				// result.
				if (conn.getClass().getName().trim().equalsIgnoreCase("oracle.jdbc.driver.OracleConnection") &&
						d_Table_Name.startsWith("BIN$")) {
					continue;
				}
				String d_Table_Type=rs.getString(4);

				int type =0;
				// Rows of a type outside the seven are skipped, so they never reach the map; a
				// "VIEW" row gets type 2.
				if (d_Table_Type.equals(Table_Types[0]))
					type = 1;
				else if (d_Table_Type.equals(Table_Types[1]))
					type = 2;
				else if (d_Table_Type.equals(Table_Types[2]))
					type = 4;
				else if (d_Table_Type.equals(Table_Types[3]))
					type = 8;
				else if (d_Table_Type.equals(Table_Types[4]))
					type = 16;
				else if (d_Table_Type.equals(Table_Types[5]))
					type = 32;
				else if (d_Table_Type.equals(Table_Types[6]))
					type = 64;
				else {
					continue;
				}

				OZTableInfo tableInfo = new OZTableInfo(d_Table_Name, type);

				//동일한 스키마로 나올 경우는 vector에 table 타입을 계속 append 한다.
				//그렇지 않을 경우 vector를 새로 생성한다.
				if ( Table_Schem.compareTo( tableSchema ) != 0 ) {
					tableSchema = Table_Schem;
					// 기존 스키마이면 그냥 vector 를 참조하고, 새로운 스키마이면 vector 를 만들어서
					// hashmap 에 넣는다
					if (map.containsKey( tableSchema ))
						v = (Vector) map.get(tableSchema);
					else {
						v = new Vector();
						map.put(tableSchema, v);
					}
				}

				v.add( tableInfo );
			}

			rtnData.setSchemas(map);
			rtnData.setCurrentSchema(curSchemaName);


			// d_Table_Name holds the last table read, or "" if there was none. Cross reference
			// support is recorded as true whenever getCrossReference for it returns without error,
			// whatever rows it gives.
			try {
				rs.close();
				rs = dbmd.getCrossReference(null, null, d_Table_Name, null, null, null);
				rs.next();
				rtnData.setCrossReference(true);
			}
			catch (SQLException se) {
				rtnData.setCrossReference(false);
				se.printStackTrace();
			}
			catch (NullPointerException ne) {
				rtnData.setCrossReference(false);
				ne.printStackTrace();
			}

			// The function lists are stored as the driver returns them; a failure here is printed
			// and leaves them unset while the schemas are kept.
			try{
				rtnData.setNumericFunctions(dbmd.getNumericFunctions());
				rtnData.setStringFunctions(dbmd.getStringFunctions());
				rtnData.setSystemFunctions(dbmd.getSystemFunctions());
				rtnData.setTimeDateFunctions(dbmd.getTimeDateFunctions());
			}
			catch (SQLException se) {
				se.printStackTrace();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		finally {

			if (rs != null) {
				try {
					rs.close();
					rs = null;
				}
				catch (SQLException se) {
					rs = null;
				}
			}
		}


		return rtnData;
	}
	
	/**
	 * Takes the same steps as getAllTables, except that the caller may pass its own type list and
	 * the cross reference probe runs only when withRefInfo is set.
	 */
	public DBMetaInfo getPartialTables(Connection conn, String tablePattern, boolean withRefInfo, String[] tableTypes) throws VendorHandlerException {
		if (conn == null)
			return null;

		DBMetaInfo rtnData = new DBMetaInfo();
		String[] Table_Types;
		// Null selects the seven standard types; a custom list is passed to getTables as given.
		if (tableTypes == null)
			Table_Types  = new String[]{ "TABLE", "VIEW", "SYSTEM TABLE", "GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS", "SYNONYM" };
		else 
			Table_Types = tableTypes;    

		ResultSet rs = null;
		try {
			DatabaseMetaData dbmd = conn.getMetaData();

			if (StringUtil.isEmpty(tablePattern))
			{
				tablePattern = dbmd.getUserName();
			}
			if (conn.getClass().getName().trim().equalsIgnoreCase("oracle.jdbc.driver.OracleConnection"))
			{
				System.out.println("It's a Oracle Driver");

				((oracle.jdbc.driver.OracleConnection)conn).setIncludeSynonyms(true);
			}

			boolean isMatchedTablePattern = false;
			String       strSchemName = "";
			HashMap      map = new HashMap();
			Vector       v = null;
			String curSchemaName       = null;
			boolean isAS400 = false;

			try
			{
				rs = dbmd.getSchemas();
				while ( rs.next() )
				{
					strSchemName = rs.getString( 1 );
					map.put( strSchemName, new Vector() );
					if ( !isMatchedTablePattern )
						curSchemaName = strSchemName;

					if ( ( tablePattern == null ) ||
							( tablePattern.trim().equals( "" ) ) ||
							( isMatchedTablePattern ) ||
							( tablePattern.compareToIgnoreCase( strSchemName ) != 0 ) )
						continue;

					isMatchedTablePattern = true;
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				curSchemaName = strSchemName;
			}
			if (rs != null) {
				try {
					rs.close();
				}
				catch (SQLException se) {
				}
				rs = null;
			}

			try
			{
				if (conn.getClass().getName().trim().equalsIgnoreCase("com.ibm.as400.access.AS400JDBCConnection")){

					rs = dbmd.getTables(null, "%", null, Table_Types);
					isAS400 = true;
				}
			}
			catch ( NoClassDefFoundError e) {}

			if (!isAS400)
				rs = dbmd.getTables(null, null, null, Table_Types);

			String str_DataSource = "";

			String d_Schem_Name   = "";
			String tableSchema    = "";
			if ( ( curSchemaName==null ) ||
					( curSchemaName.length()==0 ) )
				// 현재 스키마가 공백일 경우 vector를 새로 만드는 케이스를 위해서
				tableSchema    = "\ud604\uc7ac \uc2a4\ud0a4\ub9c8\uac00 \uacf5\ubc31\uc77c \uacbd\uc6b0 vector\ub97c \uc0c8\ub85c \ub9cc\ub4dc\ub294 \ucf00\uc774\uc2a4\ub97c \uc704\ud574\uc11c";

			String d_Table_Name   = "";
			String Table_Schem    = "";

			while (rs.next()){
				Table_Schem = rs.getString(2);
				if (Table_Schem==null)
					Table_Schem="";

				d_Table_Name=rs.getString(3);
				if (conn.getClass().getName().trim().equalsIgnoreCase("oracle.jdbc.driver.OracleConnection") &&
						d_Table_Name.startsWith("BIN$")) {
					continue;
				}  
				String d_Table_Type=rs.getString(4);

				int type =0;
				// Types are matched by literal name, not by position in Table_Types, so a custom
				// list in any order gets the same bits; names outside the seven are skipped.
				if (d_Table_Type.equals("TABLE"))
					type = 1;
				else if (d_Table_Type.equals("VIEW"))
					type = 2;
				else if (d_Table_Type.equals("SYSTEM TABLE"))
					type = 4;
				else if (d_Table_Type.equals("GLOBAL TEMPORARY"))
					type = 8;
				else if (d_Table_Type.equals("LOCAL TEMPORARY"))
					type = 16;
				else if (d_Table_Type.equals("ALIAS"))
					type = 32;
				else if (d_Table_Type.equals("SYNONYM"))
					type = 64;
				else {
					continue;
				}

				OZTableInfo tableInfo = new OZTableInfo(d_Table_Name, type);

				//동일한 스키마로 나올 경우는 vector에 table 타입을 계속 append 한다.
				//그렇지 않을 경우 vector를 새로 생성한다.
				if ( Table_Schem.compareTo( tableSchema ) != 0 ) {
					tableSchema = Table_Schem;
					// 기존 스키마이면 그냥 vector 를 참조하고, 새로운 스키마이면 vector 를 만들어서
					// hashmap 에 넣는다
					if (map.containsKey( tableSchema ))
						v = (Vector) map.get(tableSchema);
					else {
						v = new Vector();
						map.put(tableSchema, v);
					}
				}

				v.add( tableInfo );
			}

			rtnData.setSchemas(map);
			rtnData.setCurrentSchema(curSchemaName);

			try{
				// Without withRefInfo no query is made and cross reference is reported as false.
				if (withRefInfo){
					rs.close();
					rs = dbmd.getCrossReference(null, null, d_Table_Name, null, null, null);
					rs.next();
					rtnData.setCrossReference(true);
				}
				else {
					rtnData.setCrossReference(false);
				}
			}
			catch (SQLException se) {
				rtnData.setCrossReference(false);
				se.printStackTrace();
			}
			catch (NullPointerException ne) {
				rtnData.setCrossReference(false);
				ne.printStackTrace();
			}

			try{
				rtnData.setNumericFunctions(dbmd.getNumericFunctions());
				rtnData.setStringFunctions(dbmd.getStringFunctions());
				rtnData.setSystemFunctions(dbmd.getSystemFunctions());
				rtnData.setTimeDateFunctions(dbmd.getTimeDateFunctions());
			}
			catch (SQLException se) {
				se.printStackTrace();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				}
				catch (SQLException se) {
					rs = null;
				}
			}
		}



		return rtnData;
	}

	/**
	 * Column의 정보와 Cross Reference 정보를 모두 제공하는 함수.
	 *
	 * @param conn
	 * @param needCrossRef
	 * @param table
	 * @throws VendorHandlerException
	 */
	public void getTableInfo(Connection conn, String beforeConvEnc, String afterConvEnc, boolean needCrossRef, String _tablePattern, OZTableInfo table) throws VendorHandlerException {
		// With a null connection the method returns and leaves table unchanged, including its
		// valid flag.
		if (conn == null)
			return;

		ResultSet rs = null;
		try {
			String tableName = table.getName();

            DatabaseMetaData dbmd = conn.getMetaData();
            try {
            	// Tries the schema pattern first and retries across all schemas if the driver
            	// rejects that call.
            	rs = dbmd.getColumns(null, _tablePattern, tableName, null);
            }
            catch (SQLException e) {
            	rs = dbmd.getColumns(null, null, tableName, null);
            }

            while (rs.next()) {
            	String col_name = rs.getString("COLUMN_NAME");
                
            	String beforeConv = col_name;
            	// When the two encodings differ, the name's bytes in beforeConvEnc are decoded as
            	// afterConvEnc. An unknown encoding name throws UnsupportedEncodingException, and
            	// a null beforeConvEnc throws NullPointerException; both are wrapped below.
            	if (!beforeConvEnc.equalsIgnoreCase(afterConvEnc)) {

            		beforeConv = new String(col_name.getBytes(beforeConvEnc), afterConvEnc);
            	}

            	// Names and types are appended in the same order, so index i in both lists
            	// describes the same column.
            	table.addColName(beforeConv);
            	table.addColType(rs.getShort("DATA_TYPE"));
            }
            if (rs != null) {
            	rs.close();
            	rs = null;
            }

            if (needCrossRef) {
            	// Each row records the referenced primary key column and the referencing foreign
            	// table and column. A failing query is only printed, and the column list is kept.
            	try {
                	rs = dbmd.getCrossReference(null, _tablePattern, tableName, null, null, null);
                	while (rs.next()) {
                		table.addCrossReference(new CrossReference(rs.getString("PKCOLUMN_NAME"),rs.getString("FKTABLE_NAME"),rs.getString("FKCOLUMN_NAME")));
                	}
                }
                catch (SQLException e) {
                	e.printStackTrace();
                }

            	if (rs != null) {
            		rs.close();
            		rs = null;
            	}
            }

			// Reached only after every step succeeds; any exception leaves valid unset and is
			// rethrown as VendorHandlerException carrying the exception's text.
			table.setValid(true);
		}
         catch (Exception se) {
            throw new VendorHandlerException(se.toString());
         }
	}

	public String makeBitAndStatement(String originValue,String bitAndValue) {
        // Example: ("FLAGS", "4") gives "(BITAND(FLAGS, 4) <> 0)".
        return "(BITAND("+originValue+", "+bitAndValue+") <> 0)";      
    }

	/**
	 * Builds nested two-argument CONCAT calls. For {"A","B","C"} it appends " CONCAT( A", then "
	 * ,CONCAT( B", then " , C" and two closing parens, giving " CONCAT( A ,CONCAT( B , C))". An
	 * empty array gives "", and a single element is returned unchanged.
	 */
	public String makeConcatStatement(String[] concatVal) {
		StringBuffer test = new StringBuffer();
		if(concatVal.length == 0) {
			return test.toString();
		}
		else if(concatVal.length == 1) {
			return concatVal[0];
		}
		else {
			test.append(" CONCAT( "+concatVal[0]);
			String lastString = ")";
			for(int i=1; i < concatVal.length ; i++) {
				if(i != concatVal.length - 1 ) { // not Last
					test.append(" ,CONCAT( "+concatVal[i]);
				}
				else {     
					test.append(" , "+concatVal[i]);
					// The last element closes one parenthesis for each CONCAT opened, and that
					// count is i.
					for(int j=0; j < i; j++) {
						test.append(lastString);
					}
				}

			}

		}

		return test.toString();
	}
	
	public DBMetaInfo getProcedures(Connection conn, String vendor, String catalog, String schemaPattern, String typePattern) throws VendorHandlerException {
		ResultSet rs = null;
		PreparedStatement prepareStatement = null;
		 
		try {
			String _schemaPattern = null;
			// The patterns are widened before use: schemaPattern "HR" becomes "HR%" and
			// typePattern "PAY" becomes "%PAY%", while empty values become "%".
			if (StringUtil.isEmpty(schemaPattern)) {
				_schemaPattern = "%";
			}
			else {
				_schemaPattern = schemaPattern + "%";
			}
			String _typePattern = null;
			if (StringUtil.isEmpty(typePattern)) {
				_typePattern = "%";
			}
			else {
				_typePattern = "%" + typePattern + "%";
			}
			String dbProductName = conn.getMetaData().getDatabaseProductName();
            boolean oracle = false;
            boolean tibero = false;
            
             if (oracleProductName.equalsIgnoreCase(dbProductName)) {
                 oracle = true;
            }
            
            if (tiberoProductName.equalsIgnoreCase(dbProductName)) {
            	tibero = true;
            }
            
         // Oracle reads the all_arguments query, which adds SEQUENCE and orders rows by overload
         // and sequence; other vendors use the driver's getProcedureColumns.
         if (oracle) {
            prepareStatement = getProcedureArgumentsStatement(conn, catalog, _schemaPattern, _typePattern, null);
               rs = prepareStatement.executeQuery();
         } else {
            rs = conn.getMetaData().getProcedureColumns(catalog, _schemaPattern, _typePattern, null);
         }
         // This vendor setting decides below whether an entry may be marked as a function (type
         // 2).
         boolean isSupportfunction = ResourceManager.getInstance().getOZDBConfigManager().getVendor(vendor).getSupportfunction();
         ArrayList<OZProcedureInfo>	rtn = new ArrayList<OZProcedureInfo>();
         OZProcedureInfo prInfo = null;

         int seq = 1;
         boolean isRecord = false;

        String sysCatalog = "";

		while (rs.next()) {
         // PROCEDURE_CAT is read only for Oracle and Tibero; elsewhere sysCatalog stays "", so
         // names carry no package part.
         if (oracle || tibero) {
            sysCatalog = rs.getString("PROCEDURE_CAT");
            if (sysCatalog == null) {
               sysCatalog = "";
            }
         }
		      
         // Only Oracle supplies SEQUENCE; on other vendors every parameter keeps seq 1.
         if (oracle) {
            seq = rs.getInt("SEQUENCE");
         }
		      
         String _typePattern1 = rs.getString("PROCEDURE_NAME");
         // A trailing ";" plus one digit is removed, so "GET_EMP;1" becomes "GET_EMP" and the
         // numbered variants fold into one name.
         if( (_typePattern1.endsWith(";0")) ||
        	 (_typePattern1.endsWith(";1")) ||
             (_typePattern1.endsWith(";2")) ||
             (_typePattern1.endsWith(";3")) ||
             (_typePattern1.endsWith(";4")) ||
             (_typePattern1.endsWith(";5")) ||
             (_typePattern1.endsWith(";6")) ||
             (_typePattern1.endsWith(";7")) ||
             (_typePattern1.endsWith(";8")) ||
             (_typePattern1.endsWith(";9")) ) {
        	 _typePattern1 = _typePattern1.substring(0, _typePattern1.length()-2);
         }

         
		 String procName = null;
		 // procName is schema.name, or schema.package.name when a catalog is present: schema HR,
		 // package PKG and name F give "HR.PKG.F".
		 if (sysCatalog != null && !"".equals(sysCatalog)) { //Oracle Dname 이 있는 경우
			 _typePattern1 = sysCatalog + "." + _typePattern1;
			 procName = rs.getString("PROCEDURE_SCHEM") + "." + _typePattern1;
		 }
		 else {
			 procName = rs.getString("PROCEDURE_SCHEM") + "." + _typePattern1;
		 }
		 // The newest entry with this name is reused; only a newly created entry resets isRecord.
		 prInfo = getOZProcedureInfo(rtn, procName);
		 if (prInfo == null) {
			 prInfo = new OZProcedureInfo();
			 prInfo.setProcedureName(procName);
			 rtn.add(prInfo);
		     isRecord = false;
		 }
		 // oracle and sequence가 이상하면 procedure가 로딩된 오라클 패키지이다
		 if(oracle) {
			 ArrayList<ProcedureParamInfo> tmp = prInfo.getParamList();
			 if(tmp.size() > 0) {
				 ProcedureParamInfo ppiTmp  =  tmp.get(tmp.size()-1);
				 if(seq <= ppiTmp.getSequence()) {
					 prInfo = new OZProcedureInfo();
					 prInfo.setProcedureName(procName);
					 rtn.add(prInfo);
				     isRecord = false;
				 }
			 }
		 }
		 

		 // A parameter without a name, such as a function's return row, is stored as "EMPTY".
		 String colName = rs.getString("COLUMN_NAME");
		 if (colName == null) {
			 colName = "EMPTY";
		 }
		 int colType = rs.getInt("COLUMN_TYPE");
		 int dataType = rs.getInt("DATA_TYPE");
		 String typeName = rs.getString("TYPE_NAME");
		 
		 // A RECORD-typed row is not stored. It sets isRecord, and after that, rows that are
		 // neither IN nor of type OTHER are skipped until a new entry resets the flag.
		 if (typeName.toUpperCase().indexOf("RECORD") >= 0) {
			 isRecord = true;
			 continue;
		 }
		 
		 if (isRecord) {
			 if (dataType != Types.OTHER) {
				 if (colType != DatabaseMetaData.procedureColumnIn) {
					 continue;
				 }
			 }
		 }
		 
		 // 파라미터 방향: 1 입력, 2 출력, 3 입출력, 4 반환값
		 int direction = 1;
		 // InOut and Out both map to 2. Result maps to 3, or to 4 on Informix. Return maps to 4
		 // and also sets the return type. Any other column type keeps 1.
		 if (colType == DatabaseMetaData.procedureColumnInOut || colType == DatabaseMetaData.procedureColumnOut) {
			 direction = 2;
		 } else if (colType == DatabaseMetaData.procedureColumnResult) {
	         if (conn.getMetaData().getDatabaseProductName().toUpperCase().startsWith(informixProductName)) {
	        	 direction = 4;
	         }
	         else {
	        	 direction = 3;
	         }
	     } else if (colType == DatabaseMetaData.procedureColumnReturn) {
	         direction = 4;
         	 prInfo.setReturnType(dataType);
		 }

		 // Without function support, every entry is a procedure (type 1); with it, an entry
		 // becomes type 2 only when a Return row is seen.
		 if (isSupportfunction == false) {
			 prInfo.setProcedureType(1);
         } else {
             if (colType == DatabaseMetaData.procedureColumnReturn) {
            	prInfo.setProcedureType(2);
             }
         }
		 // seq is stored with the parameter so that the overload check above can compare later
		 // rows against it.
		 prInfo.addParam(colName,dataType, typeName, direction, seq);
		      }
		      DBMetaInfo dbmi = new DBMetaInfo();
		      dbmi.setProcedureInfos(rtn);
		      return dbmi;
		   } catch (Exception e) {
		      e.printStackTrace();
		      throw new VendorHandlerException(e.toString());
		   } finally {
		      StreamCloser.closeResultSet(rs);
		      StreamCloser.closeStatement(prepareStatement);
		   }
	}

    /**
     * Returns tableName as is when owner is empty, and "" when tableName is empty. Otherwise it
     * returns "sys." plus tableName: owner "X" with "all_arguments" gives "sys.all_arguments", and
     * the owner text itself does not appear.
     */
    public String getTableName(String owner, String tableName) {
      String tableName2 = "";
      if (StringUtil.isEmpty(owner)) {
            return tableName;
        }
      else if (StringUtil.isEmpty(tableName)) {
            return tableName2;
        }
      else {
         tableName2 = "sys";
         tableName2 = tableName2 + "." + tableName;
      }
      return tableName2;
   }
    
	/**
	 * 함수를 실행하는 데 필요한 argument들을 조회하는 statement를 등록한다.
	 *
	 * @param connection 커넥션 객체.
	 * @param catalog catalog값.
	 * @param schemaPattern 조회할 스키마.
	 * @param typePattern 조회할 타입.
	 * @param columnNamePattern 조회할 컬럼 이름.
	 * @return 프로시져 매개변수를 조회하는 statement가 등록된 preparedStatement 객체.
	 * @throws SQLException 에러발생시 throw.
	 */
	private PreparedStatement getProcedureArgumentsStatement(
		Connection connection, String catalog,
		String schemaPattern, String typePattern,
		String columnNamePattern) throws SQLException {

		// 테이블 이름은 바인드 변수로 지정할 수 없으므로 쿼리에 직접 붙인다.
		String strSchema = "";
		// The owner comes from the repository adapter only when it is an OZRDBRepositoryAdapter;
		// any failure leaves it empty, and the FROM clause is then the bare all_arguments.
		try{
		  	IOZRepository ozRepository = OZRepositoryAdapterFactory.getInstance().getOZRepository();
			if(ozRepository instanceof OZRDBRepositoryAdapter) {
				OZRDBRepositoryAdapter oozrd = (OZRDBRepositoryAdapter)ozRepository;
				strSchema = oozrd.getDBOWNER();
			}
      	}
      	catch(Exception ex){

      	}

		StringBuilder  cmdBuff = new StringBuilder();
		// Columns are renamed to the names the callers read: PROCEDURE_CAT, PROCEDURE_SCHEM,
		// PROCEDURE_NAME, COLUMN_NAME, COLUMN_TYPE, DATA_TYPE, TYPE_NAME and SEQUENCE. Position 0
		// is the return value, and in_out is mapped to the DatabaseMetaData column constants.
		// data_type names map to java.sql.Types values, with Types.OTHER for any name not listed,
		// and OBJECT types are named owner.type.
		cmdBuff.append("SELECT package_name AS procedure_cat,\n" )
				.append("       owner AS procedure_schem,\n")
				.append("       object_name AS procedure_name,\n")
				.append("       argument_name AS column_name,\n")
				.append("       DECODE(position, 0, ")
				.append(DatabaseMetaData.procedureColumnReturn )
				.append(",\n")
				.append("                        DECODE(in_out, 'IN', ")
				.append(DatabaseMetaData.procedureColumnIn)
				.append(",\n")
				.append("                                       'OUT', ")
				.append(DatabaseMetaData.procedureColumnOut)
				.append(",\n")
				.append("                                       'IN/OUT', ")
				.append(DatabaseMetaData.procedureColumnInOut)
				.append(",\n")
				.append("                                       ")
				.append(DatabaseMetaData.procedureColumnUnknown)
				.append(")) AS column_type,\n")
	           .append("       DECODE (data_type, 'CHAR', ")
	           .append(Types.CHAR)
	           .append(",\n")
	           .append("                          'VARCHAR2', ")
	           .append(Types.VARCHAR)
	           .append(",\n")
	           .append("                          'NUMBER', ")
	           .append(Types.DECIMAL)
	           .append(",\n")
	           .append("                          'LONG', ")
	           .append(Types.LONGVARCHAR)
	           .append(",\n")
	           .append("                          'DATE', ")
	           .append(Types.DATE)
	           .append(",\n")
	           .append("                          'RAW', ")
	           .append(Types.VARBINARY)
	           .append(",\n")
	           .append("                          'LONG RAW', ")
	           .append(Types.LONGVARBINARY)
	           .append(",\n")
	           .append("                          'TIMESTAMP', ")
	           .append(Types.TIMESTAMP)
	           .append(", \n")
	           .append("                          'TIMESTAMP WITH TIME ZONE', ")
	           .append(-101)
	           .append(", \n")
	           .append("               'TIMESTAMP WITH LOCAL TIME ZONE', ")
	           .append(-102)
	           .append(", \n")
	           .append("               'INTERVAL YEAR TO MONTH', ")
	           .append(-103)
	           .append(", \n")
	           .append("               'INTERVAL DAY TO SECOND', ")
	           .append(-104)
	           .append(", \n")
	           .append("               'BINARY_FLOAT', 100, 'BINARY_DOUBLE', 101, \n")
			   .append("                          'BLOB',")
			   .append(Types.BLOB)
			   .append(",\n")
			   .append("                          'CLOB',")
			   .append(Types.CLOB)
			   .append(",")
	           .append("               ")
	           .append(Types.OTHER)
	           .append(") AS data_type,\n")
	           .append("       DECODE(data_type, 'OBJECT', type_owner || '.' || type_name, ")
	           .append("              data_type) AS type_name,\n")
	           .append("       DECODE (data_precision, NULL, data_length,\n")
	           .append("                               data_precision) AS precision,\n")
	           .append("       data_length AS length,\n")
	           .append("       data_scale AS scale,\n")
	           .append("       10 AS radix,\n")
	           .append("       1 AS nullable,\n")
	           .append("       NULL AS remarks,\n")
	           .append("       sequence,\n")
	           .append("       overload,\n")
	           .append("       default_value\n")
	           .append(" FROM ")
		   .append(getTableName(strSchema,"all_arguments"))
			.append("\n")
			.append(" WHERE owner LIKE ? ESCAPE '/'\n")
	          .append("  AND ( object_name LIKE ? OR package_name LIKE ? )\n");

		// Rows whose argument_name is null are kept only when data_type is set.
		StringBuilder  partCmdBuff = new StringBuilder();
		partCmdBuff.append("  AND (argument_name LIKE ? ESCAPE '/'\n")
				.append("       OR (argument_name IS NULL\n")
				.append("           AND data_type IS NOT NULL))\n");

		StringBuilder partCmdBuff1 = new StringBuilder();
		// This order keeps each overload's arguments together in sequence order, which the seq
		// comparison in the callers depends on.
		partCmdBuff1.append("ORDER BY procedure_schem, procedure_name, overload, sequence\n");

		// Empty patterns become "%"; the type and column patterns are upper-cased, but the schema
		// pattern is passed as given.
		schemaPattern = (StringUtil.isEmpty(schemaPattern)) ?
			"%" :
				schemaPattern;
		typePattern = (StringUtil.isEmpty(typePattern)) ?
			"%" :
				typePattern.toUpperCase();
		columnNamePattern = (StringUtil.isEmpty(columnNamePattern)) ?
			"%" :
				columnNamePattern.toUpperCase();
		cmdBuff.append(partCmdBuff);
		cmdBuff.append(partCmdBuff1);
		PreparedStatement result =
			connection.prepareStatement(cmdBuff.toString());

		// There are four binds: the owner pattern, then the same type pattern for both object_name
		// and package_name, then the argument name pattern. The caller owns the returned statement
		// and closes it.
		result.setString(1, schemaPattern);
		result.setString(2, typePattern);
		result.setString(3, typePattern);
		result.setString(4, columnNamePattern);
		return result;
	}
	
	
	public DBMetaInfo getProcedureInfo(Connection conn, String vendor, String catalog, String schemaPattern, String typePattern, OZAttributeList attList) throws VendorHandlerException {
		ResultSet rs = null;
		PreparedStatement prepareStatement = null;
		try{
			String dbProductName = conn.getMetaData().getDatabaseProductName();
            boolean oracle = false;
            boolean tibero = false;
            
            if (tiberoProductName.equalsIgnoreCase(dbProductName))
            	tibero = true;

            
             if (oracleProductName.equalsIgnoreCase(dbProductName)) {
                 oracle = true;
            }
             
             // typePattern must contain a dot: the text before the first dot becomes the schema
             // and the text after the last dot becomes the name, so "HR.PKG.GET_EMP" gives "HR"
             // and "GET_EMP". Without a dot, substring throws, and this surfaces as
             // VendorHandlerException.
             String _schemaPattern = typePattern.substring(0, typePattern.indexOf("."));
             
             String tmpStr = typePattern.substring(typePattern.lastIndexOf(".")+1);
             
             if (oracle) {
            	 // On Oracle the schema taken from typePattern replaces schemaPattern, while other
            	 // vendors keep schemaPattern. Unlike getProcedures, no % is added here.
            	 if (!schemaPattern.equalsIgnoreCase(_schemaPattern)) {
            		 schemaPattern = _schemaPattern;
            	 }
            	
             prepareStatement = getProcedureArgumentsStatement(conn, catalog, schemaPattern, tmpStr, null);
               rs = prepareStatement.executeQuery();
         } else {
            rs = conn.getMetaData().getProcedureColumns(catalog, schemaPattern, tmpStr, null);
         }
         boolean isSupportfunction = ResourceManager.getInstance().getOZDBConfigManager().getVendor(vendor).getSupportfunction();
         ArrayList<OZProcedureInfo>	rtn = new ArrayList<OZProcedureInfo>();
         OZProcedureInfo prInfo = null;

         int seq = 1;
         boolean isRecord = false;

        String sysCatalog = "";

		// Rows are folded into entries exactly as in getProcedures: suffix stripping, overload
		// splitting, RECORD skipping and direction mapping.
		while (rs.next()) {
         if (oracle || tibero) {
            sysCatalog = rs.getString("PROCEDURE_CAT");
            if (sysCatalog == null) {
               sysCatalog = "";
            }
         }
		      
         if (oracle) {
            seq = rs.getInt("SEQUENCE");
         }
		      
         String _typePattern1 = rs.getString("PROCEDURE_NAME");
         if( (_typePattern1.endsWith(";0")) ||
        	 (_typePattern1.endsWith(";1")) ||
             (_typePattern1.endsWith(";2")) ||
             (_typePattern1.endsWith(";3")) ||
             (_typePattern1.endsWith(";4")) ||
             (_typePattern1.endsWith(";5")) ||
             (_typePattern1.endsWith(";6")) ||
             (_typePattern1.endsWith(";7")) ||
             (_typePattern1.endsWith(";8")) ||
             (_typePattern1.endsWith(";9")) ) {
        	 _typePattern1 = _typePattern1.substring(0, _typePattern1.length()-2);
         }

         
		 String procName = null;
		 if (sysCatalog != null && !"".equals(sysCatalog)) { //Oracle Dname 이 있는 경우
			 _typePattern1 = sysCatalog + "." + _typePattern1;
			 procName = rs.getString("PROCEDURE_SCHEM") + "." + _typePattern1;
		 }
		 else {
			 procName = rs.getString("PROCEDURE_SCHEM") + "." + _typePattern1;
		 }
		 prInfo = getOZProcedureInfo(rtn, procName);
		 if (prInfo == null) {
			 prInfo = new OZProcedureInfo();
			 prInfo.setProcedureName(procName);
			 rtn.add(prInfo);
		     isRecord = false;
		 }
		 // oracle and sequence가 이상하면 procedure가 로딩된 오라클 패키지이다
		 if(oracle) {
			 ArrayList<ProcedureParamInfo> tmp = prInfo.getParamList();
			 if(tmp.size() > 0) {
				 ProcedureParamInfo ppiTmp  =  tmp.get(tmp.size()-1);
				 if(seq <= ppiTmp.getSequence()) {
					 prInfo = new OZProcedureInfo();
					 prInfo.setProcedureName(procName);
					 rtn.add(prInfo);
				     isRecord = false;
				 }
			 }
		 }
		 

		 String colName = rs.getString("COLUMN_NAME");
		 if (colName == null) {
			 colName = "EMPTY";
		 }
		 int colType = rs.getInt("COLUMN_TYPE");
		 int dataType = rs.getInt("DATA_TYPE");
		 String typeName = rs.getString("TYPE_NAME");
		 
		 if (typeName.toUpperCase().indexOf("RECORD") >= 0) {
			 isRecord = true;
			 continue;
		 }
		 
		 if (isRecord) {
			 if (dataType != Types.OTHER) {
				 if (colType != DatabaseMetaData.procedureColumnIn) {
					 continue;
				 }
			 }
		 }
		 
		 // 파라미터 방향: 1 입력, 2 출력, 3 입출력, 4 반환값
		 int direction = 1;
		 if (colType == DatabaseMetaData.procedureColumnInOut || colType == DatabaseMetaData.procedureColumnOut) {
			 direction = 2;
		 } else if (colType == DatabaseMetaData.procedureColumnResult) {
	         if (conn.getMetaData().getDatabaseProductName().toUpperCase().startsWith(informixProductName)) {
	        	 direction = 4;
	         }
	         else {
	        	 direction = 3;
	         }
	     } else if (colType == DatabaseMetaData.procedureColumnReturn) {
	         direction = 4;
         	 prInfo.setReturnType(dataType);
		 }

		 if (isSupportfunction == false) {
			 prInfo.setProcedureType(1);
         } else {
             if (colType == DatabaseMetaData.procedureColumnReturn) {
            	prInfo.setProcedureType(2);
             }
         }
		 prInfo.addParam(colName,dataType, typeName, direction, seq);
		      }
		      DBMetaInfo dbmi = new DBMetaInfo();
		      dbmi.setProcedureInfos(rtn);
		      // After parsing, every vendor except Oracle and SQL Server runs getReturnValue,
		      // which may append a RETURN_VALUE parameter to an entry in rtn.
		      String dbProductName1 = conn.getMetaData().getDatabaseProductName();
		      if( dbProductName1.equalsIgnoreCase(oracleProductName) || dbProductName1.equalsIgnoreCase(sqlServerProductName)){
		    	 // Oracle, SQL Server는 반환값을 조회하지 않는다.
		      }else{
		    	  getReturnValue(conn, attList, rtn);
		      }
		      
		      
		      return dbmi;
		   } catch (Exception e) {
		      e.printStackTrace();
		      throw new VendorHandlerException(e.toString());
		   } finally {
		      StreamCloser.closeResultSet(rs);
		      StreamCloser.closeStatement(prepareStatement);
		   }
	}
	
	/**
	 * 오라클의 Damo 함수를 조회한다.
	 * 스키마는 하드코딩으로 DAMO만을 조사.
	 *
	 * @param conn 데이터베이스 커넥션.
	 * @param vendor 데이터베이스 벤더명.
	 * @param catalog 카탈로그값.
	 * @param schemaPattern 스키마 이름.
	 * @param typePattern 타입 이름.
	 * @return 프로시저 정보를 담은 DBMetaInfo 객체.
	 * @throws VendorHandlerException 에러 발생시 throw.
	 */
	public DBMetaInfo getDamoFunctions(Connection conn, String vendor, String catalog, String schemaPattern, String typePattern) throws VendorHandlerException {
		ResultSet rs = null;
		PreparedStatement prepareStatement = null;
		 
		try {
			String _schemaPattern = "DAMO";
			String _typePattern = "%";

			String dbProductName = conn.getMetaData().getDatabaseProductName();
            boolean oracle = false;
            boolean tibero = false;
            
             if (oracleProductName.equalsIgnoreCase(dbProductName)) {
                 oracle = true;
            }
            
            if (tiberoProductName.equalsIgnoreCase(dbProductName)) {
            	tibero = true;
            }
            
         if (oracle) {
            prepareStatement = getProcedureArgumentsStatement(conn, catalog, _schemaPattern, _typePattern, null);
               rs = prepareStatement.executeQuery();
         } else {
            rs = conn.getMetaData().getProcedureColumns(catalog, _schemaPattern, _typePattern, null);
         }
         ResourceManager.getInstance().getOZDBConfigManager().getVendor(vendor).getSupportfunction();
         ArrayList<OZProcedureInfo>	rtn = new ArrayList<OZProcedureInfo>();
         OZProcedureInfo prInfo = null;

         int seq = 1;
         boolean isRecord = false;

        String sysCatalog = "";

		while (rs.next()) {
         if (oracle || tibero) {
            sysCatalog = rs.getString("PROCEDURE_CAT");
            if (sysCatalog == null) {
               sysCatalog = "";
            }
         }
		      
         if (oracle) {
            seq = rs.getInt("SEQUENCE");
         }
		      
         String _typePattern1 = rs.getString("PROCEDURE_NAME");
         if( (_typePattern1.endsWith(";0")) ||
        	 (_typePattern1.endsWith(";1")) ||
             (_typePattern1.endsWith(";2")) ||
             (_typePattern1.endsWith(";3")) ||
             (_typePattern1.endsWith(";4")) ||
             (_typePattern1.endsWith(";5")) ||
             (_typePattern1.endsWith(";6")) ||
             (_typePattern1.endsWith(";7")) ||
             (_typePattern1.endsWith(";8")) ||
             (_typePattern1.endsWith(";9")) ) {
        	 _typePattern1 = _typePattern1.substring(0, _typePattern1.length()-2);
         }

         
		 String procName = null;
		 if (sysCatalog != null && !"".equals(sysCatalog)) { //Oracle Dname 이 있는 경우
			 _typePattern1 = sysCatalog + "." + _typePattern1;
			 procName = rs.getString("PROCEDURE_SCHEM") + "." + _typePattern1;
		 }
		 else {
			 procName = rs.getString("PROCEDURE_SCHEM") + "." + _typePattern1;
		 }
		 
		 String colName, typeName;
		 int colType, dataType;
		 
		 //패키지에 대해서는 서비스 함수로 만들지 않고 확인 작업만 한다
		 colType = rs.getInt("COLUMN_TYPE");
     	 dataType = rs.getInt("DATA_TYPE");
		 typeName = rs.getString("TYPE_NAME");
		 
		 // An entry is created only on the first Result or Return row of a name that has no entry
		 // yet, when the raw PROCEDURE_NAME has one of the prefixes and the catalog is empty. The
		 // first four prefixes give damo type 0 and the last four give damo type 1, so an "ENC_X"
		 // return row becomes type 0.
		 if (getOZProcedureInfo(rtn, procName) == null &&
			 (colType == DatabaseMetaData.procedureColumnResult || colType == DatabaseMetaData.procedureColumnReturn)) {
			 
			 String damoName = rs.getString("PROCEDURE_NAME");
			 
			 if((StringUtil.startsWith(damoName, damoPrefixes[0]) ||
	        	 StringUtil.startsWith(damoName, damoPrefixes[1]) || 
	             StringUtil.startsWith(damoName, damoPrefixes[2]) || 
	             StringUtil.startsWith(damoName, damoPrefixes[3]) ) &&
	             StringUtil.isEmpty(sysCatalog)) {
				 prInfo = new OZProcedureInfo();
				 prInfo.setProcedureName(procName);
				 rtn.add(prInfo);
			     isRecord = false;
			     prInfo.setDamoType(0);
			 }
			 if((StringUtil.startsWith(damoName, damoPrefixes[4]) || 
		        	 StringUtil.startsWith(damoName, damoPrefixes[5]) || 
		        	 StringUtil.startsWith(damoName, damoPrefixes[6]) || 
		        	 StringUtil.startsWith(damoName, damoPrefixes[7]) )
		        	 && StringUtil.isEmpty(sysCatalog)) {
				 prInfo = new OZProcedureInfo();
				 prInfo.setProcedureName(procName);
				 rtn.add(prInfo);
			     isRecord = false;
			     prInfo.setDamoType(1);
			 }
		 }
		 

		 // Rows for names that never got an entry are dropped here, so only the prefixed functions
		 // collect parameters.
		 prInfo = getOZProcedureInfo(rtn, procName);
		 if (prInfo == null) continue;

		 // sequence가 마지막 파라미터보다 작거나 같으면 새 프로시저 정보로 등록한다
		 ArrayList<ProcedureParamInfo> tmp = prInfo.getParamList();
		 // Here the overload check runs for every vendor, not only Oracle.
		 if(tmp.size() > 0) {
			 ProcedureParamInfo ppiTmp  =  tmp.get(tmp.size()-1);
			 if(seq <= ppiTmp.getSequence()) {
				 prInfo = new OZProcedureInfo();
				 prInfo.setProcedureName(procName);
				 rtn.add(prInfo);
				 isRecord = false;
			 }
		 }
		 
		 String colName1 = rs.getString("COLUMN_NAME");
		 if (colName1 == null) {
			 colName = "EMPTY";
		 } else {
			 colName = colName1;
		 }
		 
		 if (typeName.toUpperCase().indexOf("RECORD") >= 0) {
			 isRecord = true;
			 continue;
		 }
		 
		 if (isRecord) {
			 if (dataType != Types.OTHER) {
				 if (colType != DatabaseMetaData.procedureColumnIn) {
					 continue;
				 }
			 }
		 }
		 
		 // 파라미터 방향: 1 입력, 2 출력, 3 입출력, 4 반환값
		 int direction = 1;
		 // Unlike in getProcedures, Result is always 3 here, and every stored entry is marked type
		 // 2.
		 if (colType == DatabaseMetaData.procedureColumnInOut || colType == DatabaseMetaData.procedureColumnOut) {
			 direction = 2;
		 } else if (colType == DatabaseMetaData.procedureColumnResult) {
			 direction = 3;
	     } else if (colType == DatabaseMetaData.procedureColumnReturn) {
	         direction = 4;
         	 prInfo.setReturnType(dataType);
		 }

		 prInfo.setProcedureType(2);
		 prInfo.addParam(colName,dataType, typeName, direction, seq);
		      }
		      DBMetaInfo dbmi = new DBMetaInfo();
		      dbmi.setProcedureInfos(rtn);

		      
		      return dbmi;
		   } catch (Exception e) {
		      e.printStackTrace();
		      throw new VendorHandlerException(e.toString());
		   } finally {
		      StreamCloser.closeResultSet(rs);
		      StreamCloser.closeStatement(prepareStatement);
		   }		
	}
	
	/**
	 * 이름이 proName인 프로시저 정보를 리스트의 뒤에서부터 찾는다.
	 */
	protected OZProcedureInfo getOZProcedureInfo(ArrayList procList, String proName) {
		OZProcedureInfo pi = null;
		int size = procList.size();
		for (int i = size - 1; i >= 0; i--) {
			pi = (OZProcedureInfo) procList.get(i);
			if (pi.getProcedureName().equals(proName)) {
				break;
			}
			pi = null;
		}
		return pi;
	}
	
	/**
	 * 첫 번째 프로시저를 실행하여 결과로 ResultSet이 반환되면 RETURN_VALUE 파라미터를 추가한다.
	 */
	protected void getReturnValue(Connection conn, OZAttributeList attList, ArrayList procList) throws Exception {
		CallableStatement cstmt = null;
		ResultSet rs = null;

		try {
			// pi is the newest entry with the first entry's name, which is a later overload when
			// several share that name. An empty list throws, and the catch below prints it.
			String procedureName = ((OZProcedureInfo)procList.get(0)).getProcedureName();
			String dbProductName = conn.getMetaData().getDatabaseProductName();

			OZProcedureInfo pi = getOZProcedureInfo(procList, procedureName);
			ArrayList paramList = pi.getParamList();
			int type = pi.getProcedureType();
			int paramCount = 0;
			boolean isRecord = false;
			// paramCount counts every parameter except the return value.
			for (int i = 0; i < paramList.size(); i++) {
				ProcedureParamInfo ppi = (ProcedureParamInfo) paramList.get(i);
				
				if (ppi.getDirection() != 4) {
					paramCount++;
				}
				
			     if (ppi.getParamTypeName().toUpperCase().indexOf("RECORD") >= 0) {
			    	 isRecord = true;
			     }
			}
			
			// If any parameter is RECORD-typed, only IN parameters and non-return parameters whose
			// type name contains CURSOR are counted.
			if (isRecord) {
				paramCount = 0;
				for (int i = 0; i < paramList.size(); i++) {
					ProcedureParamInfo ppi = (ProcedureParamInfo) paramList.get(i);
					if (ppi.getDirection() == 1) {
						paramCount++;
					} else if (ppi.getDirection() == 4) {
						continue;
					} else if (ppi.getParamTypeName().toUpperCase().indexOf("CURSOR") >= 0) {
						paramCount++;
					}
				}
			}
			
			
			String factoryList = null;
			
			// Type 1 is called as a procedure; otherwise a leading placeholder takes the return
			// value, in Altibase's form or in the JDBC escape form. A function HR.F with two
			// inputs gives "{ ? = call HR.F( ?,? ) }".
			if (type == 1) {
				factoryList = "{ call " + procedureName + "( ";
			} else {
				if(dbProductName.equalsIgnoreCase(altibaseProductName)){
					factoryList = "{ call ? := " + procedureName + "( ";
				}
				else{
					factoryList = "{ ? = call " + procedureName + "( ";
				}
			}
			for (int i = 0; i < paramCount; i++) {
				factoryList = factoryList + "?,";
			}
			// Drops the last character: the trailing comma or, with no parameters, the space after
			// "(", giving for example "{ call HR.P( ) }".
			String call = factoryList.substring(0,factoryList.length()-1) + " ) }";
			cstmt = conn.prepareCall(call);

			// Indexes are assigned in paramList order, so the leading return placeholder gets
			// index 1 only when the return parameter comes first. Input values are looked up in
			// attList by parameter name.
			int num = 0;
			StringBuffer valueList = new StringBuffer();
			for (int i = 0; i < paramList.size(); i++) {
				ProcedureParamInfo ppi = (ProcedureParamInfo) paramList.get(i);
				String str = attList.getValue(ppi.getParamName());
				switch (ppi.getDirection()) {
				case 1:
					num++;
					setData(cstmt, ppi, str, num);
					valueList.append(" " + num + ":Input = " + str + ",");
					break;
				case 2:
					num++;
					// On Tibero, cursor-typed output parameters are registered with a
					// driver-specific type code instead of their own JDBC type.
					if(tiberoProductName.equalsIgnoreCase(dbProductName) && ppi.getParamTypeName().toUpperCase().indexOf("CURSOR") >= 0) {
						cstmt.registerOutParameter(num,-17);
					}
					else {
						cstmt.registerOutParameter(num,ppi.getParamType());
					}
					break;
				case 3:
					num++;
					setData(cstmt, ppi, str, num);
					cstmt.registerOutParameter(num,ppi.getParamType());
					valueList.append(" " + num + ":InputOutput = " + str + ",");
					break;
				// For a procedure (type 1) the return row has no placeholder and takes no index.
				case 4:
					if (type == 1) {
						break;
					}
					num++;
					cstmt.registerOutParameter(num,ppi.getParamType());
					break;
				}
			}

			String tmp = valueList.toString();
			if (!"".equals(tmp)) {
				tmp = tmp.substring(0, tmp.length() - 1);
			}
			// The procedure really runs with the given values, so any effects it has on the
			// database happen during this metadata call.
			cstmt.execute();
			rs = cstmt.getResultSet();
			// A result set from the call marks the entry as returning one: a RETURN_VALUE
			// parameter of Types.OTHER is appended with direction 4 and sequence 1.
			if(rs != null) {
				pi.addParam("RETURN_VALUE", Types.OTHER, "RESULTSET",  4, 1);
			}
			rs.close();
			rs = null;
			
			cstmt.close();
			cstmt = null;
		}catch(Exception cse) {
			System.out.println(cse.getMessage());
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				}
				catch (SQLException e) {
				}
			}
			if (cstmt != null) {
		        try {
		        	cstmt.close();
		        	cstmt = null;
		        }
		        catch (SQLException e) {
		        }
			}
		}
		
	}

	/**
	 * Converts the attribute text according to the parameter's JDBC type. NUMERIC and DECIMAL are
	 * parsed as long, so "12.5" throws NumberFormatException; REAL and FLOAT are parsed as float
	 * and widened to double. A null value makes the numeric and date parsers throw, while the
	 * default case passes null to setString.
	 */
	protected void setData(CallableStatement cstmt, ProcedureParamInfo ppi, String value, int num) throws Exception {
		switch (ppi.getParamType()) {
		case java.sql.Types.TINYINT:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.INTEGER:
			cstmt.setInt(num, Integer.parseInt(value));
			break;

		case java.sql.Types.BIGINT:
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			cstmt.setLong(num, Long.parseLong(value));
			break;

		case java.sql.Types.REAL:
		case java.sql.Types.FLOAT:
			cstmt.setDouble(num, Float.parseFloat(value));
			break;

		case java.sql.Types.DOUBLE:
			cstmt.setDouble(num, Double.parseDouble(value));
			break;

		case java.sql.Types.DATE:
			// Date.valueOf expects yyyy-[m]m-[d]d, Time.valueOf expects hh:mm:ss, and
			// Timestamp.valueOf expects yyyy-mm-dd hh:mm:ss with an optional fraction; any other
			// text throws IllegalArgumentException.
			cstmt.setDate(num, java.sql.Date.valueOf(value));
			break;

		case java.sql.Types.TIME:
			cstmt.setTime(num, java.sql.Time.valueOf(value));
			break;

		case java.sql.Types.TIMESTAMP:
			cstmt.setTimestamp(num, java.sql.Timestamp.valueOf(value));
			break;

		case java.sql.Types.BIT:
			cstmt.setBoolean(num, StringUtil.toBoolean(value));
			break;
      
		default:
			cstmt.setString(num, value);
			break;
		}
	}
}
