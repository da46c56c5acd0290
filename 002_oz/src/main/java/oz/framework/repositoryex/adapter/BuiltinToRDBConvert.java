/*
 * Copies the repository tables from an embedded HSQLDB store into another database reached through
 * a given JDBC driver and URL. main checks the command-line arguments and stores them in the
 * static fields, and the constructor then runs convert at once. convert opens both connections and
 * checks that no target table or view has one of the managed names. It then creates the tables and
 * their indexes, copies the rows table by table on one transaction, and commits once at the end.
 * createdTables remembers which tables this instance created, so that a failed run on an Oracle
 * driver can drop them again.
 */
package oz.framework.repositoryex.adapter;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;

import oz.framework.repositoryex.adapter.rdb.SchemaDefinitions;
import oz.util.StringUtil;

/**
 * 
 * <br/> BuildinStorage의 데이터를 RDB 레파지토리로 이관시키는 도구 실행
 * 1.대상 디비에 같은 이름의 테이블이 이미 있으면 예외를 던진다.
 * 2.데이터 이관 오류시 NOT COMMIT함
 * 3.컨버트 대상 테이블(oz_item.oz_user.oz_category,group은 index를 지정한다.)
 * 인자: 경로, 드라이버, URL, 사용자 ID, 비밀번호 [, DATE 컬럼 타입]
 **/
public class BuiltinToRDBConvert {

	
	/**
	 * Constructing the object runs the whole conversion, so ROOT_PATH, DRIVER, URL, ID, PWD and
	 * DATE_FIELD must already be assigned; main does that before it calls this constructor.
	 */
	public BuiltinToRDBConvert() {
		convert();
	}

	/**
	 * Directory that holds the HSQLDB files; convert removes at most one trailing slash and then
	 * one trailing backslash before building the source URL.
	 */
	public static String ROOT_PATH = "";
	public static String DRIVER = "";
	public static String URL = "";
	public static String ID = "";
	public static String PWD = "";
	/**
	 * Column type written in place of every schema column declared as DATE; main sets it to "DATE"
	 * when the optional sixth argument is missing or empty.
	 */
	public static String DATE_FIELD = "";

	public static final String BUILTIN_DBNAME = "db_file";
	/**
	 * Keys are the names of the tables this instance created, and the values are empty strings;
	 * dropTables reads only the keys.
	 */
	private Hashtable createdTables = new Hashtable();

	/**
	 * 데이터 컨버팅 로직<br>
	 * Source 데이터 베이스 : HSQLDB<br>
	 * Target 데이터 베이스 : DRIVER, URL로 지정한 RDB<br>
	 **/
	public void convert() {

		Connection srcConn = null;
		Connection destConn = null;

		try {

			// Trims one trailing separator so the join below puts exactly one "/" before the
			// database name, e.g. "/repo/" becomes "/repo" and gives "jdbc:hsqldb:/repo/db_file".
			if( ROOT_PATH.endsWith("/") ) {
				ROOT_PATH = ROOT_PATH.substring(0, ROOT_PATH.length() - 1);
			}
			if( ROOT_PATH.endsWith("\\") ) {
				ROOT_PATH = ROOT_PATH.substring(0, ROOT_PATH.length() - 1);
			}

			// 1. 빌트인 스토리지에 접속한다.
			String url = "jdbc:hsqldb:" + ROOT_PATH + "/" + BUILTIN_DBNAME;
			Class.forName("org.hsqldb.jdbcDriver"); // HSQLDB 드라이버를 로딩한다
			srcConn = DriverManager.getConnection(url, "sa", "");

			// 2. 외부디비에 접속한다.
			Class.forName(DRIVER);
			destConn = DriverManager.getConnection(URL, ID, PWD);
			// Auto-commit is turned off so every insert waits for the single commit below; a
			// failure before that commit leaves the copied rows uncommitted.
			destConn.setAutoCommit(false);

			// 3. 테이블들을 생성한다.
			createTables(destConn);
			
            System.out.println("");
			// 4. 데이터를 이관한다.
			transferData(srcConn, destConn);
            System.out.println("");            

			// 5. 커밋한다.
			destConn.commit();

            System.out.println("Builtin repository to RDB repository convert ok.");
			
		} catch(Exception e) {

            // 1. exception이 발생했다면 롤백을 한다.
			try {if (srcConn != null) srcConn.rollback();} catch(Exception e2) {}
			try {if (destConn != null) destConn.rollback();} catch(Exception e2) {}
			
            // The created tables are dropped only when the driver class name contains "oracle" in
            // any letter case; for any other driver only the rollbacks above run.
            if (DRIVER.toLowerCase().indexOf("oracle")>=0) {
                // 2. oracle 이면 생성한 테이블들을 삭제한다.
                dropTables(destConn);                
            }


			// 3. stack trace 를 찍어준다.
			e.printStackTrace();

		} finally {

			// Both connections are closed here whether the conversion succeeded or failed.
			try {if (srcConn != null) srcConn.close();} catch(Exception e) {}
			try {if (destConn != null) destConn.close();} catch(Exception e) {}

		}

	}

	/**
	 * 
	 * <br/><br/>방금전에 생성한 테이블들을 삭제한다.
	 *
	 * @param destConn
	 **/	
	private void dropTables(Connection destConn) {
		
		// A Hashtable enumeration has no defined order, so tables are not dropped in creation
		// order; the cascade constraints clause lets each drop go ahead without regard to
		// dependencies.
		Enumeration keyEnum = createdTables.keys();
		while(keyEnum.hasMoreElements()) {
			
			String tableName = (String)keyEnum.nextElement();
			dropTable(destConn, tableName);
			
		}
		
		
	}

	/**
	 * 
	 * <br/><br/>테이블을 삭제하는 메소드
	 *
	 * @param destConn
	 * @param tableName
	 **/
	private void dropTable(Connection destConn, String tableName) {
		
		Statement stmt = null;
		
		try {
			
			stmt = destConn.createStatement();
			// A failed drop is printed and ignored, so dropTables still tries every remaining
			// table.
			String sql = "drop table " + tableName + " cascade constraints";
			
			System.out.println(sql);			
			stmt.executeUpdate(sql);
			
		} catch(Exception e) {
			
			e.printStackTrace();
			
		} finally {
			
			try { if (stmt != null) stmt.close(); } catch(Exception e) {}
			
		}
		
	}

	/**
	 * @param srcConn
	 * @param destConn
	 * @throws Exception 
	 **/
	private void transferData(Connection srcConn, Connection destConn) throws Exception {
		
		// Tables are copied in the order createTables creates them. The four perm tables are named
		// by literal because PERM_TABLE[0] has been overwritten during creation and now holds only
		// the last name.
		transferTable(srcConn, destConn, SchemaDefinitions.SYSTEM_TABLE[0]);
		transferTable(srcConn, destConn, SchemaDefinitions.ITEM_TABLE[0]);
        transferTable(srcConn, destConn, SchemaDefinitions.ITEM_HISTORY_EX_TABLE[0]);
		transferTable(srcConn, destConn, SchemaDefinitions.CATEGORY_TABLE[0]);
		transferTable(srcConn, destConn, SchemaDefinitions.GROUP_TABLE[0]);
		transferTable(srcConn, destConn, SchemaDefinitions.USER_TABLE[0]);
		transferTable(srcConn, destConn, "oz_perm_item");
		transferTable(srcConn, destConn, "oz_perm_category");
		transferTable(srcConn, destConn, "oz_perm_user");
		transferTable(srcConn, destConn, "oz_perm_group");

	}

	/**
	 * @param srcConn
	 * @param destConn
	 * @param table
	 * @throws Exception 
	 **/
	private void transferTable(Connection srcConn, Connection destConn, String table) throws Exception {
		
		PreparedStatement destPstmt = null;
		Statement srcStmt = null;
		try {
			
			srcStmt = srcConn.createStatement();
			// The insert built below has no column list, so it relies on the target table's
			// columns being in the same order as this select * returns them.
			ResultSet srcRs = srcStmt.executeQuery("select * from " + table);
			
			ResultSetMetaData srcRsmd = srcRs.getMetaData();
			
			int columnCount = srcRsmd.getColumnCount();
			String[] columns = new String[columnCount];
			int[] columnsType = new int[columnCount];
			// The JDBC types are read once per table from the metadata and reused to bind every
			// row.
			for (int i = 0; i < columnCount; i++) {
				columns[i] = srcRsmd.getColumnLabel(i + 1);

				// 바인딩할 때 collumType을 체크해서 실제타입으로 셋팅한다.
				int columnType = srcRsmd.getColumnType(i + 1);
				columnsType[i] = columnType;				
			}

			// insert문을 만든다.
			String insertSql = "insert into " + table + " values ( ?";
			for (int i = 0; i < columnCount - 1; i++) {
				insertSql += ", ? ";
			}
			insertSql += ")";
			
			destPstmt = destConn.prepareStatement(insertSql);
			
			// Each row is inserted separately on the same prepared statement, and nothing is
			// committed here.
			while(srcRs.next()) {
				
				// 데이터를 모두 binding 한다.
				for (int i = 0; i < columnCount; i++) {
					
					setStatementValue(srcRs, columnsType[i], i + 1, destPstmt);
					
				}

				// insert 한다.
				destPstmt.executeUpdate();
				
			}
			
			System.out.println("table=" + table + " data transer ok.");
			
		} catch(Exception e) {
			
			// The error is printed and then rethrown, so convert rolls back and no later table is
			// copied.
			e.printStackTrace();
            throw e;
			
		} finally {
			
			try { if (srcStmt != null) srcStmt.close(); } catch(Exception e) {}
			try { if (destPstmt != null) destPstmt.close(); } catch(Exception e) {}
			
		}
		
	}

	/**
	 * @param srcRs
	 * @param columnType
	 * @param index
	 * @param destPstmt
	 * @throws Exception 
	 **/
	private void setStatementValue(ResultSet srcRs, int columnType, int index, PreparedStatement destPstmt) throws Exception {
		// INTEGER columns check wasNull. DATE, TIME and TIMESTAMP values are passed on as objects,
		// which are null for SQL NULL. Every other type, including numeric types other than
		// INTEGER, is read and bound as a string, and the target driver converts it.
		switch(columnType) {
			case Types.INTEGER:
				// `getInt` returns 0 for SQL NULL, so `wasNull` is checked to bind NULL instead.
				int intValue = srcRs.getInt(index);
				if (srcRs.wasNull()) {
					destPstmt.setNull(index, Types.INTEGER);
				} else {
					destPstmt.setInt(index, intValue);
				}
				break;
			case Types.DATE:	
				destPstmt.setDate(index, srcRs.getDate(index));
				break;	
			case Types.TIME:	
				destPstmt.setTime(index, srcRs.getTime(index));
				break;
			case Types.TIMESTAMP:	
				destPstmt.setTimestamp(index, srcRs.getTimestamp(index));
				break;				
			default:
				destPstmt.setString(index, srcRs.getString(index));
				break;
		}
		
	}

	/**
	 * @param destConn
	 * @throws Exception 
	 **/
	private void createTables(Connection destConn) throws Exception {
		
		//1.테이블들의 이름과 같은 테이블들이 존재하는지 확인
		checkTableNames(destConn);

		// 1. oz_system 테이블을 만든다.
		createTable(destConn, SchemaDefinitions.SYSTEM_TABLE);

		// 2. oz_item
		createTable(destConn, SchemaDefinitions.ITEM_TABLE);
        
        // 2-1. oz_version ex item table
        createTable(destConn, SchemaDefinitions.ITEM_HISTORY_EX_TABLE);        

		// 3. oz_category
		createTable(destConn, SchemaDefinitions.CATEGORY_TABLE);

		// 4. oz_group
		createTable(destConn, SchemaDefinitions.GROUP_TABLE);

		// 5. oz_user
		createTable(destConn, SchemaDefinitions.USER_TABLE);
		
		// 6. perm tables
		SchemaDefinitions.PERM_TABLE[0] = "oz_perm_item";
		// PERM_TABLE is one shared definition whose name slot is overwritten before each call, so
		// all four perm tables get the same columns; after this method the slot holds
		// "oz_perm_group".
		createTable(destConn, SchemaDefinitions.PERM_TABLE);
		SchemaDefinitions.PERM_TABLE[0] = "oz_perm_category";
		createTable(destConn, SchemaDefinitions.PERM_TABLE);
		SchemaDefinitions.PERM_TABLE[0] = "oz_perm_user";
		createTable(destConn, SchemaDefinitions.PERM_TABLE);
		SchemaDefinitions.PERM_TABLE[0] = "oz_perm_group";
		createTable(destConn, SchemaDefinitions.PERM_TABLE);
        

        
	}

	/**
	 * @param conn
	 * @param table 테이블 이름과 컬럼 이름/타입 쌍들
	 * @throws Exception 
	 **/
	private void createTable(Connection conn, String[] table) throws Exception {

		Statement stmt = null;

		try {
			
			stmt = conn.createStatement();

			// table[0] is the table name, followed by pairs of column name and type, so the array
			// length must be odd. For {"t","a","INT","b","DATE"} with DATE_FIELD "TIMESTAMP", the
			// SQL is "create table t(a INT, b TIMESTAMP)".
			String sql = "create table " + table[0];
			sql += "(";
			
			for (int i = 1; i < table.length; i+=2) {
				
				String columnName = table[i];
				String columnType = table[i+1];
				
				// The DATE type is matched in any letter case and replaced by the configured
				// DATE_FIELD type.
				if ("DATE".equalsIgnoreCase(columnType)) {
					sql += columnName + " " + DATE_FIELD;
				} else {
					sql += columnName + " " + columnType;
				}

				if (i + 2 < table.length) {
					sql += ", ";
				}

			}
			
			sql += ")";
			System.out.println(sql);			
			stmt.executeUpdate(sql);
			
            // The table is recorded as soon as its create statement succeeds and before its
            // indexes are built, so a failed index still leaves the table listed for dropTables.
            this.createdTables.put(table[0], "");            
			
            if ( (table[0].equals("oz_item")) || 
                    (table[0].equals("oz_category")) || 
                        (table[0].equals("oz_user")) || 
                            (table[0].equals("oz_group")) ) {
                // ---------------------------------------------------------------------------
                // index들을 추가한다.
                // ---------------------------------------------------------------------------
                
                String prefix = table[0].substring(0, 7);                
                
                // The first seven characters form the index prefix: "oz_item", "oz_cate",
                // "oz_user" and "oz_grou". For example, oz_category gets the index oz_cate_idx_id.
                sql = "CREATE INDEX " + prefix + "_idx_id ON " + table[0] + "  (id)";
                stmt.executeUpdate(sql);
                
                sql = "CREATE INDEX " + prefix + "_idx_p_id ON " + table[0] + "  (p_id)";
                stmt.executeUpdate(sql);
                
                sql = "CREATE INDEX " + prefix + "_idx_fpath ON " + table[0] + "  (full_path)";
                stmt.executeUpdate(sql);
                
                                
            }
            
            if ( table[0].equals("oz_item") || 
                    (table[0].equals("oz_category")) || 
                        (table[0].equals("oz_group")) ) {
                // ---------------------------------------------------------------------------
                // u_id 인덱스를 추가한다.
                // ---------------------------------------------------------------------------
                
                String prefix = table[0].substring(0, 7);                
                
                // The u_id index is built only for item, category and group; oz_user does not get
                // one.
                sql = "CREATE INDEX " + prefix + "_u_id ON " + table[0] + "  (u_id)";
                stmt.executeUpdate(sql);
            }
            
            if (table[0].startsWith("oz_perm")) {

                // ---------------------------------------------------------------------------
                // executer, object 인덱스들을 추가한다.
                // ---------------------------------------------------------------------------
                
                String prefix = table[0].substring(0, 12);                
                
                // The first twelve characters keep the four perm prefixes distinct:
                // "oz_perm_item", "oz_perm_cate", "oz_perm_user" and "oz_perm_grou".
                sql = "CREATE INDEX " + prefix + "_eid ON " + table[0] + "  (executer_id)";
                stmt.executeUpdate(sql);
                
                sql = "CREATE INDEX " + prefix + "_oid ON " + table[0] + "  (object_id)";
                stmt.executeUpdate(sql);
            }
            
            if ( table[0].equals("oz_category") || 
                    (table[0].equals("oz_group")) ) {
                // ---------------------------------------------------------------------------
                // lft, rgt 인덱스들을 추가한다.
                // ---------------------------------------------------------------------------
                
                String prefix = table[0].substring(0, 7);                
                
                // The lft and rgt indexes are built only for category and group.
                sql = "CREATE INDEX " + prefix + "_lft ON " + table[0] + "  (lft)";
                stmt.executeUpdate(sql);
                
                sql = "CREATE INDEX " + prefix + "_rgt ON " + table[0] + "  (rgt)";
                stmt.executeUpdate(sql);
            }

		} catch (Exception e) {
            throw e;
		} finally {
			try { if (stmt != null) stmt.close(); } catch(Exception e) {}
		}
	}

	/**
	 * @param conn
	 * @throws Exception 
	 **/
	private void checkTableNames(Connection conn) throws Exception {

		// 타켓 디비의 모든 테이블들의 정보를 얻는다.
		DatabaseMetaData dmd = null;
        ResultSet tables = null;
		try {
			
			dmd = conn.getMetaData(); 
            // The null patterns list every table and view in every catalog and schema the
            // connection can see. Column 3 is TABLE_NAME, and the match ignores case, so a view
            // named OZ_ITEM also stops the run.
            tables = dmd.getTables(null, null, null, new String[] {"TABLE", "VIEW"}); 

            while(tables.next()) {

            	String table_name = tables.getString(3);

                boolean isException = SchemaDefinitions.SYSTEM_TABLE[0].equalsIgnoreCase(table_name) ||
                                         SchemaDefinitions.ITEM_TABLE[0].equalsIgnoreCase(table_name) ||
                                             SchemaDefinitions.ITEM_HISTORY_EX_TABLE[0].equalsIgnoreCase(table_name) ||
                                                 SchemaDefinitions.CATEGORY_TABLE[0].equalsIgnoreCase(table_name) ||
                                                     SchemaDefinitions.GROUP_TABLE[0].equalsIgnoreCase(table_name) ||
                                                         SchemaDefinitions.USER_TABLE[0].equalsIgnoreCase(table_name) ||
                                                             "oz_perm_item".equalsIgnoreCase(table_name) ||
                                                                 "oz_perm_category".equalsIgnoreCase(table_name) ||
                                                                     "oz_perm_user".equalsIgnoreCase(table_name) ||
                                                                         "oz_perm_group".equalsIgnoreCase(table_name);
				if (isException) {
					
					String message = "already " + table_name + "table name is exist.";
					// Stops at the first clash; convert catches this error, and because nothing
					// has been created yet, there is nothing to drop.
					throw new Exception(message);
					
				}

            }

		} catch (Exception e) {

			throw e;

		} finally {

            if (tables != null) { tables.close(); tables = null; }
            dmd = null;
            
		}
	}

	/**
	 * @param args 경로, 드라이버, URL, 사용자 ID, 비밀번호 [, DATE 컬럼 타입]
	 **/
	public static void main(String[] args) {
		
        try {
            
            // Arguments 0 to 4 must be present and not empty; a shorter array makes args[i] throw
            // ArrayIndexOutOfBoundsException, which the outer Throwable catch prints.
            if (args == null) throw new NullPointerException("arguments is null.");

            
            if (StringUtil.isNullOrEmpty(args[0])) throw new NullPointerException("path arguments is null or empty.");
            if (StringUtil.isNullOrEmpty(args[1])) throw new NullPointerException("driver arguments is null or empty.");
            if (StringUtil.isNullOrEmpty(args[2])) throw new NullPointerException("url arguments is null or empty.");
            if (StringUtil.isNullOrEmpty(args[3])) throw new NullPointerException("userid arguments is null or empty.");
            if (StringUtil.isNullOrEmpty(args[4])) throw new NullPointerException("password arguments is null or empty.");
            
            ROOT_PATH = args[0];
            DRIVER = args[1];
            URL = args[2];
            ID = args[3];
            PWD = args[4];
            
            // The sixth argument is optional: a missing index throws and is caught here, and falls
            // back to "DATE" just like an empty value.
            try {
                if (StringUtil.isNullOrEmpty(args[5])) {
                    DATE_FIELD = "DATE";
                    
                } else {
                    DATE_FIELD = args[5];
                }
                
            } catch(Exception e) {
                DATE_FIELD = "DATE";
            }
            
            // Failures during the conversion are caught and printed inside convert, so this outer
            // catch sees only errors from argument handling.
            new BuiltinToRDBConvert();
            
        } catch(Throwable e) {
            e.printStackTrace();
        }
			
            
	}

}
