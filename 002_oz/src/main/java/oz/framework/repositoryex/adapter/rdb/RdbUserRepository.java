/*
 * Manages users stored in a relational database: renaming, password, description and allowed-IP
 * changes, deletion, admin flagging, login state, lookups and activity history. Each database
 * method borrows an OZConnection from the shared OZRDBUtil and builds SQL text against oz_user,
 * oz_group, the permission tables and oz_user_history. On any exception it rolls back, logs and
 * rethrows an OZRepositoryException carrying an operation-specific code, and its finally block
 * closes the statement and calls freeConn. Most write paths reject guest owners and then call
 * ensurePermission, which admits an owner whose admin id is 1048576 and otherwise asks
 * isGroupAdmin whether the target's group lies under groups the owner is attached to. Many writes
 * also append an oz_user_history row, but only when the acting owner has that admin id.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import oz.dm.meta.xmldtd.Base64;
import oz.framework.cp.message.repository.OZCompatiblizer;
import oz.framework.db.OZConnection;
import oz.framework.errorcode.OZErrorCode;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.OZRepositoryUser;
import oz.framework.repositoryex.adapter.impl.OZUserHistoryInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZUserHistoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoListImpl;
import oz.framework.repositoryex.info.IOZUserHistoryInfoList;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.util.StringUtil;
import oz.webconsole.util.StreamCloser;

/**
 * @see oz.framework.repositoryex.adapter.OZRepositoryUser
 */
public class RdbUserRepository implements OZRepositoryUser
{

	/**
	 * Owning adapter, and the object getOZRepository returns. It supplies the crypto used for
	 * passwords, the trim and path helpers used when renaming, the group tree walker used for
	 * subtree checks, and the external-login settings.
	 */
	private OZRDBRepositoryAdapter adapter;

	/**
	 * Looked up once in the constructor and read only by modifyUserPwd for the password length
	 * bounds. It stays null when the factory lookup throws, because the constructor discards that
	 * exception.
	 */
	private OZRepositoryAdapterManager adapterManager = null;
	public OZLog log;

	/**
	 * The adapter's db helper, shared by every query here for connections, table names, id
	 * lookups, statement execution and preparing quoted values through makeQueryString.
	 */
	OZRDBUtil util;

	/**
	 * The adapter, log and util are assigned before the factory lookup, so a failed lookup still
	 * leaves all three set.
	 */
	public RdbUserRepository(OZRDBRepositoryAdapter adapter, OZLog log) {
		this.adapter = adapter;
		this.log = log;
		this.util = adapter.db;
		try {
			adapterManager = OZRepositoryAdapterFactory.getInstance();
		} catch (Exception e) {
		}
	}

	public IOZRepository getOZRepository()
	{
		return adapter;
	}

	/**
	 * The mask is a constant and does not depend on who asks or on any stored setting.
	 */
	public int getAccessTypeUser()
	{
		return 4095;
	}

	/**
	 * User creation is not offered by this repository. The four-argument createUser delegates
	 * here, so both overloads always throw the not-supported error.
	 */
	public String createUser(Object owner, String userParentID, String name, String passw, String desc) throws OZRepositoryException
	{
		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "Not supported.");
	}

	/**
	 * Renames a user and rewrites the tables that refer to it. The row id is kept when the
	 * target's admin id is 1048576. Any other target is given a new id derived from the new path,
	 * and every reference to the old id is then moved across.
	 */
	public String modifyUserName(Object owner, String curUserName, String newUserName, String comment) throws OZRepositoryException
	{

		// Guest owners are refused before a connection is taken, so no rollback or freeConn is
		// involved.
		if (OZRDBUtil.isAccessGuest(owner.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_UPDATENAME, "User must have WRITE permission");

		OZConnection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;

		int userid = 0;
		try
		{

			conn = util.getConn();
			stmt = conn.createStatement();

			// A row already called newUserName fails the rename only when the name actually
			// changes, so renaming a user to its own current name gets past this point. The check
			// runs on the raw argument, before the leading slash is stripped and before
			// trimAndSanityCheck.
			String query = "select name from " + util.getTableName("oz_user") + " where name = '" + util.makeQueryString(newUserName) + "'";
			resultSet = util.executeQuery(stmt, query);
			if (resultSet.next())
			{
				if (!curUserName.equals(newUserName))
					throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_UPDATENAME, "user has name '" + newUserName + "' already exists.");
			}

			// Closed here because the same statement is reused for the id lookups. resultSet is
			// reassigned below, and the finally block closes whichever result set is current.
			resultSet.close();

			// getUserID results are read by index: 2 as the admin id and 0 as the row id. The
			// target name is looked up twice, once per index, using curUserName as given.
			int owningUserAdminID = util.getUserID(stmt, owner.toString())[2];
			int targetUserAdminID = util.getUserID(stmt, curUserName)[2];
			int targetUserId = util.getUserID(stmt, curUserName)[0];

			// A leading slash is dropped, so "/ann" and "ann" produce the same new name.
			if (newUserName.startsWith("/"))
				newUserName = newUserName.substring(1);

			// Row id 1048577 and the literal new name guest are both refused.
			if (targetUserId == 1048577 || "guest".equals(newUserName))
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_UPDATENAME, "Guest name cannot be changed.");

			// Re-reads the target row by id to get its stored name and full path. If there is no
			// row, the method aborts, and the catch rewraps the error under the user update-name
			// code with this message.
			String query2 = "SELECT id, p_id, name, full_path FROM " + util.getTableName("oz_user") + " WHERE id = " + targetUserId;
			resultSet = util.executeQuery(stmt, query2);

			if (!resultSet.next())
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_UPDATENAME, "user has id '" + targetUserId + "' not found");
			// Columns 3 and 4 of the SELECT are name and full_path. The history update below
			// matches on oldName, not on curUserName.
			String oldName = resultSet.getString(3);
			String oldPath = resultSet.getString(4);
			// trimAndSanityCheck may change or reject the name. Its result is used for the path,
			// the stored name and the return value.
			newUserName = adapter.trimAndSanityCheck(newUserName, "can't update username", "user");
			// The group path is everything before the last slash of the old path: "/sales/bob"
			// gives "/sales", and a new name "ann" is then joined to it by makeFullPath. An old
			// path with no slash makes substring throw, which ends in the catch below.
			String groupFullPath = oldPath.substring(0, oldPath.lastIndexOf("/"));
			String newUserPath = adapter.makeFullPath(groupFullPath, newUserName);


			// Permission is checked after all lookups but before the first write, so a refused
			// rename changes nothing.
			ensurePermission(owner, stmt, "To modify group user must have GROUPADMIN or ADMIN permission to group", util.getUserID(stmt, owner.toString())[2], curUserName);

			boolean isInsert = false;
			// Targets whose admin id is 1048576 keep their row id, so only their name, path and
			// history change, and OZCompatiblizer is told of the rename. For any other target,
			// getUniqueID derives a fresh id from the ids of the new path, and the references
			// below must follow it.
			if (targetUserAdminID == 1048576)
			{
				isInsert = true;
				userid = targetUserId;
				OZCompatiblizer.updateUserID(curUserName, newUserName);
			} else
			{
				int[] path = util.getIDs(util.makeQueryString(newUserPath));
				userid = util.getUniqueID(stmt, "oz_user", path);
			}

			// One statement sets id, name, full_path and update_time, keyed by the old id. In the
			// keep-id branch the same id is written back.
			String updateQuery = "UPDATE " + util.getTableName("oz_user") + "   SET id         =  " + userid + "," + "       name       = '" + util.makeQueryString(newUserName)
					+ "', " + "       full_path  = '" + util.makeQueryString(newUserPath) + "'  " + ", update_time =  " + util.toDateType(new Date()) + " WHERE id = " + targetUserId;

			int cs = util.executeQueryUpdate(stmt, updateQuery);

			// Check-in history is matched on the stored old name and is updated in both branches.
			// cs sums the affected row counts of this update and the ones that follow.
			String uHistoryQuery = "UPDATE " + util.getTableName("oz_item_history_ex") + "   SET chkin_user_name  = '" + util.makeQueryString(newUserName) + "' " + " WHERE chkin_user_name  = '" + util.makeQueryString(oldName) + "'";
			cs += util.executeQueryUpdate(stmt, uHistoryQuery);

			// Only when the id changed: check-outs in oz_item, executer ids in the category,
			// group, item and user permission tables, object ids in oz_perm_user and the
			// owning-user column of oz_group are all moved from the old id to the new one.
			// Skipping any of them would leave rows pointing at an id that no longer exists in
			// oz_user.
			if (isInsert == false)
			{

				String uChkinUQuery = "UPDATE " + util.getTableName("oz_item") + "    SET chkout_uid  = " + userid + " WHERE chkout_uid  = " + targetUserId;

				cs += util.executeQueryUpdate(stmt, uChkinUQuery);

				String ucQuery = "UPDATE " + util.getTableName("oz_perm_category") + "    SET executer_id  = " + userid + " WHERE executer_id  = " + targetUserId;

				cs += util.executeQueryUpdate(stmt, ucQuery);

				String ugQuery = "UPDATE " + util.getTableName("oz_perm_group") + "    SET executer_id  = " + userid + " WHERE executer_id  = " + targetUserId;

				cs += util.executeQueryUpdate(stmt, ugQuery);

				String uiQuery = "UPDATE " + util.getTableName("oz_perm_item") + "    SET executer_id  = " + userid + " WHERE executer_id  = " + targetUserId;

				cs += util.executeQueryUpdate(stmt, uiQuery);

				String upQuery2 = "UPDATE " + util.getTableName("oz_perm_user") + "   SET executer_id  = " + userid + " WHERE executer_id  = " + targetUserId;

				cs += util.executeQueryUpdate(stmt, upQuery2);

				String upQuery = "UPDATE " + util.getTableName("oz_perm_user") + "    SET object_id  = " + userid + " WHERE object_id  = " + targetUserId;

				cs += util.executeQueryUpdate(stmt, upQuery);

				String ugQuery2 = "UPDATE " + util.getTableName("oz_group") + " \tSET u_id = " + userid + " WHERE u_id = " + targetUserId;

				cs += util.executeQueryUpdate(stmt, ugQuery2);
			}

			// The history row with task category 11 records both names. It is written only for
			// owners whose admin id is 1048576, so other owners rename without an oz_user_history
			// entry.
			if (owningUserAdminID == 1048576)
			{

				String details = util.makeQueryString("Before : " + curUserName + ", After : " + newUserName);

				String query3 = "INSERT INTO " + util.getTableName("oz_user_history") + " VALUES(" + util.toDateType(new Date()) + "," + 11 + ",'" + details + "','" + util.makeQueryString(comment) + "','"
						+ util.makeQueryString(owner.toString()) + "')";
				util.executeQueryUpdate(stmt, query3);
			}

			// In the keep-id branch, earlier history rows keyed by the old name are moved to the
			// new name, so history lookups by user id still find them.
			if (isInsert)
			{

				String suQuery = "UPDATE " + util.getTableName("oz_user_history") + "    SET user_id         =  '" + util.makeQueryString(newUserName) + "'  WHERE user_id = '"
						+ util.makeQueryString(curUserName) + "' ";

				util.executeQueryUpdate(stmt, suQuery);
			}

			// The cleaned name is returned, which can differ from the argument after slash
			// stripping and trimAndSanityCheck.
			return newUserName;

		} catch (Exception e)
		{
			// Every failure, including the repository exceptions thrown above, is rolled back,
			// logged and rethrown under the update-name code with the original message.
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_UPDATENAME, e.getMessage());
		} finally
		{
			// Runs on success and failure alike. It closes the current result set and statement
			// before the connection goes back to util.
			StreamCloser.close(resultSet);
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}

	}

	/**
	 * Replaces a user's stored password. A value containing "encripted_" is stored after Base64
	 * decoding. Any other value is length-checked and encrypted with the adapter's crypto. A user
	 * changing its own password skips the permission check.
	 */
	public boolean modifyUserPwd(Object owner, String userID, String oldPwd, String newPwd, String comment, boolean withinPart) throws OZRepositoryException
	{
		if (OZRDBUtil.isAccessGuest(owner.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_UPDATEPWD, "User must have WRITE permission");

		OZConnection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		try
		{

			conn = util.getConn();
			stmt = conn.createStatement();

			// Index 0 is the target's row id. Id 1048577 is refused before any length check.
			int targetUserID = util.getUserID(stmt, userID)[0];

			if (targetUserID == 1048577)
				throw new OZRepositoryException("Guest account can not change the password.");

			// The length bounds apply only to values without the marker and are measured on the
			// trimmed text, inclusive at both ends. With bounds 4 and 16, three characters fail
			// while 4 or 16 pass. The untrimmed value is what gets encrypted.
			if (newPwd.indexOf("encripted_") < 0 && (newPwd.trim().length() < adapterManager.min_passwd_length || newPwd.trim().length() > adapterManager.max_passwd_length))
				throw new OZRepositoryException("password must be larger than " + adapterManager.min_passwd_length + " and smaller than " + adapterManager.max_passwd_length + " characters");

			String decrPwd;
			if (newPwd.indexOf("encripted_") >= 0)
			{
				// Takes everything after the first "encripted_" (10 characters), so any text
				// before the marker is ignored. The decoded bytes become a String in the platform
				// default charset and are stored without encryption.
				String strBase64 = newPwd.substring(newPwd.indexOf("encripted_") + 10);
				decrPwd = new String(Base64.decode(strBase64));
			} else
			{
				decrPwd = adapter.crypto.encrypt(newPwd);
			}

			// Self-service is decided by owner.equals(userID). When that is false, the owner must
			// pass ensurePermission for the target.
			if (!owner.equals(userID))
			{
				ensurePermission(owner, stmt, "To modify group user must have GROUPADMIN or ADMIN permission to group", util.getUserID(stmt, owner.toString())[2], userID);
			}

			// Sets passwd and update_time on the target's row id.
			String query = "UPDATE " + util.getTableName("oz_user") + "   SET passwd = '" + util.makeQueryString(decrPwd) + "' " + ", update_time =  " + util.toDateType(new Date())
					+ " WHERE id = " + targetUserID;
			util.executeQueryUpdate(stmt, query);

			// Category 13 history records the user id, the comment and the owner, and is written
			// only for owners with admin id 1048576.
			if (util.getUserID(stmt, owner.toString())[2] == 1048576)
			{

				String query3 = "INSERT INTO " + util.getTableName("oz_user_history") + " VALUES(" + util.toDateType(new Date()) + "," + 13 + ",'"
						+ util.makeQueryString(userID) + "','" + util.makeQueryString(comment) + "','" + util.makeQueryString(owner.toString()) + "')";
				util.executeQueryUpdate(stmt, query3);
			}
		} catch (Exception e)
		{
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_UPDATEPWD, e.getMessage());
		} finally
		{
			StreamCloser.close(resultSet);
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}
		// Success always returns true. Every failure surfaces as an exception with the
		// update-password code instead.
		return true;
	}

	public boolean modifyUserDesc(Object owner, String userID, String newUserDesc) throws OZRepositoryException
	{
		// Passes verify as true, so this form always checks permission.
		return modifyUserDesc(owner, userID, newUserDesc, true);
	}

	/**
	 * With verify false, the permission check is skipped and only the guest-owner refusal remains.
	 * No history row is written in either case.
	 */
	public boolean modifyUserDesc(Object owner, String userID, String newUserDesc, boolean verify) throws OZRepositoryException
	{

		if (OZRDBUtil.isAccessGuest(owner.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CHANG_DESC, "User must have WRITE permission");

		OZConnection conn = null;
		Statement stmt = null;
		try
		{

			conn = util.getConn();
			stmt = conn.createStatement();

			int targetUserID = util.getUserID(stmt, userID)[0];

			if (verify)
			{
				ensurePermission(owner, stmt, "To modify group user must have GROUPADMIN or ADMIN permission to group", util.getUserID(stmt, owner.toString())[2], userID);
			}

			// Sets description and update_time on the target's row id, resolved from index 0 of
			// getUserID.
			String query = " update " + util.getTableName("oz_user") + " set description = '" + util.makeQueryString(newUserDesc) + "'" + " , update_time =  " + util.toDateType(new Date())
					+ " where id = " + targetUserID;

			util.executeQueryUpdate(stmt, query);

		} catch (Exception e)
		{
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CHANG_DESC, e.getMessage());
		} finally
		{
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}

		return true;
	}

	/**
	 * Deletes a user and detaches it from permissions and admin-charge columns. The owner and
	 * target are each looked up with getUserID, where index 0 is the row id and index 2 the admin
	 * id.
	 */
	public boolean deleteUser(Object owner, String userID, String comment) throws OZRepositoryException
	{
		OZConnection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		try
		{

			conn = util.getConn();
			stmt = conn.createStatement();

			int[] fullPath = util.getUserID(stmt, owner.toString());
			int owningUserId = fullPath[0];
			int owningUserAdminID = fullPath[2];
			int[] targetFullPath = util.getUserID(stmt, userID);
			int targetUserId = targetFullPath[0];
			int targetUserAdminID = targetFullPath[2];

			// Two refusals come before the permission check: targets with admin id 1048576, and
			// owners trying to delete themselves, compared by row id.
			if (targetUserAdminID == 1048576)
			{
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_DELETE, "deleting 'admin' account is not allowed");
			}

			if (owningUserId == targetUserId)
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_DELETE, "deleting self account is not allowed.");

			// Permission is checked only after both refusals, so those two cases give their own
			// messages to any owner.
			ensurePermission(owner, stmt, "To delete group user must have GROUPADMIN or ADMIN permission to group", util.getUserID(stmt, owner.toString())[2], userID);

			// deleteRowsByID reports the deleted row count. Zero means no row had that id, and the
			// method aborts before any cleanup runs.
			int result = util.deleteRowsByID(stmt, "oz_user", "" + targetUserId);
			if (result == 0)
			{
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_DELETE, OZErrorCode.makeMsgCannotFindAhasB("a user", "an id", "" + targetUserId));
			}

			// Cleanup runs in this order. Item and category permissions are cleaned by executer
			// id. User and group permissions are cleaned by object and executer, with the same id
			// passed for both. Then the admin-charge columns of items, categories and groups are
			// cleared. result sums the counts.
			String[] tableList1 = { "oz_perm_item", "oz_perm_category" };
			result = result + util.cleanUpPermByExecuter(stmt, tableList1, "" + targetUserId);

			String[] tableList2 = { "oz_perm_user", "oz_perm_group" };
			result = result + util.cleanUpPermByBothObjExe(stmt, tableList2, "" + targetUserId, "" + targetUserId);

			String[] tableList3 = { "oz_item", "oz_category", "oz_group" };
			result = result + util.cleanUpAdminCharge(stmt, tableList3, "" + targetUserId);

			// Category 10 history is written only for owners with admin id 1048576.
			if (owningUserAdminID == 1048576)
			{

				String query = "INSERT INTO " + util.getTableName("oz_user_history") + " VALUES(" + util.toDateType(new Date()) + "," + 10 + ",'"
						+ util.makeQueryString(userID) + "','" + util.makeQueryString(comment) + "','" + util.makeQueryString(owner.toString()) + "')";
				util.executeQueryUpdate(stmt, query);
			}

		} catch (Exception e)
		{
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_DELETE, e.getMessage());
		} finally
		{
			StreamCloser.close(resultSet);
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}
		return true;
	}

	/**
	 * Guest ids are answered from OZRDBUtil's built-in guest info without a connection. Otherwise
	 * the user is joined to its parent group through p_id, and the first row in update_time order
	 * fills the result. No row raises a not-exists error under the same code used for other
	 * failures.
	 */
	public IOZUserInfo getUserInfo(Object owner, String userID) throws OZRepositoryException
	{
		OZConnection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;

		if (OZRDBUtil.isAccessGuest(userID))
			return OZRDBUtil.getGuestUserInfo();

		try
		{

			conn = util.getConn();
			stmt = conn.createStatement();

			String query = ""
					+ " select oz_user.*, oz_group.full_path as gpath, oz_group.name as gname "
					+ "from "
					+ util.getTableName("oz_user") + ", " + util.getTableName("oz_group")
					+ "  where oz_user.name = '" + util.makeQueryString(userID) + "' and "
					+ " oz_group.id = oz_user.p_id "
					+ " order by oz_user.update_time";

			log.debug(query);

			resultSet = stmt.executeQuery(query);

			OZUserInfoImpl userInfo = new OZUserInfoImpl();
			if (resultSet.next() == true)
			{
				userInfo.setUserID(resultSet.getString("name"));
				userInfo.setUserName(resultSet.getString("name"));
				// Null description and allow_ip become empty strings. The two timestamps are
				// converted to epoch milliseconds.
				userInfo.setDesc(resultSet.getString("description") == null ? "" : resultSet.getString("description"));
				userInfo.setGroupID(resultSet.getString("gpath"));
				userInfo.setGroupName(resultSet.getString("gname"));
				userInfo.setLastLoginTime(resultSet.getTimestamp("last_login_time").getTime());
				userInfo.setLoggedin(resultSet.getInt("is_logged_in") == 1);
				userInfo.setLoginEnabled(resultSet.getInt("login_enabled") == 1);
				userInfo.setLoginIP(resultSet.getString("login_ip"));
				// The passwd column is copied into the info as read.
				userInfo.setPassword(resultSet.getString("passwd"));
				userInfo.setSessionID(resultSet.getString("user_session"));
				userInfo.setUpdateUserTime(resultSet.getTimestamp("update_time").getTime());
				userInfo.setAllowip(resultSet.getString("allow_ip") == null ? "" : resultSet.getString("allow_ip"));

			} else
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_EXIST_NAME, userID + " is not exist");

			return userInfo;
		} catch (Exception e)
		{
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_EXIST_NAME, e.getMessage());
		} finally
		{
			StreamCloser.close(resultSet);
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}

	}

	/**
	 * Guest ids always pass. Otherwise the candidate is encrypted with the same crypto
	 * modifyUserPwd uses for plain values and compared as exact text with passwd for that name;
	 * any matching row means true. A value stored through the "encripted_" path matches only when
	 * it equals the crypto output for this password.
	 */
	public boolean checkUserPwd(Object owner, String userID, String password) throws OZRepositoryException
	{
		if (OZRDBUtil.isAccessGuest(userID))
			return true;

		OZConnection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		try
		{
			conn = util.getConn();
			stmt = conn.createStatement();

			String preQueryPwd = "";

			String queryPwd = adapter.crypto.encrypt(password);
			String query = "select id from " + util.getTableName("oz_user") + " WHERE name = '" + util.makeQueryString(userID) + "' AND passwd = '" + util.makeQueryString(queryPwd) + "'";

			resultSet = stmt.executeQuery(query);

			if (resultSet.next() == true)
			{

				return true;
			}

			// A mismatch is logged through util and returned as false rather than thrown. Callers
			// tell a wrong password apart from a failure by whether an exception arrives.
			util.error("fail to check passwd.");

			return false;
		} catch (Exception e)
		{
			conn.rollback();
			util.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CHECK_PWD, e.getMessage());
		} finally
		{
			StreamCloser.close(resultSet);
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}
	}

	/**
	 * Clears session, login flag and login IP for the named user; guest ids return true without
	 * any write. The update is matched by name, and its row count is not checked.
	 */
	public boolean logoutUser(Object owner, String userID, String comment) throws OZRepositoryException
	{

		if (OZRDBUtil.isAccessGuest(userID))
			return true;

		OZConnection conn = null;
		Statement stmt = null;
		try
		{

			conn = util.getConn();
			stmt = conn.createStatement();

			String query = "UPDATE " + util.getTableName("oz_user") + "    SET user_session = 0," + "        is_logged_in = 0," + "        login_ip = '' " + " WHERE name = '"
					+ util.makeQueryString(userID) + "'";

			util.executeQueryUpdate(stmt, query);

			// Whether category 2 history is written depends on the owner's admin id, not the
			// logged-out user's. The row records the user id.
			if (util.getUserID(stmt, owner.toString())[2] == 1048576)
			{

				String query3 = "INSERT INTO " + util.getTableName("oz_user_history") + " VALUES(" + util.toDateType(new Date()) + "," + 2 + ",'"
						+ util.makeQueryString(userID) + "','" + util.makeQueryString(comment) + "','" + util.makeQueryString(owner.toString()) + "')";
				util.executeQueryUpdate(stmt, query3);
			}
		} catch (Exception e)
		{
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_LOGOUT, e.getMessage());
		} finally
		{
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}
		return true;
	}

	/**
	 * Marks the named user logged in, storing the session value, the IP and the current time as
	 * last_login_time. No history row is written here; addUserLoginHistory is the method that
	 * writes a login entry.
	 */
	public boolean loginUser(String userID, String session, String loginIP) throws OZRepositoryException
	{

		if (OZRDBUtil.isAccessGuest(userID))
			return true;

		OZConnection conn = null;
		Statement stmt = null;
		try
		{

			conn = util.getConn();
			stmt = conn.createStatement();
			String query = "UPDATE " + util.getTableName("oz_user") + "   SET user_session = " + session + "," + "        is_logged_in = 1," + "        login_ip = '" + util.makeQueryString(loginIP) + "',"
					+ "        last_login_time = " + util.toDateType(new Date()) + " WHERE name = '" + util.makeQueryString(userID) + "'";

			util.executeQueryUpdate(stmt, query);
		} catch (Exception e)
		{
			conn.rollback();
			util.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_LOGIN, e.getMessage());
		} finally
		{
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}

		return true;
	}

	/**
	 * Lists every user except row id -1, with its group path and name, oldest update first. For a
	 * guest owner, the built-in guest info is appended after the database rows, so the guest
	 * appears last.
	 */
	public IOZUserInfoList getUserInfoList(Object owner) throws OZRepositoryException
	{
		OZUserInfoListImpl userInfoList = new OZUserInfoListImpl();
		OZConnection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;

		try
		{

			conn = util.getConn();
			stmt = conn.createStatement();

			String query = ""
					+ " select oz_user.*, oz_group.full_path as gpath, oz_group.name as gname "
					+ "from "
					+ util.getTableName("oz_user") + ", " + util.getTableName("oz_group")
					+ "  where oz_user.id <> -1 and "
					+ " oz_group.id = oz_user.p_id "
					+ " order by oz_user.update_time";

			log.debug(query);

			resultSet = stmt.executeQuery(query);

			String groupName = "";
			while (resultSet.next() == true)
			{
				OZUserInfoImpl userInfo = new OZUserInfoImpl();
				String id = resultSet.getString("name");
				userInfo.setUserID(id);
				userInfo.setUserName(id);
				userInfo.setDesc(resultSet.getString("description") == null ? "" : resultSet.getString("description"));
				userInfo.setGroupID(resultSet.getString("gpath"));
				userInfo.setGroupName(resultSet.getString("gname"));
				userInfo.setLastLoginTime(resultSet.getTimestamp("last_login_time").getTime());
				userInfo.setLoggedin(resultSet.getInt("is_logged_in") == 1);
				userInfo.setLoginEnabled(resultSet.getInt("login_enabled") == 1);
				userInfo.setLoginIP(resultSet.getString("login_ip"));
				userInfo.setPassword(resultSet.getString("passwd"));
				userInfo.setSessionID(resultSet.getString("user_session"));
				userInfo.setUpdateUserTime(resultSet.getTimestamp("update_time").getTime());
				userInfo.setAllowip(resultSet.getString("allow_ip"));
				userInfo.setAllowip(resultSet.getString("allow_ip") == null ? "" : resultSet.getString("allow_ip"));
				userInfoList.addUserInfo(userInfo);
			}

			if (OZRDBUtil.isAccessGuest(owner.toString()) == true)
			{
				userInfoList.addUserInfo(OZRDBUtil.getGuestUserInfo());
			}
		} catch (Exception e)
		{
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_LIST_IN_GROUP, e.getMessage());
		} finally
		{
			StreamCloser.close(resultSet);
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}

		return userInfoList;
	}

	/**
	 * True only when the named user's admin_id column is 1048576. Guest ids return false without a
	 * query. An unknown name throws, and the catch rewraps it under the general user code.
	 */
	public boolean isCheckAdmin(Object owner, String userId) throws OZRepositoryException
	{
		if (OZRDBUtil.isAccessGuest(userId))
			return false;

		OZConnection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		try
		{
			conn = util.getConn();
			stmt = conn.createStatement();

			String query = "select admin_id from " + util.getTableName("oz_user") + " WHERE name = '" + util.makeQueryString(userId) + "'";

			resultSet = stmt.executeQuery(query);
			int adminID = -1;

			if (resultSet.next() == true)
			{
				adminID = resultSet.getInt(1);
			} else
			{
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_NO_NAME, "user has name '" + userId + "' not found");
			}

			if (1048576 != adminID)
				return false;
		} catch (Exception e)
		{
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER, e.getMessage());
		} finally
		{
			StreamCloser.close(resultSet);
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}
		return true;
	}

	/**
	 * Both conditions are needed: the adapter's external-login flag and a non-null external login
	 * object.
	 */
	public boolean isExternalLogin() throws OZRepositoryException
	{
		if (adapter._externalLogninActive && adapter.getExternalLogin() != null)
		{
			return true;
		} else
			return false;
	}

	/**
	 * Throws unless the owner may act on targetUser. An owner admin id of 1048576 passes outright;
	 * otherwise isGroupAdmin decides. Callers look the admin id up with getUserID and pass it in,
	 * and generalMsg becomes the exception message.
	 */
	private void ensurePermission(Object owner, Statement stmt, String generalMsg, int owningUserAdminID, String targetUser) throws OZRepositoryException
	{
		boolean insufficient = false;
		boolean ownerGroupAdmin = false;
		if (owningUserAdminID == 1048576)
		{
			ownerGroupAdmin = true;
		} else
		{
			ownerGroupAdmin = isGroupAdmin(stmt, owner.toString(), targetUser);
		}
		if (ownerGroupAdmin == false)
			insufficient = true;
		if (insufficient)
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_DELETE, generalMsg);
	}

	/**
	 * Collects the groups whose u_id is the owner's row id, expands them through the adapter's
	 * group tree walker, and checks whether the target's group id (index 1 of its getUserID
	 * result) is in that set. Example: the owner is set on group 5, whose subtree ids are 5, 8 and
	 * 9; a target in group 8 passes and one in group 12 fails. An owner set on no group returns
	 * false before the tree is walked.
	 */
	private boolean isGroupAdmin(Statement stmt, String owner, String targetUser) throws OZRepositoryException
	{
		String generalErrMsg;
		try
		{
			int[] ownerUser = util.getUserID(stmt, owner);
			int ownerUserId = ownerUser[0];
			String query = "SELECT oz_group.id FROM " + util.getTableName("oz_user") + ", " + util.getTableName("oz_group") + " WHERE  oz_user.id  = " + ownerUserId + " and "
					+ "oz_group.u_id = " + ownerUserId;
			Vector ownerGroups = util.executeQueryIntArray(stmt, query);

			if (ownerGroups.size() <= 0)
				return false;
			else
				return adapter.dbtree.getSubTreeIds(stmt, "oz_group", ownerGroups).contains(new Integer(util.getUserID(stmt, targetUser)[1]));
		} catch (Exception e)
		{
			// Repository exceptions from the lookups are rethrown without logging, while other
			// failures are logged first. Both carry the group-admin code and a fixed prefix.
			generalErrMsg = "fail to check if the user is group admin: ";
			if (!(e instanceof OZRepositoryException))
				log.error(generalErrMsg, e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_GET_IS_GROUP_ADMIN, generalErrMsg + e.getMessage());
		}
	}

	/**
	 * Lists users in one group or, when recursive, in its whole subtree. Unlike the other lists,
	 * description and allow_ip are passed through without replacing nulls, and no guest entry is
	 * added.
	 */
	public IOZUserInfoList getUserInfoListInGroup(Object owner, String groupID, boolean recursive) throws OZRepositoryException
	{
		OZUserInfoListImpl userInfoList = new OZUserInfoListImpl();
		OZConnection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;

		try
		{
			conn = util.getConn();
			stmt = conn.createStatement();

			// getID resolves the group path to its row id at index 0.
			int rootGroupID = util.getID(stmt, groupID, "oz_group")[0];

			Vector enumerated = null;
			// The non-recursive path still builds an id list, holding just the one group id, so
			// both paths share the query below.
			if (!recursive)
			{
				enumerated = new Vector();
				enumerated.add(new Integer(rootGroupID));
			} else
			{
				Vector prefix = new Vector();
				prefix.addElement(new Integer(rootGroupID));

				// getSubTreeIds takes a Vector of start ids; here it is seeded with the one group.
				enumerated = adapter.dbtree.getSubTreeIds(stmt, "oz_group", prefix);
			}

			// makeParamString turns the id list into the condition on oz_group.id appended to the
			// join.
			String query = ""
					+ " select oz_user.*, oz_group.full_path as gpath, oz_group.name as gname "
					+ "from "
					+ util.getTableName("oz_user") + ", " + util.getTableName("oz_group")
					+ "  where oz_user.id <> -1 and "
					+ " oz_group.id = oz_user.p_id  and "
					+ util.makeParamString(enumerated, "oz_group.id")
					+ " order by oz_user.update_time";

			log.debug(query);
			resultSet = stmt.executeQuery(query);

			String groupName = "";
			while (resultSet.next() == true)
			{
				OZUserInfoImpl userInfo = new OZUserInfoImpl();
				String id = resultSet.getString("name");
				userInfo.setUserID(id);
				userInfo.setUserName(id);
				userInfo.setDesc(resultSet.getString("description"));
				userInfo.setGroupID(resultSet.getString("gpath"));
				userInfo.setGroupName(resultSet.getString("gname"));
				userInfo.setLastLoginTime(resultSet.getTimestamp("last_login_time").getTime());
				userInfo.setLoggedin(resultSet.getInt("is_logged_in") == 1);
				userInfo.setLoginEnabled(resultSet.getInt("login_enabled") == 1);
				userInfo.setLoginIP(resultSet.getString("login_ip"));
				userInfo.setPassword(resultSet.getString("passwd"));
				userInfo.setSessionID(resultSet.getString("user_session"));
				userInfo.setUpdateUserTime(resultSet.getTimestamp("update_time").getTime());
				userInfo.setAllowip(resultSet.getString("allow_ip"));
				userInfoList.addUserInfo(userInfo);
			}
		} catch (Exception e)
		{
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_LIST_IN_GROUP, e.getMessage());
		} finally
		{
			StreamCloser.close(resultSet);
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}

		return userInfoList;
	}

	/**
	 * Stores allowIP as given for the target's row id once the owner passes ensurePermission;
	 * guests are refused first.
	 */
	public boolean modifyAllowip(Object owner, String targetUserID, String allowIP, String comment) throws OZRepositoryException
	{
		if (OZRDBUtil.isAccessGuest(owner.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CHANG_IP, "User must have WRITE permission");

		OZConnection conn = null;
		Statement stmt = null;

		try
		{
			conn = util.getConn();
			stmt = conn.createStatement();

			int targetUserId = util.getUserID(stmt, targetUserID)[0];
			int queryUserAdminID = util.getUserID(stmt, owner.toString())[2];
			ensurePermission(owner, stmt, "User must have WRITE permission", queryUserAdminID, targetUserID);

			String query = " update " + util.getTableName("oz_user") + " set allow_ip = '" + util.makeQueryString(allowIP) + "' " + ", update_time =  " + util.toDateType(new Date())
					+ " where id = " + targetUserId;
			util.executeQueryUpdate(stmt, query);

			// Category 29 history records the target id, the comment and the owner, and is written
			// only for owners with admin id 1048576.
			if (util.getUserID(stmt, owner.toString())[2] == 1048576)
			{

				String details = util.makeQueryString("IP : " + allowIP + ", User : " + targetUserID);

				String query3 = "INSERT INTO " + util.getTableName("oz_user_history") + " VALUES(" + util.toDateType(new Date()) + "," + 29 + ",'"
						+ util.makeQueryString(targetUserID) + "','" + util.makeQueryString(comment) + "','" + util.makeQueryString(owner.toString()) + "')";
				util.executeQueryUpdate(stmt, query3);
			}
		} catch (Exception e)
		{
			// Unlike most methods here, the caller receives a fixed message; the underlying cause
			// appears only in the log.
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CHANG_IP, "Fail to change allowed IP.");
		} finally
		{
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}
		return true;
	}

	/**
	 * Gives the target admin id 1048576 and a fixed description. Two gates apply in order: the
	 * target's group id (index 1) must be 0, then the owner's admin id must be 1048576. An owner
	 * failing both, aimed at a group user, therefore sees the group-user message first.
	 */
	public boolean addAdmin(Object owner, String targetUserID, String comment) throws OZRepositoryException
	{
		if (OZRDBUtil.isAccessGuest(owner.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_ADD_ADMIN, "User must have WRITE permission");

		OZConnection conn = null;
		Statement stmt = null;

		try
		{

			conn = util.getConn();
			stmt = conn.createStatement();

			int[] targetUserInfo = util.getUserID(stmt, targetUserID);
			int targetUserGroupId = targetUserInfo[1];

			if (targetUserGroupId != 0)
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_ADD_ADMIN, "Cannot add group user to administrator");

			int queryUserAdminID = util.getUserID(stmt, owner.toString())[2];

			int targetUserId = util.getUserID(stmt, targetUserID)[0];
			if (queryUserAdminID != 1048576)
			{
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_ADD_ADMIN, "User must have WRITE permission");
			}

			String query = " update " + util.getTableName("oz_user") + " set admin_id = " + 1048576 + " " + ", update_time =  " + util.toDateType(new Date())
					+ ", description =  'the administrator of OZServer'  where id = " + targetUserId;

			util.executeQueryUpdate(stmt, query);

			// Reached only after the owner check above, so the category 27 history row is written
			// on every successful call.
			if (queryUserAdminID == 1048576)
			{

				String query3 = "INSERT INTO " + util.getTableName("oz_user_history") + " VALUES(" + util.toDateType(new Date()) + "," + 27 + ",'"
						+ util.makeQueryString(targetUserID) + "','" + util.makeQueryString(comment) + "','" + util.makeQueryString(owner.toString()) + "')";
				util.executeQueryUpdate(stmt, query3);
			}
		} catch (Exception e)
		{
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_ADD_ADMIN, e.getMessage());
		} finally
		{
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}
		return true;
	}

	/**
	 * Resets the target's admin_id to -1 and empties its description. Only owners with admin id
	 * 1048576 get past the check, and the target lookup runs before it.
	 */
	public boolean removeAdmin(Object owner, String targetUserID, String comment) throws OZRepositoryException
	{
		if (OZRDBUtil.isAccessGuest(owner.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_REMOVE_ADMIN, "User must have WRITE permission");

		OZConnection conn = null;
		Statement stmt = null;
		try
		{

			conn = util.getConn();
			stmt = conn.createStatement();

			int queryUserAdminID = util.getUserID(stmt, owner.toString())[2];

			int targetUserId = util.getUserID(stmt, targetUserID)[0];
			if (queryUserAdminID != 1048576)
			{
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_REMOVE_ADMIN, "User must have WRITE permission");
			}

			String query = " update " + util.getTableName("oz_user") + " set admin_id = -1 " + ", update_time =  " + util.toDateType(new Date())
					+ ", description =  ''" + " where id = " + targetUserId;

			util.executeQueryUpdate(stmt, query);

			// The owner check has already passed here, so a category 28 row is written on every
			// success.
			if (queryUserAdminID == 1048576)
			{

				String query3 = "INSERT INTO " + util.getTableName("oz_user_history") + " VALUES(" + util.toDateType(new Date()) + "," + 28 + ","
						+ "'" + util.makeQueryString(targetUserID) + "','" + util.makeQueryString(comment) + "','" + util.makeQueryString(owner.toString()) + "')";
				util.executeQueryUpdate(stmt, query3);
			}
		} catch (Exception e)
		{
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_REMOVE_ADMIN, e.getMessage());
		} finally
		{
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}
		return true;
	}

	/**
	 * Counts users whose admin_id is 1048576, and only owners with that admin id may ask; guests
	 * and other owners get the remove-admin code. An empty count result leaves 0.
	 */
	public int getAdminCount(Object owner) throws OZRepositoryException
	{
		if (OZRDBUtil.isAccessGuest(owner.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_REMOVE_ADMIN, "User must have WRITE permission");

		OZConnection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		int adminCount = 0;

		try
		{
			conn = util.getConn();
			stmt = conn.createStatement();

			if (util.getUserID(stmt, owner.toString())[2] != 1048576)
			{
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_REMOVE_ADMIN, "User must have WRITE permission");
			}

			String query = " SELECT count(*) FROM " + util.getTableName("oz_user") + " WHERE admin_id = " + 1048576;
			resultSet = stmt.executeQuery(query);

			if (resultSet.next())
			{
				adminCount = resultSet.getInt(1);
			}

		} catch (Exception e)
		{
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_REMOVE_ADMIN, e.getMessage());
		} finally
		{
			StreamCloser.close(resultSet);
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}
		return adminCount;
	}

	/**
	 * Delegates with an empty comment.
	 */
	public String modifyUserName(Object owner, String userID, String newUserName) throws OZRepositoryException
	{
		return modifyUserName(owner, userID, newUserName, "");
	}

	/**
	 * Fills in an empty comment; the five-argument form then adds withinPart as true.
	 */
	public boolean modifyUserPwd(Object owner, String userID, String oldPwd, String newPwd) throws OZRepositoryException
	{
		return modifyUserPwd(owner, userID, oldPwd, newPwd, "");
	}

	public boolean modifyUserPwd(Object owner, String userID, String oldPwd, String newPwd, String comment) throws OZRepositoryException
	{
		return modifyUserPwd(owner, userID, oldPwd, newPwd, comment, true);
	}

	/**
	 * Delegates with an empty comment.
	 */
	public boolean deleteUser(Object owner, String userID) throws OZRepositoryException
	{
		return deleteUser(owner, userID, "");
	}

	/**
	 * Parses the start and end arguments of both getUserHistory forms in year-month-day form. A
	 * value that does not parse throws ParseException, which the catch rewraps as a history-list
	 * error.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Builds the history query from whichever of user id, category, IP and date range are
	 * non-empty, joining them with where or and through firstCondition, newest first. For userid
	 * "u1" and category "3", it yields a where on user_id with the prepared u1, then "and
	 * task_category =3", then the order by.
	 */
	public IOZUserHistoryInfoList getUserHistory(Object owner, String userid, String start, String end, String category, String ip) throws OZRepositoryException
	{
		OZUserHistoryInfoListImpl userHistoryInfoList = new OZUserHistoryInfoListImpl();
		OZConnection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;

		try
		{

			conn = util.getConn();
			stmt = conn.createStatement();
			StringBuffer query = new StringBuffer();
			query.append("select * from " + util.getTableName("oz_user_history"));
			boolean firstCondition = true;
			if (!StringUtil.isEmpty(userid))
			{
				firstCondition = false;
				query.append(" where user_id ='" + util.makeQueryString(userid) + "'");
			}

			if (!StringUtil.isEmpty(category))
			{
				query.append(firstCondition ? " where " : " and ");
				// The category text is trimmed and converted by StringUtil.toInt, so it is inlined
				// as a number, not a quoted string.
				query.append(" task_category =" + StringUtil.toInt(category.trim()));
				firstCondition = false;
			}

			if (!StringUtil.isEmpty(ip))
			{
				query.append(firstCondition ? " where " : " and ");
				query.append(" ip ='" + util.makeQueryString(ip) + "'");
				firstCondition = false;
			}

			// The range applies only when both bounds are given; one alone is ignored. The end is
			// pushed to 23:59:59 of its day, so rows from the whole end date are included.
			if (!StringUtil.isEmpty(start) && !StringUtil.isEmpty(end))
			{
				query.append(firstCondition ? " where " : " and ");
				query.append("( create_date >=" + util.toDateType(dateFormat.parse(start)));
				query.append(" and create_date <=" + util.toDateType(dateFormat.parse(end), "23", "59", "59") + " )");
			}
			query.append(" order by create_date desc");

			log.debug(query);

			resultSet = stmt.executeQuery(query.toString());

			String groupName = "";
			while (resultSet.next() == true)
			{
				OZUserHistoryInfoImpl userHistoryInfo = new OZUserHistoryInfoImpl();
				userHistoryInfo.setCreateDate(resultSet.getTimestamp("create_date").getTime());
				userHistoryInfo.setTaskCategory(resultSet.getString("task_category"));
				userHistoryInfo.setTaskContent(resultSet.getString("task_content"));
				userHistoryInfo.setIp(resultSet.getString("ip"));
				userHistoryInfo.setUserid(resultSet.getString("user_id"));
				userHistoryInfoList.addUserHistoryInf(userHistoryInfo);
			}
		} catch (Exception e)
		{
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_HISTORY_LIST, e.getMessage());
		} finally
		{
			StreamCloser.close(resultSet);
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}

		return userHistoryInfoList;
	}

	/**
	 * Paged form of the history query. A per-database prefix goes before the base select and a
	 * suffix, last, after the filters; curpage counts from 1, and pagesize is rows per page. When
	 * none of the dialect flags is set, last stays empty and the result is the unpaged query.
	 */
	public IOZUserHistoryInfoList getUserHistory(Object owner, String userid, String start, String end, String category, String ip, String curpage, String pagesize) throws OZRepositoryException
	{
		OZUserHistoryInfoListImpl userHistoryInfoList = new OZUserHistoryInfoListImpl();
		OZConnection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;

		try
		{

			conn = util.getConn();
			stmt = conn.createStatement();
			StringBuffer query = new StringBuffer();
			String last = "";
			if (util.isMssql)
			{
				// For SQL Server the page variables are declared first. The 2012 form uses them in
				// OFFSET/FETCH, while the 2005 and 2000 forms inline the numbers.
				int rowsPerPage = StringUtil.toInt(pagesize);
				int pageNumber = StringUtil.toInt(curpage);
				query.append("DECLARE @RowsPerPage INT = " + rowsPerPage + ", @PageNumber INT = " + pageNumber);

				if (util.isMssql2012)
				{
					query.append(" select * from " + util.getTableName("oz_user_history") + " ");
					// Page 3 with size 20 skips (3-1)*20 = 40 rows and fetches the next 20.
					last = " order by create_date desc " + " OFFSET (@PageNumber-1)*@RowsPerPage ROWS " + " FETCH NEXT @RowsPerPage ROWS ONLY ";
				} else if (util.isMssql2005)
				{
					// Numbers rows by create_date descending. Page 3 with size 20 keeps RowNum
					// from ((3-1)*20)+1 = 41 to 20*3 = 60.
					query.append(" select * from ( ");
					query.append(" select *, ROW_NUMBER() OVER(ORDER BY create_date DESC)AS RowNum FROM oz_user_history ");
					last = ") AS SOD " + "WHERE SOD.RowNum BETWEEN ((" + pageNumber + "-1)* " + rowsPerPage + ")+1 AND " + rowsPerPage + "*(" + pageNumber + ")";
				} else if (util.isMssql2000)
				{
					// Nests TOP(size) over TOP(page*size), with the filters inside the innermost
					// select. Page 3 with size 20 gives TOP(60) inside and TOP(20) outside, and
					// the final order is ascending.
					query.append(" select * from ( " + "SELECT TOP(" + rowsPerPage + ") * " + "FROM ( " + "SELECT TOP ((" + pageNumber + ")*" + rowsPerPage + ") * " + "FROM oz_user_history ");
					last = " ) AS SOD " + "ORDER BY create_date DESC " + ") AS SOD2 " + "ORDER BY create_date ASC";
				}

			}

			if (util.isOracle)
			{
				int pageSize = 0;
				int offset = 0;
				int limit = 0;

				// Page 3 with size 20 gives offset 40 and limit 60. The outer RNUM > 40 over
				// ROWNUM <= 60 keeps rows 41 to 60 of the ordered inner select.
				offset = (StringUtil.toInt(curpage) - 1) * StringUtil.toInt(pagesize);
				limit = StringUtil.toInt(curpage) * StringUtil.toInt(pagesize);

				query.append(" select * from ( " + "select ROWNUM AS RNUM, Z.* from ( ");
				last = " ) Z " + "WHERE ROWNUM <=" + limit + ") " + "WHERE RNUM >  " + offset;
			}
			if (util.isMariaDB || util.isMysql)
			{
				int pageSize = 0;
				int offset = 0;
				int limit = 0;

				// Page 3 with size 20 gives offset 40 and LIMIT 40,20, which is rows 41 to 60 of
				// the ordered inner select.
				offset = (StringUtil.toInt(curpage) - 1) * StringUtil.toInt(pagesize);
				limit = StringUtil.toInt(curpage) * StringUtil.toInt(pagesize);

				query.append("select R1.* FROM( ");
				// MySQL LIMIT takes the offset and the number of rows
				last = " ) R1 LIMIT " + offset + "," + StringUtil.toInt(pagesize);
			}
			// SQL Server prefixes already contain their own select and carry the ordering in last.
			// The plain select and order by are therefore added only for other databases.
			if (!util.isMssql)
			{
				query.append(" select * from " + util.getTableName("oz_user_history") + " ");
			}
			// Same filter building as the unpaged form; the filters land inside the dialect
			// wrapper, before last.
			boolean firstCondition = true;
			if (!StringUtil.isEmpty(userid))
			{
				firstCondition = false;
				query.append(" where user_id ='" + util.makeQueryString(userid) + "'");
			}

			if (!StringUtil.isEmpty(category))
			{
				query.append(firstCondition ? " where " : " and ");
				query.append(" task_category =" + StringUtil.toInt(category.trim()));
				firstCondition = false;
			}

			if (!StringUtil.isEmpty(ip))
			{
				query.append(firstCondition ? " where " : " and ");
				query.append(" ip ='" + util.makeQueryString(ip) + "'");
				firstCondition = false;
			}

			if (!StringUtil.isEmpty(start) && !StringUtil.isEmpty(end))
			{
				query.append(firstCondition ? " where " : " and ");
				query.append("( create_date >=" + util.toDateType(dateFormat.parse(start)));
				query.append(" and create_date <=" + util.toDateType(dateFormat.parse(end), "23", "59", "59") + " )");
			}
			if (!util.isMssql)
			{
				query.append(" order by create_date desc ");
			}

			// last closes the wrapper around the filtered, ordered select.
			query.append(last);

			log.debug(query);

			resultSet = stmt.executeQuery(query.toString());

			String groupName = "";
			while (resultSet.next() == true)
			{
				OZUserHistoryInfoImpl userHistoryInfo = new OZUserHistoryInfoImpl();
				userHistoryInfo.setCreateDate(resultSet.getTimestamp("create_date").getTime());
				userHistoryInfo.setTaskCategory(resultSet.getString("task_category"));
				userHistoryInfo.setTaskContent(resultSet.getString("task_content"));
				userHistoryInfo.setIp(resultSet.getString("ip"));
				userHistoryInfo.setUserid(resultSet.getString("user_id"));
				userHistoryInfoList.addUserHistoryInf(userHistoryInfo);
			}
		} catch (Exception e)
		{
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_HISTORY_LIST, e.getMessage());
		} finally
		{
			StreamCloser.close(resultSet);
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}

		return userHistoryInfoList;
	}

	/**
	 * Same shape as getUserInfoList, but limited to admin_id 1048576 and sorted by name. For a
	 * guest owner, the guest info is appended here as well.
	 */
	public IOZUserInfoList getAdminList(Object owner) throws OZRepositoryException
	{
		OZUserInfoListImpl userInfoList = new OZUserInfoListImpl();
		OZConnection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;

		try
		{

			conn = util.getConn();
			stmt = conn.createStatement();

			String query = ""
					+ " select oz_user.*, oz_group.full_path as gpath, oz_group.name as gname "
					+ "from "
					+ util.getTableName("oz_user") + ", " + util.getTableName("oz_group")
					+ "  where oz_user.id <> -1 and "
					+ " oz_group.id = oz_user.p_id  and admin_id =" + 1048576
					+ " order by oz_user.name ASC";

			log.debug(query);

			resultSet = stmt.executeQuery(query);

			String groupName = "";
			while (resultSet.next() == true)
			{
				OZUserInfoImpl userInfo = new OZUserInfoImpl();
				String id = resultSet.getString("name");
				userInfo.setUserID(id);
				userInfo.setUserName(id);
				userInfo.setDesc(resultSet.getString("description") == null ? "" : resultSet.getString("description"));
				userInfo.setGroupID(resultSet.getString("gpath"));
				userInfo.setGroupName(resultSet.getString("gname"));
				userInfo.setLastLoginTime(resultSet.getTimestamp("last_login_time").getTime());
				userInfo.setLoggedin(resultSet.getInt("is_logged_in") == 1);
				userInfo.setLoginEnabled(resultSet.getInt("login_enabled") == 1);
				userInfo.setLoginIP(resultSet.getString("login_ip"));
				userInfo.setPassword(resultSet.getString("passwd"));
				userInfo.setSessionID(resultSet.getString("user_session"));
				userInfo.setUpdateUserTime(resultSet.getTimestamp("update_time").getTime());
				userInfo.setAllowip(resultSet.getString("allow_ip"));
				userInfo.setAllowip(resultSet.getString("allow_ip") == null ? "" : resultSet.getString("allow_ip"));
				userInfoList.addUserInfo(userInfo);
			}

			if (OZRDBUtil.isAccessGuest(owner.toString()) == true)
			{
				userInfoList.addUserInfo(OZRDBUtil.getGuestUserInfo());
			}
		} catch (Exception e)
		{
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER, e.getMessage());
		} finally
		{
			StreamCloser.close(resultSet);
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}

		return userInfoList;
	}

	public String createUser(Object owner, String userParentID, String name, String passw) throws OZRepositoryException
	{
		return createUser(owner, userParentID, name, passw, "");
	}

	/**
	 * Writes a category 1 history row naming the owner as both subject and actor, only when the
	 * owner's admin id is 1048576. Guests return at once, and other owners finish without writing.
	 */
	public void addUserLoginHistory(Object owner, String comment) throws OZRepositoryException
	{
		if (OZRDBUtil.isAccessGuest(owner.toString()))
			return;

		OZConnection conn = null;
		Statement stmt = null;
		try
		{

			conn = util.getConn();
			stmt = conn.createStatement();

			if (util.getUserID(stmt, owner.toString())[2] == 1048576)
			{

				String query3 = "INSERT INTO " + util.getTableName("oz_user_history") + " VALUES(" + util.toDateType(new Date()) + "," + 1 + ",'"
						+ util.makeQueryString(owner.toString()) + "','" + util.makeQueryString(comment) + "','" + util.makeQueryString(owner.toString()) + "')";
				util.executeQueryUpdate(stmt, query3);
			}
		} catch (Exception e)
		{
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_LOGIN, e.getMessage());
		} finally
		{
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}
	}

	/**
	 * Null or empty ids throw instead of returning false. Otherwise hasTheUserID is queried, and
	 * Integer.MIN_VALUE at index 0 is read as absence; any other value means the user exists.
	 */
	public boolean hasTheUser(Object owner, String userID) throws OZRepositoryException
	{
		if (userID == null || "".equals(userID))
		{
			String errorMessage = "ERROR : User ID :" + userID;
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_NO_NAME, errorMessage);
		}
		OZConnection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;

		try
		{
			conn = util.getConn();
			stmt = conn.createStatement();

			int owningOZUserId = util.hasTheUserID(stmt, userID.toString())[0];

			if (owningOZUserId == Integer.MIN_VALUE)
				return false;

			return true;
		} catch (Exception e)
		{
			conn.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_NOT_EXISTS, e.getMessage());
		} finally
		{
			StreamCloser.close(resultSet);
			StreamCloser.close(stmt);
			util.freeConn(conn);
		}
	}
}
