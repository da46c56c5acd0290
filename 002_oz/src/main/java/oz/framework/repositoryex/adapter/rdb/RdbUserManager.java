/*
 * Decides whether users of the relational repository may log in, creates the administrator and
 * group users, and answers whether one user administers another through group ownership. Every
 * public method that touches the database takes a connection from the adapter's OZRDBUtil, builds
 * SQL text on one Statement, calls rollback when a step fails and frees the connection in finally.
 * User lookups go through util.getUserID: index 0 is the user id, index 1 is passed on as the
 * user's parent group id, and index 2 is compared with 1048576, the value createAdminUser writes
 * for the administrator. When an external login object is supplied, account creation and password
 * checks are also handed to it.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import oz.dm.meta.xmldtd.Base64;
import oz.external.login.OZRepositoryExternalLogin;
import oz.framework.cp.message.repository.OZCompatiblizer;
import oz.framework.db.OZConnection;
import oz.framework.errorcode.OZErrorCode;
import oz.framework.repositoryex.ExternalLogin;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.NameConverter;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.util.StringUtil;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.IOZRepositoryMultiLoginUser;

/** 
 * RDBリポジトリのユーザーログイン可否およびグループ管理者の判定を行う。
 * 外部ログインによる管理者・グループユーザーの作成とログインも行う。
 */
public class RdbUserManager implements ExternalLogin, IOZRepositoryMultiLoginUser {
	/** リポジトリアダプタ */
	private OZRDBRepositoryAdapter adapter = null;
	/**
	 * This field is null when OZRepositoryAdapterFactory.getInstance fails or when the
	 * two-argument constructor is used. createUserInGroup reads enable_login_when_user_create from
	 * it.
	 */
	private OZRepositoryAdapterManager adapterManager = null;

	/** ログ出力オブジェクト */
	public OZLog log = null;

	/** 外部ログインオブジェクト */
	private OZRepositoryExternalLogin externalLogin = null;

	/** パスワード暗号化変換ロジック */
	protected static NameConverter crypto = new NameConverter();

	/** RDBユーティリティ */
	OZRDBUtil util = null;

	/** 外部にアクセスするかどうかのフラグ */
	private boolean hasExternalLogin = false;

	/**
	 * 'リポジトリアダプタ'を引数にとる<br>
	 *
	 * @param _adapter
	 *            リポジトリアダプタ
	 */
	public RdbUserManager(OZRDBRepositoryAdapter _adapter, OZLog _log,  OZRepositoryExternalLogin _externalLogin) {
		adapter = _adapter;
		log = _log;
		util = adapter.db;
		externalLogin = _externalLogin;

		// hasExternalLogin only records whether an external login object was given.
		// createAdminUser checks it, while createUserInGroup and loginUser call externalLogin
		// directly.
		if (_externalLogin != null) {
			hasExternalLogin = true;
		}

		try {
			// If getting the adapter manager fails, the failure is ignored and adapterManager
			// stays null.
			adapterManager = OZRepositoryAdapterFactory.getInstance();
		} catch (Exception ignore) {}
	}

	/**
	 * create administrator.
	 * システム共通で使用する新規管理ユーザを作成する<br>
	 */
	public boolean createAdminUser(String _adminName, String _adminPasswd)
			throws OZRepositoryException {
		// 外部ログイン情報の作成
		if (hasExternalLogin) {
			// The external account is created before any database work. A non-empty message from
			// it aborts with USER_CREATE before a connection is taken.
			String errMsg = externalLogin.createUser(log, _adminName, _adminPasswd);
			if (!StringUtil.isEmpty(errMsg)) {
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE, errMsg);
			}
		}

		Statement stmt = null;
		OZConnection conn = null;
		ResultSet rs = null;
		String fullPath = "";
		StringBuffer sb = new StringBuffer();
		int turn = 0;
		boolean result = true;

		try {

			conn = util.getConn();
			stmt = conn.createStatement();

			sb.append("");
			sb.append("SELECT id FROM " + util.getTableName("oz_user"));
			sb.append(" WHERE name = " + "'" + util.makeQueryString(_adminName) + "'");

			rs = util.executeQuery(stmt, sb.toString());
			// A row with the same name means the administrator already exists. This exception is
			// caught by the handler below and rethrown with the USER_CREATE code and its original
			// message.
			if (rs.next()) {
				// already exist
				result = false;
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_EXIST_NAME, "user has name '"
						+ _adminName + "' already exists.");
			}
			rs.close();

			sb = new StringBuffer();
			sb.append("");
			// The values are positional and match the 15 columns of USER_TABLE in
			// SchemaDefinitions: id 1048576, p_id 0, name, full_path '/'+name, description,
			// update_time now, org 1, encrypted passwd, user_session 0, is_logged_in 0, login_ip
			// '', login_enabled 1, last_login_time epoch, allow_ip '', admin_id 1048576.
			sb.append("INSERT INTO " + util.getTableName("oz_user"));
			sb.append(" VALUES(");
			sb.append(1048576 + ",");
			sb.append("0" + ", ");
			sb.append("'" + util.makeQueryString(_adminName) + "'" + ",");
			sb.append("'" + "/" + util.makeQueryString(_adminName) + "'" + ", ");
			sb.append("'the administrator of OZServer'" + ",");
			sb.append(util.toDateType(new Date()) + ", ");
			sb.append("1" + ",");
			sb.append("'" + crypto.encrypt(_adminPasswd) + "'" + ",");
			sb.append("0" + ",");
			sb.append("0" + ",");
			sb.append("''" + ",");
			sb.append("1" + ",");
			sb.append(util.toDateType(new Date(0)) + ",");
			sb.append("''" + ",");
			sb.append(1048576 + ")");

			turn = util.executeUpdate(stmt, sb.toString());
			result = true;
			// These two calls run only after the insert has succeeded; if either one fails,
			// control still goes to the catch below.
			OZCompatiblizer.updateUserID("admin", _adminName);
			adapter.setAccountInitialize(false);
		} catch (Exception e) {
			// The connection is rolled back and the error is rewrapped as USER_CREATE.
			conn.rollback();
			turn = 0;
			this.log.error(e.getMessage());
			result = false;
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE, e.getMessage());
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
				rs = null;
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ignore) {

				}
				stmt = null;
			}
			// freeConn runs on every path, after the result set and statement have been closed.
			util.freeConn(conn);
		}
		// This line is reached only on success, because every failure path throws, so the value
		// returned is always true.
		return result;
	}

	/**
	 * G.管理者権限で、ユーザを作成する<br>
	 * _authInfo, _name, _password, _groupID, _description, tenantName
	 */
	public String createUserInGroup(Object _authInfo, String _name,
			String _password, String _groupID, String _description, String tenantName)
			throws OZRepositoryException {

		Statement stmt = null;
		OZConnection conn = null;
		ResultSet rs = null;
		StringBuffer sb = null;
		try {
			conn = util.getConn();
			stmt = conn.createStatement();

			// Index 0 is the caller's id and index 2 its role. The creator must either hold role
			// 1048576 or own at least one group, meaning appear as u_id on an oz_group row.
			int[] key = util.getUserID(stmt, _authInfo.toString());
			int aUID = key[0];
			int role = key[2];

			// 管理者以外はグループ管理者かどうかを判定する
			boolean isOk = false;
			if (role == 1048576) {
				isOk = true;
			} else {
				isOk = isGroupAdmin(stmt, _authInfo.toString());
			}

			if (!isOk)
				throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_GROUPADMIN,
						"To create group user must have GROUPADMIN or ADMIN permission to group");

			// 外部ログイン情報の作成
			String errMsg = externalLogin.createUser(log, _name, _password);
			// The external account is created after the permission check and before the
			// duplicate-name check.
			if (!StringUtil.isEmpty(errMsg)) {
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE, errMsg);
			}

			sb = new StringBuffer();
			sb.append("SELECT id FROM " + util.getTableName("oz_user"));
			sb.append(" WHERE name = " + "'" + util.makeQueryString(_name) + "'");

			rs = util.executeQuery(stmt, sb.toString());
			// A duplicate name aborts the call; like every failure here, it is rewrapped with the
			// USER_CREATE code by the handler below.
			if (rs.next()) {
				// already exist
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_EXIST_NAME, "user has name '"
						+ _name + "' already exists.");
			}
			rs.close();

			// The group id is resolved through util.getID, and the group row is then read again to
			// get its full_path. The new user's full_path is built from that value with
			// adapter.makeFullPath.
			int gID = util.getID(stmt, _groupID, "oz_group")[0];

			sb = new StringBuffer();
			sb.append("SELECT * FROM " + util.getTableName("oz_group"));
			sb.append(" WHERE id = " + gID);
			rs = util.executeQuery(stmt, sb.toString());
			String fPath = "";
			if (rs.next()) {
				fPath = rs.getString("full_path");
				fPath = adapter.makeFullPath(fPath, _name);
			} else {
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_DST_GROUP_NOT_EXISTS,
						OZErrorCode.makeMsgCannotFindAhasB("group", "an id",
								"" + gID));
			}
			rs.close();

			String aPW = null;
			int uID = -1;

			// A full path of exactly '/guest' gets the fixed id 1048577, the same id that the
			// login and group-admin checks single out. Any other path gets its id from
			// util.getUniqueID.
			if ("/guest".equals(fPath)) {
				uID = 1048577;
			} else {
				int[] ids_arr = util.getIDs(util.makeQueryString(fPath));
				uID = util.getUniqueID(stmt, "oz_user", ids_arr);
			}

			// A password containing 'encripted_' is treated as already encoded: the text after the
			// 10-character marker is Base64-decoded and stored as it is, and any text before the
			// marker is dropped. Any other password is encrypted with adapter.crypto.
			if (_password.indexOf("encripted_") >= 0) {
				String p = _password.substring(_password
						.indexOf("encripted_") + 10);
				aPW = new String(Base64.decode(p));
			} else {
				aPW = adapter.crypto.encrypt(_password);
			}

			// These are positional values for USER_TABLE: user_session -1, is_logged_in 0,
			// login_enabled 1 or 0 from adapterManager.enable_login_when_user_create,
			// last_login_time epoch and admin_id -1.
			sb = new StringBuffer();
			sb.append("");
			sb.append("INSERT INTO " + util.getTableName("oz_user"));
			sb.append(" VALUES(");
			sb.append(uID + ", ");
			sb.append(gID + ", ");
			sb.append("'" + util.makeQueryString(_name) + "'" + ",");
			sb.append("'" + util.makeQueryString(fPath) + "'" + ",");
			sb.append("'" + util.makeQueryString(_description) + "'" + ", ");
			sb.append(util.toDateType(new Date()) + ", ");
			sb.append("1" + ",");
			sb.append("'" + util.makeQueryString(aPW) + "'" + ",");
			sb.append("-1" + ", ");
			sb.append("0" + ",");
			sb.append("''" + ",");
			sb.append(((adapterManager.enable_login_when_user_create) ? "1" : "0") + ",");
			sb.append(util.toDateType(new Date(0)) + ",");
			sb.append("''" + ",");
			sb.append("-1"+")");

			util.executeQueryUpdate(stmt, sb.toString());

			// Creating the guest user turns off RDB guest access on the adapter.
			if (uID == 1048577) {
				adapter.setRDBGuestAccess(false);
			}

			// isOk is always true at this point, because a false value threw above, so a history
			// row is written for every user created. By position, the values fill create_date,
			// task_category 9, task_content with the new name, ip with tenantName and user_id with
			// the creator.
			if (isOk) {
				String t1 = util.makeQueryString(_name);
				sb = new StringBuffer();
				sb.append("INSERT INTO " + util.getTableName("oz_user_history"));
				sb.append(" VALUES(");
				sb.append(util.toDateType(new Date()) + ",");
				sb.append(9 + ",'");
				sb.append(t1 + "','" + util.makeQueryString(tenantName) +"','" + util.makeQueryString(_authInfo.toString()) + "')");
				util.executeQueryUpdate(stmt, sb.toString());
			}

		} catch (Exception e) {
			// Any failure, including a duplicate name or a missing group, is logged with its stack
			// trace and rewrapped as USER_CREATE.
			conn.rollback();
			this.log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE, e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				rs = null;
				stmt = null;
				sb = null;
			} catch (Exception ignore) {}
			util.freeConn(conn);
		}

		// Returns the requested name, not the id that was generated.
		return _name;
	}

	/**
	 * 指定されたユーザがグループ管理者かどうかチェックを行う。
	 *
	 * @param _stmt Statement オブジェクト
	 * @param _executer ユーザ名
	 * @return true: 権限あり false: 権限なし
	 * @throws OZRepositoryException
	 *             エラーハンドル時
	 */
	private boolean isGroupAdmin(Statement _stmt, String _executer)
			throws OZRepositoryException {
		try {
			// Returns true when the user appears as u_id on any oz_group row. The join with
			// oz_user only adds the user's own row, so owning one group is enough.
			int uID = util.getUserID(_stmt, _executer)[0];

			StringBuffer buf = new StringBuffer();
			buf.append("SELECT * FROM ").append(util.getTableName("oz_user"));
			buf.append(", ").append(util.getTableName("oz_group"));
			buf.append(" WHERE ").append(" oz_user.id  = " + uID);
			buf.append( " and oz_group.u_id = " + uID);

			List<?> v = util.executeQueryIntArray(_stmt,
					buf.toString());
			if (v.size() <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			String errMsg = "fail to check if the user is group admin: ";
			// An OZRepositoryException from the lookup is not logged here; it is only rewrapped
			// with the GET_IS_GROUP_ADMIN code.
			if (!(e instanceof OZRepositoryException)) {
				this.log.error(errMsg, e);
			}
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_GET_IS_GROUP_ADMIN, errMsg + e.getMessage());
		}
	}

	/**
	 * 指定ログイン情報を元にRDBへのログインを行う<br>
	 * _executer ログインに必要な情報（ユーザー名、パスワード）
	 */
	public String loginUser(Object _executer, String _login2okayname,
			String _passwd) throws OZRepositoryException {
		String execUserId = "";

		// Guest names return an empty id without consulting the external login. Any other name is
		// passed to externalLogin.login, and its result is returned unchanged.
		if (OZRDBUtil.isAccessGuest(_login2okayname)) {
			return "";
		}

		// 外部ログインオブジェクトを取得してログイン処理を行う
		execUserId = externalLogin.login(log, _login2okayname, _passwd);

		return execUserId;
	}

	/**
	 * 外部ログイン機能を利用しているかどうかを返す。
	 *
	 * @return 利用している場合にはtrue そうでない return false
	 */
	public boolean isExternalLoginEnabled() {
		return hasExternalLogin;
	}

	
	/**
	 * Builds a manager without external login: hasExternalLogin stays false, and externalLogin and
	 * adapterManager stay null.
	 */
	public RdbUserManager(OZRDBRepositoryAdapter adapter, OZLog log){
		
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
			userID  = this.adapter.db.getUserID(stmt, login.toString());
			uID     = userID[0];
			uType   = userID[2];
			// The administrator role and the guest id 1048577 are left untouched, and the method
			// returns without error.
			if(uType == 1048576){
				return;
			}
			if(uID == 1048577) {
				return;
			}
			
			// The update matches on name, the same value used for the id lookup above.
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
			this.adapter.db.freeConn(conn);
		}
	}

	public void enableUserLogin(Object login)
		throws OZRepositoryException {
		
		// Guests are recognised by name before any database access, while the administrator role
		// is skipped only after the lookup.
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

	public boolean isLoginEnabled(Object login)
		throws OZRepositoryException {

		// Guest names are always allowed to log in.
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
			// When no row has this name, the result is false, and a login_enabled of '0' also
			// gives false. Any other value gives true, including SQL NULL, for which getString
			// returns null.
			if(rs2.next() == false) {
				return isEnable;
			}
			if("0".equals(rs2.getString(1))) {
				return isEnable;
			}			
			return true;
		}catch(Exception e) {
			// Errors are logged and rolled back, and control then falls through to the final
			// return false.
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

	public boolean isGroupAdmin(Object login, String targetLogin)
		throws OZRepositoryException  {
		
		OZConnection conn = null;
		Statement stmt    = null;
		ResultSet rs  = null;
		
		try {
			conn = this.adapter.db.getConn();
			stmt = conn.createStatement();

			// Both users are looked up before any shortcut, so the target is resolved even when
			// the caller is the administrator.
			int [] adminID = this.adapter.db.getUserID(stmt, login.toString());
			int adminUID   = adminID[0];
			int adType     = adminID[2];
			int userUID    = this.adapter.db.getUserID(stmt, targetLogin)[0];
			
			// The administrator role always passes this check, and the guest id never does.
			if(adType == 1048576){
				return true;
			}
			
			if(adminUID == 1048577){
				return false;
			}
			
			// Returns one oz_group id for each group whose u_id is the caller.
			String queryStr =
				"SELECT oz_group.id FROM " +
				this.util.getTableName("oz_user") +
				", " +
				this.util.getTableName("oz_group") +
				" WHERE " +
				" oz_user.id  = " + adminUID + 
				" and oz_group.u_id = " + adminUID;
			
			rs = this.adapter.db.executeQuery(stmt, queryStr);
			int groupID = 0;
			
			// All administered group ids are read first, because running another query on the
			// shared statement closes rs.
			Vector<Integer> groupIDs = new Vector<Integer>();
			while(rs.next()) {
				groupIDs.addElement(new Integer(rs.getInt(1)));
			}
			// Each owned group is tested in turn, and the first match wins. The caller's index 1
			// value is fetched again for each group and passed as parentGroupID.
			for(int i = 0; i < groupIDs.size(); i++) {
				groupID = groupIDs.elementAt(i).intValue();
				if(this.isUserInGroupTree(stmt, adminUID, groupID,
						this.adapter.db.getUserID(stmt, login.toString())[1], userUID)) {
					return true;
				}
			}
			
			return false;
		}catch(Exception e) {
			// Errors are logged, rolled back and rethrown with the GET_IS_GROUP_ADMIN code.
			String errMes = "fail to check if the user is group admin: ";
			conn.rollback();
			this.log.error(errMes + e.getMessage(), e);
			throw new OZRepositoryException(
				OZErrorCode.MNGR_REPOSITORY_USER_GET_IS_GROUP_ADMIN, 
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
	 * Answers whether targetUserID is a direct member of groupID or of any group below it,
	 * provided parentGroupID also lies in that subtree. The caller's statement is reused and left
	 * open; only the result set is closed here.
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
			
			// getSubTreeIds includes groupID itself, so ids is non-empty whenever the group row
			// exists.
			Vector ids = this.adapter.dbtree.getSubTreeIds(stmt, "oz_group", id);			
			
			String idLst = "";
			boolean existable = false;
			
			// Builds a comma-separated list of the subtree ids while looking for parentGroupID.
			// For ids 5, 8 and 9, idLst becomes '5,8,9,' and a parentGroupID of 8 passes the
			// check.
			for(int i = 0; i < ids.size(); i++) {
				int gid = ((Integer)ids.elementAt(i)).intValue();				
				idLst += gid + ",";				
				if(gid == parentGroupID) {
					existable = true;
				}
			}
			
			// Returning here when parentGroupID is absent also covers an empty subtree, so the
			// substring below never runs on an empty string.
			if(existable == false) {
				return false;
			}
			
			idLst = idLst.substring(0, idLst.length() -1);
			
			// Selects the users whose p_id is in the subtree, that is, direct members of any of
			// those groups. Column 1 is id in USER_TABLE order.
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
			
			// userExistable is never set, so reaching this line returns false.
			return userExistable;	
			
		}catch(Exception e) {
			String str = "fail to check if the user is group admin: ";
			
			if((e instanceof OZRepositoryException) == false) {
				this.log.error(str, e);
			}

			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_GET_IS_GROUP_ADMIN, str + e.getMessage());		
		}finally{
			// Only the result set is closed here; the statement belongs to the caller.
			try { 
				if(rs!=null)  rs.close(); 
				rs = null;
			}catch(Exception ignore) {/*NOP*/}
		}
	}}
