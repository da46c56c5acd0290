package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import oz.framework.db.OZConnection;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.IOZRepositoryMultiLoginUser;
import oz.framework.repositoryex.OZRepositoryException;

/** 
 * RDBリポジトリのユーザーログイン可否およびグループ管理者の判定を行う。
 */
public class RDBUserManager implements IOZRepositoryMultiLoginUser {

	private OZRDBRepositoryAdapter adapter = null; //Repositoryアダプタ
	public OZLog log = null;
	OZRDBUtil util = null;
	
	/**
	 * The utility is taken from the adapter's db once, so the adapter must already have its db set
	 * when this manager is built.
	 */
	public RDBUserManager(OZRDBRepositoryAdapter adapter, OZLog log){
		
		this.adapter = adapter;
		this.log = log;
		util = this.adapter.db;
	}
	
	public int getAccessTypeMultiLoginUser() {
		return 7;
	}

	public IOZRepository getOZRepository() throws OZRepositoryException{
		return this.adapter;
	}

	/**
	 * Sets login_enabled to 0 for the named user. Errors are logged and rolled back, not rethrown,
	 * so callers cannot tell a failed update from a successful one.
	 */
	public void disableUserLogin(Object login)
		throws OZRepositoryException {
		
		OZConnection conn = null;
		Statement stmt    = null;
		int [] userID = null;
		int uID = 0;
		int uType = 0;
	
		try {
			conn = this.adapter.db.getConn();
			stmt = conn.createStatement();
			// Of the getUserID result, this class uses index 0 as the user id, index 1 as the
			// parent group id (see isGroupAdmin) and index 2 as the user type.
			userID  = this.adapter.db.getUserID(stmt, login.toString());
			uID     = userID[0];
			uType   = userID[2];
			// Users with this type or this id are left unchanged, and the method returns without
			// updating anything.
			if(uType == 1048576){
				return;
			}
			if(uID == 1048577) {
				return;
			}
			
			String queryStr =
				" update " +
				this.util.getTableName("oz_user") +
				" set login_enabled = 0 " +
				" where name = '" + this.util.makeQueryString(login.toString()) + "' ";
			this.adapter.db.executeUpdate(stmt, queryStr);
			
		}catch(Exception e) {
			this.log.error(e.getMessage(), e);
			conn.rollback();
		}finally{
			try { 
				if(stmt!=null)  stmt.close(); 
				stmt = null;
			}catch(Exception ignore) {/*NOP*/}
			// This runs on the early returns too, so the connection is handed back on every path.
			this.adapter.db.freeConn(conn);
		}
	}

	/**
	 * Sets login_enabled to 1 for the named user. Unlike disable, it skips guest logins and checks
	 * only the type, not the id.
	 */
	public void enableUserLogin(Object login)
		throws OZRepositoryException {
		
		if(OZRDBUtil.isAccessGuest(login.toString()) == true){
			return;
		}
	
		OZConnection conn = null;
		Statement stmt    = null;
		
		try {
			conn = this.adapter.db.getConn();
			stmt = conn.createStatement();
			int [] userID = this.adapter.db.getUserID(stmt, login.toString());
			int uID = userID[0];
			int uType = userID[2];
			if(uType == 1048576){
				return;
			}
			
			String queryStr =
				" update " +
				this.util.getTableName("oz_user") +
				" set login_enabled = 1 " +
				" where name = '" + this.util.makeQueryString(login.toString()) + "' ";
			this.adapter.db.executeUpdate(stmt, queryStr);
			
		}catch(Exception e) {
			this.log.error(e.getMessage(), e);
			conn.rollback();
		}finally{
			try { 
				if(stmt!=null)  stmt.close();  
				stmt = null;
			}catch(Exception ignore) {/*NOP*/}
			this.adapter.db.freeConn(conn);
		}		
	}

	/**
	 * Guest logins always count as enabled. Otherwise a missing row or the value "0" means
	 * disabled. Any other value, including NULL, means enabled. Any exception is logged and gives
	 * false.
	 */
	public boolean isLoginEnabled(Object login)
		throws OZRepositoryException {

		if(OZRDBUtil.isAccessGuest(login.toString()) == true){
			return true;
		}

		OZConnection conn = null;
		Statement stmt    = null;
		ResultSet rs2	  = null; 
		
		try {
			conn = this.adapter.db.getConn();
			stmt = conn.createStatement();

			//check if the user is enabled or disabled
			String queryStr =
				" select login_enabled" +
				" from " + this.util.getTableName("oz_user") +
				" where name = '" + this.util.makeQueryString(login.toString()) + "' ";
			
			rs2 = this.adapter.db.executeQuery(stmt, queryStr);
			
			boolean isEnable = false;
			if(rs2.next() == false) {
				return isEnable;
			}
			// The column is compared as a string, so a non-numeric column is accepted as long as
			// it holds "0" for disabled.
			if("0".equals(rs2.getString(1))) {
				return isEnable;
			}			
			return true;
		}catch(Exception e) {
			this.log.error(e.getMessage(), e);
			conn.rollback();
		}finally{
			try { 
				if(rs2!=null)  rs2.close(); 
				if(stmt!=null)  stmt.close(); 
				
				rs2 = null;
				stmt = null;
				
			}catch(Exception ignore) {/*NOP*/}
			
			this.adapter.db.freeConn(conn);
		}	
		return false;
	}

	/**
	 * Decides whether login administers a group whose subtree contains both login's own parent
	 * group and targetLogin. Failures are wrapped in OZRepositoryException after a rollback.
	 */
	public boolean isGroupAdmin(Object login, String targetLogin)
		throws OZRepositoryException  {
		
		OZConnection conn = null;
		Statement stmt    = null;
		ResultSet rs  = null;
		
		try {
			conn = this.adapter.db.getConn();
			stmt = conn.createStatement();

			int [] adminID = this.adapter.db.getUserID(stmt, login.toString());
			int adminUID   = adminID[0];
			int adType     = adminID[2];
			// Both users are looked up before the early returns, so the target lookup also runs
			// for the type that always returns true.
			int userUID    = this.adapter.db.getUserID(stmt, targetLogin)[0];
			
			if(adType == 1048576){
				return true;
			}
			
			if(adminUID == 1048577){
				return false;
			}
			
			String queryStr =
				"SELECT * FROM " +
				this.util.getTableName("oz_user") +
				", " +
				this.util.getTableName("oz_group") +
				" WHERE " +
				" oz_user.id  = " + adminUID + 
				" and oz_group.u_id = " + adminUID;
			
			rs = this.adapter.db.executeQuery(stmt, queryStr);
			int groupID = 0;
			
			// The loop body always returns, so only the first matching group row is ever checked.
			while(rs.next()) {
				groupID = rs.getInt(2);
				// The shared statement is reused here. In JDBC, running another query on it closes
				// rs, which works only because this line returns straight away.
				return this.isUserInGroupTree(stmt, adminUID, groupID,
						this.adapter.db.getUserID(stmt, login.toString())[1], userUID);
			}
			
			return false;
		}catch(Exception e) {
			String errMes = "fail to check if the user is group admin: ";
			conn.rollback();
			this.log.error(errMes + e.getMessage(), e);
			throw new OZRepositoryException(
				10605035, 
				errMes + e.getMessage());
		}finally{
			try { 
				if(rs!=null)  rs.close(); 
				if(stmt!=null)  stmt.close(); 
				
				rs = null;
				stmt = null;
				
			}catch(Exception ignore) {/*NOP*/}
			
			this.adapter.db.freeConn(conn);
		}
	}

	/**
	 * Returns true only if parentGroupID is groupID or one of its descendants, and targetUserID
	 * has a p_id inside that same subtree.
	 */
	private boolean isUserInGroupTree(Statement stmt,
										  int adminUID,
										  int groupID,
										  int parentGroupID,
										  int targetUserID) throws OZRepositoryException{

		ResultSet rs = null;
		boolean userExistable = false;
		
		try {
			
			//Get the ids of the group and its child groups
			Vector id = new Vector();
			id.addElement(new Integer(groupID));
			
			// getChildNodeIds includes groupID itself, so ids is non-empty whenever the group row
			// exists.
			Vector ids = this.adapter.dbtree.getChildNodeIds(stmt, "oz_group", id);			
			
			String idLst = "";
			boolean existable = false;
			
			for(int i = 0; i < ids.size(); i++) {
				int gid = ((Integer)ids.elementAt(i)).intValue();				
				idLst += gid + ",";				
				if(gid == parentGroupID) {
					existable = true;
				}
			}
			
			if(existable == false) {
				return false;
			}
			
			// Drops the trailing comma. For example "3,7,9," becomes "3,7,9". This cannot be empty
			// here, because the existable check has passed.
			idLst = idLst.substring(0, idLst.length() -1);
			
			String queryStr = "SELECT * FROM " +
			this.util.getTableName("oz_user") +
			" WHERE " +
			" oz_user.p_id in (" + idLst + ")";
			
			rs = this.adapter.db.executeQuery(stmt, queryStr);
			
			while(rs.next()) {
				if(rs.getInt(1) == targetUserID) {
					return true;
				}
			}
			
			return userExistable;	
			
		}catch(Exception e) {
			String str = "fail to check if the user is group admin: ";
			
			// An OZRepositoryException is assumed to have been logged already, so only other
			// exceptions are logged before wrapping.
			if((e instanceof OZRepositoryException) == false) {
				this.log.error(str, e);
			}

			throw new OZRepositoryException(10605035, str + e.getMessage());		
		}finally{
			try { 
				if(rs!=null)  rs.close(); 
				rs = null;
			}catch(Exception ignore) {/*NOP*/}
		}
	}
}
