/*
 * Reads and writes permission masks in a relational database: it grants users and groups rights on
 * categories and items, reports the rights an executer holds on one object, and lists the users,
 * groups, items and categories tied to a permission. Most public methods take a pooled connection
 * from the shared OZRDBUtil and resolve path names to numeric ids with getID or getUserID. They
 * then build SQL strings and hand the result sets to the adapter's makeItemInfoList or
 * makeCategoryInfoList, or to the local getGroupInfoList and getUserInfoList helpers. Executer
 * lists join a user's or group's own id with its parent group and, through dbtree, that group's
 * ancestors. Masks travel as five-int arrays from makePermMask and are folded back into a
 * permission byte by makePermByte. On failure most methods roll back the connection, log and
 * rethrow as OZRepositoryException; the methods that take a Statement leave connection handling to
 * their caller.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.db.OZConnection;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.RepositoryAuthQuery;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZGroupInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZGroupInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoListImpl;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.webconsole.util.StreamCloser;
import oz.framework.errorcode.OZErrorCode;

public class RDBAuthAdapter implements RepositoryAuthQuery {
	/**
	 * Supplies the database helper, the authImpl used for write checks, the dbtree used for
	 * subtree and ancestor queries, and the makePermMask/makePermByte conversions that every
	 * method here relies on.
	 */
	private OZRDBRepositoryAdapter repositoryAdapter = null;
	private OZRepositoryAdapterManager adapterManager = null;
	public OZLog log = null;
	/**
	 * Shared helper for connections, id lookups and SQL execution; the constructor copies it from
	 * repositoryAdapter.db, so every method uses the adapter's own pool.
	 */
	OZRDBUtil util = null;

	/**
	 * repositoryAdapter must not be null, because its db field is read at once; if the factory
	 * lookup throws, the exception is dropped and adapterManager stays null.
	 */
	public RDBAuthAdapter(OZRDBRepositoryAdapter repositoryAdapter, OZLog log) {
		this.repositoryAdapter = repositoryAdapter;
		this.log = log;
		this.util = this.repositoryAdapter.db;
		try {
			this.adapterManager = OZRepositoryAdapterFactory.getInstance();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the adapter object given to the constructor, seen through its IOZRepository
	 * interface.
	 */
	public IOZRepository getOZRepository() throws OZRepositoryException {
		return this.repositoryAdapter;
	}

	/**
	 * Returns a fixed access-type code; each of the four getAccessType methods in this class
	 * returns its own constant.
	 */
	public int getAccessTypeAuthGroupCategory() {
		return 65551;
	}

	/**
	 * Sets one group's mask on one category, with no walk into subcategories, and records a
	 * history row when the acting user has type 1048576.
	 */
	public boolean modifyCategoryGroupAuth(Object authUser,
			String categoryName, String groupName, int perm, String strComment)
			throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			// getID returns an int array whose element 0 is the numeric id; element 1 is read
			// elsewhere in this class as the parent id.
			int[] tcategory = util.getID(stmt, categoryName, "oz_category");
			int categoryID = tcategory[0];
			int[] tgroup = util.getID(stmt, groupName, "oz_group");
			int groupID = tgroup[0];

			// getUserID returns an int array; here only element 2, the user type, is used, and it
			// decides below whether a history row is written.
			int[] tobject = util.getUserID(stmt, authUser.toString());
			int objectID = tobject[2]; // user_type

			// Object type 1 picks oz_perm_category from PERM_TABLE_NAME; the cast keeps only the
			// low eight bits of perm, so 263 becomes 7.
			this.updateObjectAuth(stmt, groupID, categoryID, (byte) perm, 1);

			if (objectID == 1048576) {

				String detail = util.makeQueryString("Category : "
						+ categoryName + ", Group : " + groupName);
				// The VALUES order is timestamp, action code, detail text, comment and acting user
				// name; String.valueOf turns a null comment into the text "null" instead of
				// failing.
				String historySQL = "INSERT INTO "
						+ util.getTableName("oz_user_history") + " VALUES("
						+ util.toDateType(new Date()) + ","
						+ 23
						+ ",'" + detail + "','" + util.makeQueryString(String.valueOf(strComment)) + "','"
						+ util.makeQueryString(authUser.toString()) + "')";

				util.executeQueryUpdate(stmt, historySQL);
			}

			return true;
		} catch (Exception e) {
			String message = "fail to update group permission to category: ";
			// The rollback covers the mask update and the history insert made on this connection,
			// so a failed history insert also undoes the grant.
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_AUTHO_GROUP_TO_CATEGORY, message + e.getMessage());
		} finally {
			// Runs on both success and failure: the statement is closed and the connection goes
			// back to util, even when the catch block has rethrown.
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * 配置群組權限予此分類及其所有子分類．
	 * 
	 * @param authUser --
	 *            執行此工作的使用者．
	 * @param categoryName --
	 *            分類的路徑．
	 * @param groupName --
	 *            群組的路徑．
	 * @param perm --
	 *            欲配置予群組的權限．
	 * @param strComment --
	 *            權限說明．
	 * @param includeSubtree --
	 *            未使用．
	 * @return boolean -- 成功時回傳 true．
	 * @throws OZRepositoryException
	 */
	public boolean grantItemAuth(Object authUser, String categoryName,
			String groupName, int perm, String strComment, boolean includeSubtree)
			throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			// 分類與群組
			int[] tcategory = util.getID(stmt, categoryName, "oz_category");
			int categoryID = tcategory[0];
			int[] tgroup = util.getID(stmt, groupName, "oz_group");
			int groupID = tgroup[0];

			// 使用者
			int[] tobject = util.getUserID(stmt, authUser.toString());
			int objectID = tobject[2]; // user_type

			// 包含所有子分類
			IOZCategoryInfoList categoryInfoList = OZRepositoryAdapterFactory
					.getInstance().getOZRepositoryCategory()
					.getCategoryListInCategory(authUser, categoryName, true);
			// The subtree is fetched through the factory's category repository as authUser, so the
			// list holds only the categories that call returns to this user, including the start
			// category when it is returned.
			IOZCategoryInfo[] categoryInfoList2 = categoryInfoList
					.getCategoryInfos();

			// Each category in the list gets the same mask; authUser is looked up again on every
			// pass, and any user whose type is not 1048576 needs the write mask on each category,
			// so the first refusal throws and the catch rolls back.
			for (IOZCategoryInfo categoryInfo2 : categoryInfoList2) {

				int[] tcategory2 = util.getID(stmt,
						categoryInfo2.getCategoryID(), "oz_category");
				int categoryID2 = tcategory2[0];
				
				//檢查使用者是否有分類的寫入權限
				int[] user = util.getUserID(stmt, authUser.toString());
				int exec_id = user[0];
				int object_id = categoryID2;		
				if (user[2] == 1048576) {
			    } else {
				   // authImpl.hasPermission opens its own pooled connection, so this check does
				   // not see mask rows written earlier in this loop on dbCon unless that
				   // connection has already committed them.
				   if(!this.repositoryAdapter.authImpl.hasPermission(exec_id,this.repositoryAdapter.makePermMask((byte) 4,1),object_id)) {
				        throw new OZRepositoryException(
						 OZErrorCode.MNGR_SECURITY_PERM_CATEGORY_W,
						"To modify category name in category user must have "
						+ "WRITE" + " permission to category");
				   }				
			    }
				
				this.updateObjectAuth(stmt, groupID, categoryID2, (byte) perm, 1);
			}

			// Only one history row is written for the whole subtree, and it names the starting
			// category path rather than each category that received the mask.
			if (objectID == 1048576) {

				String detail = util.makeQueryString("Category : "
						+ categoryName + ", Group : " + groupName);
				String historySQL = "INSERT INTO "
						+ util.getTableName("oz_user_history") + " VALUES("
						+ util.toDateType(new Date()) + ","
						+ 23
						+ ",'" + detail + "','" + util.makeQueryString(String.valueOf(strComment)) + "','"
						+ util.makeQueryString(authUser.toString()) + "')";

				util.executeQueryUpdate(stmt, historySQL);
			}

			return true;
		} catch (Exception e) {
			String message = "fail to update group permission to category: ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_AUTHO_GROUP_TO_CATEGORY, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Returns the permission byte a group holds on one category, merging the rows of every
	 * executer id that getUserAndGroupIds builds from groupID.
	 */
	public int getGroupAuthToCategory(Object authUser, String categoryName,
			String groupName) throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int gpid[] = util.getID(stmt, groupName, "oz_group");
			int groupID = gpid[0];

			int cpid[] = util.getID(stmt, categoryName, "oz_category");
			int categoryID = cpid[0];

			// The executer list always ends with groupID itself, so a mask granted straight to the
			// group counts even when the lookups before it find nothing.
			Vector vExecuterIDs = this.getUserAndGroupIds(stmt, groupID,
					RepositoryAuthQuery.with_G, RepositoryAuthQuery.with_GIPG);

			Vector vObjectIDs = new Vector();
			vObjectIDs.addElement(new Integer(categoryID));

			// Reads the oz_perm_category rows for those executers on the single category id, with
			// no ancestor categories added, and returns one five-int mask.
			int[] tmpperms = util.getPermByExeObj(stmt,
					"oz_perm_category", vExecuterIDs, vObjectIDs);

			return this.repositoryAdapter.makePermByte(tmpperms, 0);

		} catch (Exception e) {
			String message = "fail to get group permission to category: ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_AUTHO_GET_GROUP_CATEGORY, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Lists the groups that hold at least perm on one category, counting only grants made directly
	 * on that category.
	 */
	public IOZGroupInfoList getGroupListAuthToCategory(Object authUser,
			String categoryName, int perm) throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int[] cpid = util.getID(stmt, categoryName, "oz_category");
			int pid = cpid[0];
			Vector categoryList = new Vector();
			categoryList.addElement(new Integer(pid));

			// Returns an Object array: element 0 is the Vector of executer ids and element 1 a
			// Hashtable of masks; getGroupInfoList reads that table with keys of the form
			// executerId-objectId.
			Object[] tobject = util.getPermExecutersWithPerm(stmt,
					"oz_perm_category", this.repositoryAdapter
					.makePermMask((byte) perm, 1),
					categoryList);

			Vector executerIDs = (Vector) tobject[0];
			Hashtable perm_masks = (Hashtable) tobject[1];
			// Passing pid as the key suffix means a group's perm is filled in only from its mask
			// on this exact category.
			return this.getGroupInfoList(executerIDs, "" + pid, perm_masks);

		} catch (Exception e) {
			String message = "fail to get group list which has permission over ["
					+ OZRDBRepositoryAdapter.makePermString((byte) perm)
					+ "] to category has id '" + categoryName + "': ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_GET_LIST_AUTH_TO_CATEGORY, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Like getGroupListAuthToCategory, but also counts grants made on the category's ancestors, so
	 * groups that inherit a right from a parent category are listed too.
	 */
	public IOZGroupInfoList getItemGroupInfoList(Object authUser,
			String categoryName, int perm, boolean includeSubtree)
			throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int[] cpid = util.getID(stmt, categoryName, "oz_category");
			int pid = cpid[0];
			Vector categoryList = new Vector();
			categoryList.addElement(new Integer(pid));
			// Element 1 of the getID result is the parent category id, which starts the ancestor
			// walk.
			int p_id = cpid[1];

			Hashtable categoryParent = getCategoryParentMap();
			// Appends the parent and each further ancestor after pid; with a parent map of 7 to 3
			// and 3 to 0 and pid 12 whose parent is 7, the list becomes 12, 7, 3, 0.
			collectAncestors(categoryParent, categoryList, p_id);

			Object[] tobject = util.getPermExecutersWithPerm(stmt,
					"oz_perm_category", this.repositoryAdapter
					.makePermMask((byte) perm, 1),
					categoryList);

			Vector executerIDs = (Vector) tobject[0];
			Hashtable perm_masks = (Hashtable) tobject[1];
			// Takes the category part of one mask key: for "15-7", indexOf("-", 1) finds index 2
			// and substring(3) gives "7"; searching from index 1 skips a leading minus sign on a
			// negative executer id.
			Enumeration keys = perm_masks.keys();
			String key = "";
			// Hashtable key order is unspecified, so when masks exist on several categories in the
			// chain only one category id is picked, and groups whose masks sit on other categories
			// are listed without a perm; with no masks the key stays empty.
			if (keys.hasMoreElements()) {
				String key1 = (String) keys.nextElement();
				int begin = key1.indexOf("-", 1);
				key = key1.substring(begin + 1);
			}
			return this.getGroupInfoList(executerIDs, key, perm_masks);
		} catch (Exception e) {
			String message = "fail to get group list which has permission over ["
					+ OZRDBRepositoryAdapter.makePermString((byte) perm)
					+ "] to category has id '" + categoryName + "': ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_GET_LIST_AUTH_TO_CATEGORY, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Builds group info objects for the given group ids, fills parent and admin paths, and sets
	 * perm from perm_masks when a key "groupId-extraInfo" is found.
	 */
	protected OZGroupInfoListImpl getGroupInfoList(Vector executerIDs,
			String extraInfo, Hashtable perm_masks) throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		Statement stmtFullPath = null;
		ResultSet rs = null;
		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();
			// A second statement is needed because getFullPath runs its own query while rs on stmt
			// is still being read, and a new query on a JDBC Statement closes that statement's
			// open ResultSet.
			stmtFullPath = dbCon.createStatement();

			String q1 = "SELECT oz_group.*, oz_user.name FROM "
					+ util.getTableName("oz_group") + " , "
					+ util.getTableName("oz_user");
			OZGroupInfoListImpl groupInfoList = new OZGroupInfoListImpl();
			// A null list means no filter and every group is read; an empty list returns an empty
			// result without querying, which keeps makeParamString from getting no ids.
			if (executerIDs == null) {
				q1 += " WHERE oz_user.id = oz_group.u_id ORDER BY oz_group.update_time";
			} else if (executerIDs.size() <= 0) {
				return groupInfoList;
			} else {
				q1 += " WHERE " + util.makeParamString(executerIDs, "oz_group.id")
						+ "   AND oz_user.id = oz_group.u_id ORDER BY oz_group.update_time";
			}

			rs = util.executeQuery(stmt, q1);

			Hashtable h_group_info_list = new Hashtable();
			while (rs.next()) {
				OZGroupInfoImpl h_group_info = (OZGroupInfoImpl) h_group_info_list
						.get(rs.getString(4));
				if (h_group_info == null) {
					h_group_info = new OZGroupInfoImpl();
					h_group_info.setGroupID(rs.getString("full_path"));
					h_group_info.setGroupName(rs.getString("name"));
					h_group_info.setDesc("description");
					int uid = rs.getInt("u_id");
					// A u_id of -1 skips the admin lookup; otherwise getFullPath returns a path
					// pair and element 1 is used for both admin arguments.
					if (uid != -1) {

						String[] full_path = util.getFullPath(stmtFullPath,
								uid, "oz_user");
						h_group_info.addGroupAdmin(full_path[1],full_path[1]);
					}

					int pid = rs.getInt("p_id");
					// A p_id of -1 marks a group with no parent, and both parent fields are set to
					// empty strings instead of null; otherwise element 0 is used as the parent id
					// and element 1 as the name.
					if (pid != -1) {
						String[] full_path = util.getFullPath(stmtFullPath,
								pid, "oz_group");
						h_group_info.setParentGroupID(full_path[0]);
						h_group_info.setParentGroupName(full_path[1]);
					} else {
						h_group_info.setParentGroupID("");
						h_group_info.setParentGroupName("");
					}
					h_group_info.setUpdateTime(rs.getTimestamp("update_time")
							.getTime());

				}

				// The key joins the group's numeric id with extraInfo, so group 15 on object 7
				// reads "15-7"; when no mask is found, perm is not set.
				int[] tmpperms = (int[]) perm_masks.get(""
						+ rs.getInt("id") + "-" + extraInfo);
				if (tmpperms != null) {
					h_group_info.setPerm(this.repositoryAdapter
							.makePermByte(tmpperms, 0));
				}

				groupInfoList.addGroupInfo(h_group_info);
			}

			return groupInfoList;
		} catch (Exception e) {
			String message = "fail to get group info list: ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_GET_INFO, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			StreamCloser.close(stmtFullPath);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Lists the items in one category that a group may reach with perm, either through the group's
	 * rights on the category and its ancestors or through item-level grants.
	 */
	public IOZItemInfoList getItemListAuthToGroupInCategory(Object authUser,
			String groupName, String categoryName, int perm)
			throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			OZItemInfoListImpl itemInfoList = new OZItemInfoListImpl();
			String auth_like = "";
			Vector executerIDs = new Vector();
			Hashtable perm_masks = new Hashtable();
			int[] groupID1 = util.getID(stmt, groupName, "oz_group");
			int groupID = groupID1[0];

			int[] categoryID1 = util.getID(stmt, categoryName, "oz_category");
			int categoryID = categoryID1[0];

			// These defaults apply when groupID is 0: guestPerm stays 0 and auth_like stays empty,
			// so the query returns every item in the category.
			int[] group_perm = { 0, 0, 0, 0, 0 };
			byte guestPerm = 0;

			if (groupID != 0) {

				// getMaxCategoryPerm combines the group, its parent chain and the category with
				// its ancestors into one mask, built here with the item layout 0.
				group_perm = getMaxCategoryPerm(stmt, groupID, this.repositoryAdapter
						.makePermMask((byte) perm, 0), categoryID);
				guestPerm = this.repositoryAdapter.makePermByte(group_perm, 0);

				// When the category-level byte shares no bit with perm, only items with their own
				// grants are kept: for perm 4 and guestPerm 3, 3 & 4 is 0, so the item filter
				// applies.
				if ((guestPerm & perm) == 0) {
					executerIDs = this.getUserAndGroupIds(stmt, groupID,
							RepositoryAuthQuery.with_G,
							RepositoryAuthQuery.with_GIPG);

					// The three trailing strings add oz_item to the FROM list, join it to
					// oz_perm_item and limit the grants to items whose p_id is this category.
					Object[] permItemList = util.getPermObjectsWithPerm(stmt,
							"oz_perm_item", this.repositoryAdapter
							.makePermMask((byte) perm, 0),
							executerIDs, ", oz_item", " AND oz_item.id = oz_perm_item.object_id ",
							" AND oz_item.p_id = " + categoryID);

					Vector objectIDs = (Vector) permItemList[0];
					perm_masks = (Hashtable) permItemList[1];

					if (objectIDs.size() <= 0) {
						return itemInfoList;
					}

					// auth_like starts with AND because it is appended after the fixed WHERE
					// conditions on p_id and category id.
					auth_like = " AND ( "
						+ util.makeParamString(objectIDs, "oz_item.id") + ")";
				}
			}

			// Every item is joined to its row in oz_item_history_ex with the same id and version,
			// and to user rows for chkout_uid and u_id, so an item lacking any of these rows is
			// left out.
			String query = ""
				+ "SELECT oz_item.*,   oz_user1.name chkout_user_name, oz_category.name category_name,oz_category.full_path category_full_path , chkin_cmt "
				+ " FROM "
				+ util.getTableName("oz_item")
				+ ", "
				+ util.getTableName("oz_user")
				+ " oz_user1,"
				+ util.getTableName("oz_user") + " oz_user2, "
				+ util.getTableName("oz_category") + " ,"
				+ util.getTableName("oz_item_history_ex") +"  WHERE oz_item.p_id = "
				+ categoryID + "   AND oz_category.id = " + categoryID;

			query += auth_like;

			query += ""
				+ "   AND oz_user1.id = oz_item.chkout_uid "
				+ " AND oz_user2.id = oz_item.u_id " 
				+ "AND (oz_item.id=oz_item_history_ex.id AND oz_item.version=oz_item_history_ex.version) ";

			rs = util.executeQuery(stmt, query);

			// guestPerm is the floor every item gets, and the group id string is the key suffix
			// makeItemInfoList uses with executerIDs and perm_masks for item-level grants.
			return this.repositoryAdapter.makeItemInfoList(itemInfoList, rs,
					guestPerm, "" + groupID, executerIDs, perm_masks);
		} catch (Exception e) {
			String message = "fail to get item list which has permission to group: ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_AUTHO_ITEMS_IN_CATEOGRY_GROUP, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Lists categories inside the given category where the group, or one of the groups
	 * getAncestorIDs returns for it, holds perm, and selects those categories' ancestor rows
	 * through dbtree.
	 */
	public IOZCategoryInfoList getCategoryListAuthToGroupInCategory(
			Object authUser, String groupName, String categoryName, int perm)
			throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int[] groupID1 = util.getID(stmt, groupName, "oz_group");
			int groupID = groupID1[0];

			int[] categoryID1 = util.getID(stmt, categoryName, "oz_category");
			int categoryID = categoryID1[0];

			int guestPerm = 0;
			Vector objectIDs = new Vector();
			objectIDs.addElement(new Integer(categoryID));
			// 取得此分類下所有子分類
			Vector groupRoot = this.repositoryAdapter.dbtree.getSubTreeIds(stmt,
					"oz_category", objectIDs);

			objectIDs.clear();
			objectIDs.addElement(new Integer(groupID));
			Vector executerIDs = this.repositoryAdapter.dbtree.getAncestorIDs(stmt, "oz_group", objectIDs);

			Object[] permCategoryList;
			// The three empty strings add no joins or filters, so categories anywhere in the
			// repository are returned and the intersect below narrows them.
			permCategoryList = util.getPermObjectsWithPerm(stmt,
					"oz_perm_category", this.repositoryAdapter
					.makePermMask((byte) perm, 1),
					executerIDs, "", "", "");

			Vector categoryList = (Vector) permCategoryList[0];
			Hashtable perm_masks = (Hashtable) permCategoryList[1];

			// Only categories that both hold a grant and lie in the subtree are kept; intersect
			// also removes each matched id from groupRoot.
			Vector groupRoot1 = intersect(categoryList, groupRoot);

			rs = this.repositoryAdapter.dbtree
				.selectAncestors(stmt, "oz_category", groupRoot1,
						" , oz_user.name ", " , oz_user "," AND P2.u_id = oz_user.id ");

			OZCategoryInfoListImpl categoryinfolist = new OZCategoryInfoListImpl();
			Vector itemInfoList = new Vector();
			// guestPerm stays 0 here, so the perms shown come only from perm_masks for the
			// executers in executerIDs.
			return this.repositoryAdapter.makeCategoryInfoList(stmt,
					categoryinfolist, rs, itemInfoList, (byte) guestPerm, executerIDs,
					perm_masks);
		} catch (Exception e) {
			String message = "fail to get child category list of category(cid:"
				+ categoryName + ")" + " auth to group(gid:"
				+ groupName + ") with permission over '"
				+ OZRDBRepositoryAdapter.makePermString((byte) perm) + "'";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_GET_LIST_AUTH_GROUP, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Returns the values of s1 that are also in s2, in reverse s1 order; each match is removed
	 * from s2, so the caller's s2 vector changes and a repeated value in s1 matches at most once:
	 * s1 = [1,2,2] and s2 = [2,5] give [2] and leave s2 = [5].
	 */
	private Vector intersect(Vector s1, Vector s2) {
		Vector ns = new Vector();
		Integer tmpObj = null;
		for (int i = s1.size() - 1; i >= 0; i--) {
			tmpObj = (Integer) s1.elementAt(i);
			for (int j = s2.size() - 1; j >= 0; j--) {
				if (((Integer) s2.elementAt(j)).intValue() == tmpObj.intValue()) {
					s2.remove(j);
					ns.addElement(tmpObj);
					break;
				}
			}
		}
		return ns;
	}

	public int getAccessTypeAuthGroupItem() {
		return 240;
	}

	/**
	 * Sets or removes one group's mask on one item; callers who are not admins must hold the write
	 * mask on the item.
	 */
	public boolean modifyItemGroupAuth(Object authUser, String groupName,
			String itemName, int perm, String strComment)
			throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int[] groupID1 = util.getID(stmt, groupName, "oz_group");
			int groupID = groupID1[0];

			int[] itemID1 = util.getID(stmt, itemName, "oz_item");
			int itemID = itemID1[0];

			// isCheckAdmin is called with authUser both as caller and as the name to check.
			boolean isadmin = this.repositoryAdapter.getRepositoryUser().isCheckAdmin(authUser, authUser.toString());

			if (!isadmin) {
				// The write check uses the item layout 0 of makePermMask and looks the item up by
				// its path through the repository's auth object.
				if (!this.repositoryAdapter.getAuth().hasPermissionByName(authUser.toString(), this.repositoryAdapter.makePermMask((byte) 4,
						0), itemName)) {
					throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W,
							authUser + " is not permission by item : " + itemName);
				}
			}

			int[] tobject = util.getUserID(stmt, authUser.toString());
			int objectID = tobject[0];
			int isAdmin1 = tobject[1];

			// A perm of 0 deletes the group's item row rather than writing all-zero masks, so
			// later lookups find no row at all.
			if (perm == 0) {
				// de-authorize item
				String turndownAuth = "DELETE FROM "
						+ util.getTableName("oz_perm_item")
						+ " WHERE executer_id = " + groupID
						+ " and object_id = " + itemID;

				this.util.executeQueryUpdate(stmt, turndownAuth);
			} else {
				this.updateObjectAuth(stmt, groupID, itemID, (byte) perm, 0);
			}

			// Unlike the category methods, the history row here depends on the isCheckAdmin
			// result, and it is written with action code 25.
			if (isadmin) {

				String detail = util.makeQueryString("Item : " + itemName
						+ ", Group : " + groupName);

				String historySQL = "INSERT INTO "
					+ util.getTableName("oz_user_history") + " VALUES("
					+ util.toDateType(new Date()) + ","
					+ 25 + ",'"
					+ detail + "','" + util.makeQueryString(String.valueOf(strComment)) + "','"
					+ util.makeQueryString(authUser.toString()) + "')";

				util.executeQueryUpdate(stmt, historySQL);
			}
			return true;
		} catch (Exception e) {
			String message = "fail to update group permission to item: ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_AUTHO_GROUP_TO_ITEM, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Returns the permission byte a group holds on one item, merging the item-level rows of every
	 * executer id built from groupID; category grants are not counted.
	 */
	public int getGroupAuthToItem(Object authUser, String groupName,
			String itemName) throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int[] groupID1 = util.getID(stmt, groupName, "oz_group");
			int groupID = groupID1[0];

			int[] itemID1 = util.getID(stmt, itemName, "oz_item");
			int itemID = itemID1[0];

			Vector executerIDs = this.getUserAndGroupIds(stmt, groupID,
					RepositoryAuthQuery.with_G, RepositoryAuthQuery.with_GIPG);
			Vector objectIDs = new Vector();
			objectIDs.addElement(new Integer(itemID));

			int[] tmpperms = util.getPermByExeObj(stmt, "oz_perm_item", executerIDs,
					objectIDs);

			return this.repositoryAdapter.makePermByte(tmpperms, 0);
		} catch (Exception e) {
			String message = "fail to get group permission to item: ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_AUTHO_GET_GROUP_ITEM, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Lists the groups with at least perm granted directly on one item; inherited category rights
	 * are not included.
	 */
	public IOZGroupInfoList getGroupListAuthToItem(Object authUser,
			String itemName, int perm) throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int[] iid = util.getID(stmt, itemName, "oz_item");
			int itemID = iid[0];

			Vector itemList = new Vector();
			itemList.addElement(new Integer(itemID));
			Object[] tobject = util.getPermExecutersWithPerm(stmt,
					"oz_perm_item", this.repositoryAdapter
					.makePermMask((byte) perm, 0), itemList);

			Vector executerIDs = (Vector) tobject[0];
			Hashtable perm_masks = (Hashtable) tobject[1];

			rs = null;

			return this.getGroupInfoList(executerIDs, "" + itemID, perm_masks);
		} catch (Exception e) {
			String message = "fail to get group list which has permission over ["
					+ OZRDBRepositoryAdapter.makePermString((byte) perm)
					+ "]" + "to item has id '" + itemName + "': ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_GET_LIST_AUTH_TO_ITEM, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Lists groups with perm on an item either directly or through the item's category chain,
	 * merging both lists by group id.
	 */
	public IOZGroupInfoList getGroupInfoList2(Object authUser, String itemName,
			int perm, boolean includeGroupSubtrees)
			throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int[] cpid = util.getID(stmt, itemName, "oz_item");
			int pid = cpid[0];
			Vector itemList = new Vector();
			itemList.addElement(new Integer(pid));
			Object[] tobject = util.getPermExecutersWithPerm(stmt,
					"oz_perm_item", this.repositoryAdapter
					.makePermMask((byte) perm, 0), itemList);

			Vector executerIDs = (Vector) tobject[0];
			Hashtable perm_masks = (Hashtable) tobject[1];

			rs = null;
			OZGroupInfoListImpl iOZGroupInfoList = this.getGroupInfoList(
					executerIDs, "" + pid, perm_masks);

			// For an item, element 1 of the getID result is the category that holds it, so the
			// ancestor walk starts at that category.
			int p_id = cpid[1];

			Hashtable categoryParent = getCategoryParentMap();
			Vector categoryList = new Vector();
			collectAncestors(categoryParent, categoryList, p_id);

			// Category masks use layout 1 of makePermMask, while the item lookup above uses layout
			// 0.
			Object[] tobjectC = util.getPermExecutersWithPerm(stmt,
					"oz_perm_category", this.repositoryAdapter
					.makePermMask((byte) perm, 1),
							categoryList);

			Vector executerIDsC = (Vector) tobjectC[0];
			Hashtable perm_masksC = (Hashtable) tobjectC[1];
			Enumeration keys = perm_masksC.keys();
			String key = "";
			if (keys.hasMoreElements()) {
				String key1 = (String) keys.nextElement();
				int begin = key1.indexOf("-", 1);
				key = key1.substring(begin + 1);
			}

			IOZGroupInfoList iOZGroupInfoList2 = this.getGroupInfoList(
					executerIDsC, key, perm_masksC);
			IOZGroupInfo[] h_category_info = iOZGroupInfoList2.getGroupInfos();

			boolean isin = false;
			// Direct item grants are added first, so when a group appears in both lists its
			// item-level entry and perm are the ones kept; each check scans the whole current
			// list.
			for (IOZGroupInfo element : h_category_info) {
				isin = false;
				IOZGroupInfo[] igry = iOZGroupInfoList.getGroupInfos();
				for (IOZGroupInfo element2 : igry) {
					if ((element2.getGroupID())
							.equals((element.getGroupID()))) {
						isin = true;
						break;
					}
				}

				if (!isin) {
					iOZGroupInfoList.addGroupInfo(element);
				}
			}

			return iOZGroupInfoList;
		} catch (Exception e) {
			String message = "fail to get group list which has permission over ["
					+ OZRDBRepositoryAdapter.makePermString((byte) perm)
					+ "]" + "to item has id '" + itemName + "': ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_GROUP_GET_LIST_AUTH_TO_ITEM, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Runs the category query with "/" as the category path.
	 */
	public IOZItemInfoList getItemListAuthToGroup(Object authUser,
			String groupName, int perm) throws OZRepositoryException {
		return this.getItemListAuthToGroupInCategory(authUser, groupName, "/",
				perm);
	}

	public int getAccessTypeAuthUserCategory() {
		return 134912;
	}

	/**
	 * Sets one user's mask on one category after refusing target users of type 1048576 (the
	 * message calls them admin accounts) and guest accounts, and after checking that authUser
	 * holds write on the category.
	 */
	public boolean modifyCategoryUserAuth(Object authUser, String objectName,
			String categoryName, int perm, String strComment)
			throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int[] tobject = util.getUserID(stmt, objectName);
			int objectID = tobject[0];
			int objectID3 = tobject[1];
			int isAdmin1 = tobject[2];

			if (isAdmin1 == 1048576) {
				throw new OZRepositoryException(
						"permission of admin account is not changable");
			}

			if (util.isAccessGuestInt(objectID)) {
				throw new OZRepositoryException(
						"permission of guest account is not changable");
			}
			int[] tcategory = util.getID(stmt, categoryName, "oz_category");
			int categoryID = tcategory[0];
			
			//檢查使用者是否有分類的寫入權限
			int[] user = util.getUserID(stmt, authUser.toString());
			int exec_id = user[0];
			int object_id = categoryID;		
			if (user[2] == 1048576) {
		    } else {
			   if(!this.repositoryAdapter.authImpl.hasPermission(exec_id,this.repositoryAdapter.makePermMask((byte) 4,1),object_id)) {
			        throw new OZRepositoryException(
					 OZErrorCode.MNGR_SECURITY_PERM_CATEGORY_W,
					"To modify category name in category user must have "
					+ "WRITE" + " permission to category");
			   }				
		    }
			
			// The target user's own id is the executer, so this row applies to the user alone and
			// not to the user's groups.
			this.updateObjectAuth(stmt, objectID, categoryID, (byte) perm, 1);

			if (isAdmin1 == 1048576) {

				String detail = util.makeQueryString("Category : "
						+ categoryName + ", User : " + objectName);
				String historySQL = "INSERT INTO "
						+ util.getTableName("oz_user_history") + " VALUES("
						+ util.toDateType(new Date()) + ","
						+ 24
						+ ",'" + detail + "','" + util.makeQueryString(String.valueOf(strComment)) + "','"
						+ util.makeQueryString(authUser.toString()) + "')";

				util.executeQueryUpdate(stmt, historySQL);
			}
			return true;
		} catch (Exception e) {
			String message = "fail to update user permission to category: ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_AUTHO_USER_TO_CATEGORY, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Does what modifyCategoryUserAuth does on a Statement the caller owns: it neither closes the
	 * statement nor rolls back, so the caller controls the connection and the transaction.
	 */
	public boolean grantAuthWithStatement(Statement stmt, Object authUser, String objectName,
			String categoryName, int perm, String strComment)
			throws OZRepositoryException {
		ResultSet rs = null;
		try {
			int[] tobject = util.getUserID(stmt, objectName);
			int objectID = tobject[0];
			int objectID3 = tobject[1];
			int isAdmin1 = tobject[2];

			if (isAdmin1 == 1048576) {
				throw new OZRepositoryException(
						"permission of admin account is not changable");
			}

			if (util.isAccessGuestInt(objectID)) {
				throw new OZRepositoryException(
						"permission of guest account is not changable");
			}
			int[] tcategory = util.getID(stmt, categoryName, "oz_category");
			int categoryID = tcategory[0];
			
			//檢查使用者是否有分類的寫入權限
			int[] user = util.getUserID(stmt, authUser.toString());
			int exec_id = user[0];
			int object_id = categoryID;		
			if (user[2] == 1048576) {
		    } else {
			   // The write check reuses the caller's statement instead of opening another pooled
			   // connection, so it runs on the same connection as the grant.
			   if(!this.repositoryAdapter.authImpl.hasCategoryPermissionWithStatement(stmt, exec_id,this.repositoryAdapter.makePermMask((byte) 4,1),object_id)) {
			        throw new OZRepositoryException(
					 OZErrorCode.MNGR_SECURITY_PERM_CATEGORY_W,
					"To modify category name in category user must have "
					+ "WRITE" + " permission to category");
			   }				
		    }
			
			this.updateObjectAuth(stmt, objectID, categoryID, (byte) perm, 1);

			if (isAdmin1 == 1048576) {

				String detail = util.makeQueryString("Category : "
						+ categoryName + ", User : " + objectName);
				String historySQL = "INSERT INTO "
						+ util.getTableName("oz_user_history") + " VALUES("
						+ util.toDateType(new Date()) + ","
						+ 24
						+ ",'" + detail + "','" + util.makeQueryString(String.valueOf(strComment)) + "','"
						+ util.makeQueryString(authUser.toString()) + "')";

				util.executeQueryUpdate(stmt, historySQL);
			}
			return true;
		} catch (Exception e) {
			String message = "fail to update user permission to category: ";
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_AUTHO_USER_TO_CATEGORY, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
		}
	}
	/**
	 * Grants one user the same mask on every category returned for the subtree, refusing type
	 * 1048576 and guest targets first and checking authUser's write right on each category in
	 * turn.
	 */
	public boolean grantCategoryAuth(Object authUser, String objectName,
			String categoryName, int perm, String strComment, boolean includeSubtree)
			throws OZRepositoryException {
		
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int[] tobject = util.getUserID(stmt, objectName);
			int objectID = tobject[0];
			int objectID3 = tobject[1];
			int isAdmin1 = tobject[2];

			if (isAdmin1 == 1048576) {
				throw new OZRepositoryException(
						"permission of admin account is not changable");
			}

			if (util.isAccessGuestInt(objectID)) {
				throw new OZRepositoryException(
						"permission of guest account is not changable");
			}

			// 包含所有子分類
			IOZCategoryInfoList categoryInfoList = OZRepositoryAdapterFactory
					.getInstance().getOZRepositoryCategory()
					.getCategoryListInCategory(authUser, categoryName, true);
			IOZCategoryInfo[] categoryInfoList2 = categoryInfoList
					.getCategoryInfos();
	        
			for (IOZCategoryInfo categoryInfo2 : categoryInfoList2) {
				// Each category is resolved by the id path the category repository returned, not
				// by categoryName, so every subcategory gets its own row.
				int[] tcategory = util.getID(stmt, categoryInfo2.getCategoryID(), "oz_category"); 
				int categoryID = tcategory[0];
				
				//檢查使用者是否有分類的寫入權限
				int[] user = util.getUserID(stmt, authUser.toString());
				int exec_id = user[0];
				int object_id = categoryID;		
				if (user[2] == 1048576) {
			    } else {
				   if(!this.repositoryAdapter.authImpl.hasPermission(exec_id,this.repositoryAdapter.makePermMask((byte) 4,1),object_id)) {
				        throw new OZRepositoryException(
						 OZErrorCode.MNGR_SECURITY_PERM_CATEGORY_W,
						"To modify category name in category user must have "
						+ "WRITE" + " permission to category");
				   }				
			    }
				
				this.updateObjectAuth(stmt, objectID, categoryID, (byte) perm, 1);
			}

			if (isAdmin1 == 1048576) {

				String detail = util.makeQueryString("Category : "
						+ categoryName + ", User : " + objectName);
				String historySQL = "INSERT INTO "
						+ util.getTableName("oz_user_history") + " VALUES("
						+ util.toDateType(new Date()) + ","
						+ 24
						+ ",'" + detail + "','" + util.makeQueryString(String.valueOf(strComment)) + "','"
						+ util.makeQueryString(authUser.toString()) + "')";

				util.executeQueryUpdate(stmt, historySQL);
			}
			return true;
		} catch (Exception e) {
			String message = "fail to update user permission to category: ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_AUTHO_USER_TO_CATEGORY, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Returns a user's permission byte on a category; type 1048576 or an isCheckAdmin match gives
	 * 7 and a guest gives 3 before the category is looked up.
	 */
	public int getUserAuthToCategory(Object authUser, String userName,
			String categoryName) throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int[] userID1 = util.getUserID(stmt, userName);
			int userID = userID1[0];
			int userType = userID1[2];
			if (userType == 1048576
					|| this.getOZRepository().getRepositoryUser()
							.isCheckAdmin(authUser, userName)) {
				return 7;
			} else if (util.isAccessGuestInt(userID)) {
				return 3;
			}

			int[] categoryID1 = util.getID(stmt, categoryName, "oz_category");
			int categoryID = categoryID1[0];

			// Executers are the user's parent group, that group's ancestors and the user id
			// itself, so both group and personal grants count.
			Vector executerIDs = this.getUserAndGroupIds(stmt, userID,
					RepositoryAuthQuery.with_G, RepositoryAuthQuery.with_GIPG);
			Vector objectIDs = new Vector();
			objectIDs.addElement(new Integer(categoryID));

			int[] tmpperms = util.getPermByExeObj(stmt, "oz_perm_category",
					executerIDs, objectIDs);

			return this.repositoryAdapter.makePermByte(tmpperms, 0);
		} catch (Exception e) {
			String message = "fail to get user permission to category: ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_AUTHO_GET_USER_CATEGORY, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Lists users holding at least perm directly on a category, and only for an authUser with
	 * write on that category or of type 1048576.
	 */
	public IOZUserInfoList getUserListAuthToCategory(Object authUser,
			String categoryName, int perm) throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int[] aUser = util.getUserID(stmt, authUser.toString());
			int authID = aUser[0];
			int atype = aUser[2];

			int[] cpid = util.getID(stmt, categoryName, "oz_category");
			int pid = cpid[0];

			//檢查使用者是否有分類的寫入權限
			if (atype == 1048576) {
		    } else {
			   if(!this.repositoryAdapter.authImpl.hasPermission(authID,this.repositoryAdapter.makePermMask((byte) 4,1),pid)) {
			        throw new OZRepositoryException(
					 OZErrorCode.MNGR_SECURITY_PERM_CATEGORY_W,	"category user must have "+ "WRITE" + " permission to category");
			   }				
		    }
			
			// In spite of its name this vector holds the category id, which
			// getPermExecutersWithPerm uses as the object filter.
			Vector executerIDs = new Vector();
			executerIDs.addElement(new Integer(pid));
			Object[] tobject = util.getPermExecutersWithPerm(stmt, "oz_perm_category",
							this.repositoryAdapter.makePermMask((byte) perm, 1),
							executerIDs);

			Vector executerIDs2 = (Vector) tobject[0];
			Hashtable perm_masks = (Hashtable) tobject[1];
			return this.getUserInfoList(authUser, executerIDs2, "" + pid,
					perm_masks);
		} catch (Exception e) {
			String message = "fail to get UserList Auth To Category: ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_GET_LIST_AUTH_CATEGORY, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);

		}
	}

	/**
	 * Lists users holding perm on a category or any of its ancestors, for an authUser with write
	 * on the category or of type 1048576.
	 */
	public IOZUserInfoList getItemUserInfoList(Object authUser,
			String categoryName, int perm, boolean includeSubtree)
			throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int[] aUser = util.getUserID(stmt, authUser.toString());
			int authID = aUser[0];
			int atype = aUser[2];

			int[] cpid = util.getID(stmt, categoryName, "oz_category");
			int pid = cpid[0];
			int p_id = cpid[1];
			//檢查使用者是否有分類的寫入權限
			if (atype == 1048576) {
		    } else {
			   if(!this.repositoryAdapter.authImpl.hasPermission(authID,this.repositoryAdapter.makePermMask((byte) 4,1),pid)) {
			        throw new OZRepositoryException(
					 OZErrorCode.MNGR_SECURITY_PERM_CATEGORY_W,	"category user must have "+ "WRITE" + " permission to category");
			   }				
		    }

			Vector executerIDs = new Vector();
			executerIDs.addElement(new Integer(pid));

			Hashtable categoryParent = getCategoryParentMap();
			// The list becomes the category id followed by its parent chain, for example 12, 7, 3,
			// 0, so inherited grants are found.
			collectAncestors(categoryParent, executerIDs, p_id);

			Object[] tobject = util.getPermExecutersWithPerm(stmt,
					"oz_perm_category", this.repositoryAdapter
					.makePermMask((byte) perm, 1),
							executerIDs);

			Vector executerIDs2 = (Vector) tobject[0];
			Hashtable perm_masks = (Hashtable) tobject[1];
			// As in getItemGroupInfoList, only one category id from the unordered mask keys
			// becomes the suffix for matching perms.
			Enumeration keys = perm_masks.keys();
			String key = "";
			if (keys.hasMoreElements()) {
				String key1 = (String) keys.nextElement();
				int begin = key1.indexOf("-", 1);
				key = key1.substring(begin + 1);
			}

			return this.getUserInfoList(authUser, executerIDs2, key, perm_masks);
		} catch (Exception e) {
			String message = "fail to get UserList Auth To Category: ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_GET_LIST_AUTH_CATEGORY, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}

	}

	/**
	 * Lists the items in one category a user can reach with perm, with different rules for type
	 * 1048576, guest users and other users.
	 */
	public IOZItemInfoList getItemListAuthToUserInCategory(Object authUser,
			String userName, String categoryName, int perm)
			throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		String auth_join_table = "";
		ResultSet rs = null;
		OZItemInfoListImpl itemInfoList = new OZItemInfoListImpl();
		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			String auth_like = "";
			int[] user_perm = { 0, 0, 0, 0, 0 };
			byte guestPerm = 0;
			Vector executerIDs = new Vector();
			Vector objectIDs = null;
			Hashtable perm_masks = new Hashtable();
			String query;
			int[] categoryID1 = util.getID(stmt, categoryName, "oz_category");
			int categoryID = categoryID1[0];

			int[] userID1 = util.getUserID(stmt, userName);
			int userID = userID1[0];

			// Type 1048576 gets byte 7 and every item in the category, each given a mask made by
			// OR-ing base_perm_mask rows 0, 1 and 2 of layout 0.
			if (userID1[2] == 1048576) {
				guestPerm = (byte) 7;

				query = "SELECT distinct id FROM "
						+ util.getTableName("oz_item") + " WHERE p_id = "
						+ categoryID;

				objectIDs = util.executeQueryIntArray(stmt, query);

				if (objectIDs.size() <= 0) {
					return itemInfoList;
				} else {
					auth_like = util.makeParamString(objectIDs, "oz_item.id");
				}

				for (int i = objectIDs.size() - 1; i >= 0; i--) {
					user_perm = new int[] {
							this.repositoryAdapter.base_perm_mask[0][0][0]
									| this.repositoryAdapter.base_perm_mask[0][1][0]
									| this.repositoryAdapter.base_perm_mask[0][2][0],
							this.repositoryAdapter.base_perm_mask[0][0][1]
									| this.repositoryAdapter.base_perm_mask[0][1][1]
									| this.repositoryAdapter.base_perm_mask[0][2][1],
							this.repositoryAdapter.base_perm_mask[0][0][2]
									| this.repositoryAdapter.base_perm_mask[0][1][2]
									| this.repositoryAdapter.base_perm_mask[0][2][2],
							this.repositoryAdapter.base_perm_mask[0][0][3]
									| this.repositoryAdapter.base_perm_mask[0][1][3]
									| this.repositoryAdapter.base_perm_mask[0][2][3],
							this.repositoryAdapter.base_perm_mask[0][0][4]
									| this.repositoryAdapter.base_perm_mask[0][1][4]
									| this.repositoryAdapter.base_perm_mask[0][2][4], };
					// These masks are keyed by the Integer item id, while the item-level masks
					// from getPermObjectsWithPerm in the other branches are passed on as that call
					// returns them.
					perm_masks.put(objectIDs.elementAt(i), user_perm);
				}

			} else {
				// Guests get byte 3 and every item, each with the OR of only base_perm_mask rows 0
				// and 1.
				boolean isguest = util.isAccessGuestInt(userID);
				if (isguest) {
					guestPerm = (byte) 3;

					query = "SELECT distinct id FROM "
							+ util.getTableName("oz_item")
							+ " WHERE p_id = "
							+ categoryID;

					objectIDs = util.executeQueryIntArray(stmt, query);

					if (objectIDs.size() <= 0) {
						return itemInfoList;
					} else {
						auth_like = util.makeParamString(objectIDs, "oz_item.id");
					}
					for (int i = objectIDs.size() - 1; i >= 0; i--) {
						user_perm = new int[] {
								this.repositoryAdapter.base_perm_mask[0][0][0]
										| this.repositoryAdapter.base_perm_mask[0][1][0],
								this.repositoryAdapter.base_perm_mask[0][0][1]
										| this.repositoryAdapter.base_perm_mask[0][1][1],
								this.repositoryAdapter.base_perm_mask[0][0][2]
										| this.repositoryAdapter.base_perm_mask[0][1][2],
								this.repositoryAdapter.base_perm_mask[0][0][3]
										| this.repositoryAdapter.base_perm_mask[0][1][3],
								this.repositoryAdapter.base_perm_mask[0][0][4]
										| this.repositoryAdapter.base_perm_mask[0][1][4], };
						perm_masks.put(objectIDs.elementAt(i), user_perm);
					}

				} else {
					// Other users take their best category mask, built and read with layout 1,
					// over the user's groups and the category's ancestors.
					user_perm = getMaxCategoryPerm(stmt, userID,
							this.repositoryAdapter
									.makePermMask((byte) perm, 1), categoryID);
					guestPerm = this.repositoryAdapter.makePermByte(user_perm, 1);

					// Any category-level right lists every item in the category, and item-level
					// grants then add per-item masks on top of that floor.
					if (guestPerm >= 1) {

						query = "SELECT distinct id FROM "
								+ util.getTableName("oz_item")
								+ " WHERE p_id = "
								+ categoryID;

						objectIDs = util.executeQueryIntArray(stmt, query);
						if (objectIDs.size() <= 0) {
							return itemInfoList;
						} else {
							auth_like = util.makeParamString(objectIDs,
									"oz_item.id");
						}

						executerIDs = this.getUserAndGroupIds(stmt, userID,
								RepositoryAuthQuery.with_G,
								RepositoryAuthQuery.with_GIPG);

						perm_masks = (Hashtable) util.getPermObjectsWithPerm(
								stmt, "oz_perm_item", this.repositoryAdapter
										.makePermMask((byte) perm, 0),
								executerIDs, ", oz_item",
								" AND oz_item.id = oz_perm_item.object_id ",
								" AND oz_item.p_id = " + categoryID)[1];

					} else {

						// Without a category right, only items with their own grants are listed,
						// and the method returns an empty list when none exist.
						executerIDs = this.getUserAndGroupIds(stmt, userID,
								RepositoryAuthQuery.with_G,
								RepositoryAuthQuery.with_GIPG);

						Object[] permItemList = util.getPermObjectsWithPerm(
								stmt, "oz_perm_item", this.repositoryAdapter
										.makePermMask((byte) perm, 0),
								executerIDs, ", oz_item",
								" AND oz_item.id = oz_perm_item.object_id ",
								" AND oz_item.p_id = " + categoryID);

						objectIDs = (Vector) permItemList[0];
						perm_masks = (Hashtable) permItemList[1];

						if (objectIDs.size() <= 0 || perm_masks.size() <= 0) {
							return itemInfoList;
						}
						if ((guestPerm & 1) == 0) {
							auth_like = util.makeParamString(objectIDs,
									"oz_item.id");
						} else {
							query = "SELECT distinct id FROM "
									+ util.getTableName("oz_item")
									+ " WHERE p_id = "
									+ categoryID;

							objectIDs = util.executeQueryIntArray(stmt, query);
							auth_like = util.makeParamString(objectIDs,
									"oz_item.id");
						}
					}
				}
			}

			// A final guard so that makeParamString never gets an empty id list.
			if (objectIDs.size() == 0) {
				return itemInfoList;
			}

			// Here auth_like is the first WHERE condition, so unlike the group variant it carries
			// no leading AND.
			query = ""
					+ "SELECT oz_item.*,        oz_user1.name chkout_user_name,        oz_category.name category_name,        oz_category.full_path category_full_path , chkin_cmt  "
					+ " FROM "
					+ util.getTableName("oz_item")
					+ ", "
					+ util.getTableName("oz_user")
					+ " oz_user1, "
					+ util.getTableName("oz_user")
					+ " oz_user2, "
					+ util.getTableName("oz_category")
					+ ", "
					+ util.getTableName("oz_item_history_ex")
					+ " WHERE "
					+ auth_like
					+ "   AND oz_category.id = oz_item.p_id"
					+ "   AND oz_user1.id = oz_item.chkout_uid "
					+ "   AND oz_user2.id = oz_item.u_id "
					+ " AND (oz_item.id=oz_item_history_ex.id AND oz_item.version=oz_item_history_ex.version) ";
			rs = util.executeQuery(stmt, query);

			return this.repositoryAdapter.makeItemInfoList(itemInfoList, rs,
					guestPerm, "" + userID, executerIDs, perm_masks);
		} catch (Exception e) {
			String message = "fail to get item list which has permission to user: ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_AUTHO_ITEMS_IN_CATEOGRY_USER, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}

	}

	/**
	 * Delegates with containItemInfo false, so only categories are returned.
	 */
	public IOZCategoryInfoList getCategoryListAuthToUserInCategory(
			Object authUser, String userName, String categoryName, int perm)
			throws OZRepositoryException {
		return this.getCategoryInfoList(authUser, userName, categoryName, perm,
				false);
	}

	/**
	 * Lists the categories under categoryName that userName can see with perm, with item info and
	 * category paths when containItemInfo is set.
	 */
	public IOZCategoryInfoList getCategoryInfoList(Object authUser,
			String userName, String categoryName, int perm,
			boolean containItemInfo) throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		Statement stmt_fp = null;
		String auth_join_table = "";
		ResultSet rs = null;

		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();
			stmt_fp = dbCon.createStatement();

			int[] tcategory = util.getID(stmt, categoryName, "oz_category");
			int categoryID = tcategory[0];

			int[] tuser = util.getUserID(stmt, userName);
			int userID = tuser[0];
			int userType = tuser[2];

			OZItemInfoListImpl iteminfolist = new OZItemInfoListImpl();
			ArrayList arylstFullPath = new ArrayList();
			int itemCount = 0;

			// 取得目前分類的所有子分類
			Vector vCategoryIDs = new Vector();
			vCategoryIDs.addElement(new Integer(categoryID));

			// Replaces the start id with the ids of its whole subtree, which later serve as the
			// full list when the user has broad rights.
			vCategoryIDs = this.repositoryAdapter.dbtree.getSubTreeIds(stmt,
					"oz_category", vCategoryIDs);

			Hashtable perm_masks = new Hashtable();
			Vector usergroupIDs = new Vector();
			Vector objectIDs;
			byte guestPerm;

			// Type 1048576 gets the whole subtree with byte 7 and guests get it with byte 3;
			// neither reads any mask rows.
			if (userType == 1048576) {
				objectIDs = vCategoryIDs;
				guestPerm = (byte) 7;
			} else if (util.isAccessGuestInt(userID)) {
				objectIDs = vCategoryIDs;
				guestPerm = (byte) 3;
			} else {
				// 查詢使用者所屬群組的分類權限
				int[] tmpperms = getMaxCategoryPerm(stmt, userID, this.repositoryAdapter
						.makePermMask((byte) perm, 1),
						categoryID);
				guestPerm = this.repositoryAdapter.makePermByte(tmpperms, 1);
				usergroupIDs = this.getUserAndGroupIds(stmt, userID,
						RepositoryAuthQuery.with_G,
						RepositoryAuthQuery.with_GIPG);

				// Reads every category where the user's executers hold perm, across the whole
				// repository; the empty strings add no filter.
				Object[] permCategoryList = util.getPermObjectsWithPerm(
						stmt, "oz_perm_category", this.repositoryAdapter
								.makePermMask((byte) perm, 1),
						usergroupIDs, "", "",
						"");

				objectIDs = (Vector) permCategoryList[0];
				perm_masks = (Hashtable) permCategoryList[1];

				// Any inherited category right on the start category shows the whole subtree.
				if (guestPerm > 0) {
					objectIDs = vCategoryIDs;
				} else {
					boolean isCurrentCategory = false;
					// A direct grant on the start category also shows the whole subtree and stops
					// the scan at the first match.
					for (int i = objectIDs.size() - 1; i >= 0; i--) {
						Integer iii = ((Integer) objectIDs.elementAt(i));
						int ii = iii.intValue();
						if (ii == categoryID) {
							objectIDs = vCategoryIDs;
							isCurrentCategory = true;
							break;
						}
					}

					// 查詢使用者所屬群組的項目權限
					Vector permItemList = util.getPermObjects(stmt,
									"oz_perm_item",
									this.repositoryAdapter.makePermMask((byte) perm, 0),
									usergroupIDs);

					if (permItemList.size() != 0) {

						String query = "SELECT DISTINCT p_id FROM "
								+ util.getTableName("oz_item")
								+ " WHERE "
								+ util.makeParamString(permItemList, "id");

						Vector tobjectIDs = util.executeQueryIntArray(stmt, query);
						for (int i = tobjectIDs.size() - 1; i >= 0; i--) {
							Integer ii = (Integer) tobjectIDs.elementAt(i);
							objectIDs.addElement(ii);
						}

						if (containItemInfo) {

							String query1 = "SELECT oz_item.*,        oz_user1.name  chkout_user_name,        oz_category.name category_name,        oz_category.full_path category_full_path , chkin_cmt  "
									+ " FROM "
									+ util.getTableName("oz_item")
									+ ", "
									+ util.getTableName("oz_user")
									+ " oz_user1, "
									+ util.getTableName("oz_user")
									+ " oz_user2, "
									+ util.getTableName("oz_category")
									+ " ,"
									+ util.getTableName("oz_item_history_ex")
									+ "  WHERE  "
									+ util.makeParamString(permItemList,
									"oz_item.id") + "   AND oz_category.id = oz_item.p_id"
									+ "   AND oz_user1.id = oz_item.chkout_uid "
									+ "   AND oz_user2.id = oz_item.u_id"
									+ " AND (oz_item.id=oz_item_history_ex.id AND oz_item.version=oz_item_history_ex.version) ";

							// rs2 runs on stmt and is closed before the next query on the same
							// statement, since a new query would close it anyway.
							ResultSet rs2 = util.executeQuery(stmt, query1);

							iteminfolist = this.repositoryAdapter
									.makeItemInfoList(iteminfolist, rs2, (byte) 0, "",
											new Vector(), new Hashtable());
							rs2.close();
						}
					}

					if (containItemInfo) {
						if (objectIDs.size() > 0) {
							// Collects the full paths of the visible categories, which are passed
							// to makeCategoryInfoList together with the item infos.
							String query2 = "SELECT oz_category.name category_name, oz_category.full_path category_full_path FROM "
									+ util.getTableName("oz_category")
									+ "  WHERE  "
									+ util.makeParamString(objectIDs, "oz_category.id");
							ResultSet rs3 = util.executeQuery(stmt, query2);
							while (rs3.next()) {
								arylstFullPath.add(rs3.getString(2));
							}
							rs3.close();
						}
					}

					// With no direct grant on the start category, the granted ids that lie in the
					// subtree are passed to selectAncestors with the extra filter P2.p_id =
					// categoryID, and the first column of those rows replaces objectIDs.
					if (isCurrentCategory == false) {
						Vector t_g_left_category_ids = intersect(
								vCategoryIDs, objectIDs);
						if (t_g_left_category_ids.size() > 0) {
							ResultSet categoryRS = this.repositoryAdapter.dbtree
								.selectAncestors(stmt,
										"oz_category",
										t_g_left_category_ids, "",
										"", " AND P2.p_id = " + categoryID);
							objectIDs.clear();

							while (categoryRS.next()) {
								objectIDs.addElement(new Integer(categoryRS.getInt(1)));
							}
							categoryRS.close();
						}
					}
				}
			}

			OZCategoryInfoListImpl categoryinfolist = new OZCategoryInfoListImpl();
			if (objectIDs.size() > 0) {

				if (containItemInfo) {
					String query = "";
					query += "SELECT distinct P1.*  "
							+ ", oz_user.name, P3.full_path p_full_path, P3.name p_name";

					query += " FROM "
							+ util.getTableName("oz_category")
							+ "  P1 LEFT OUTER JOIN "
							+ util.getTableName("oz_category")
							+ " P3 "
							+ "ON P1.p_id = P3.id, "
							+ util.getTableName("oz_category")
							+ " P2, "
							+ util.getTableName("oz_user");

					// This is a nested-set query: a P1 row whose lft lies between a selected P2's
					// lft and rgt is that category or one of its descendants, and ordering by lft
					// gives pre-order.
					query += " WHERE P1.lft BETWEEN P2.lft AND P2.rgt";
					query += " AND " + util.makeParamString(objectIDs, "P2.id");
					query += " AND P2.u_id = oz_user.id";
					query += " ORDER BY P1.lft";

					rs = util.executeQuery(stmt, query);

					Vector emptyIDList = new Vector();

					this.repositoryAdapter.makeCategoryInfoList(categoryinfolist,
							rs, emptyIDList, guestPerm, usergroupIDs, perm_masks,
							iteminfolist.getItemInfos(), (String[]) arylstFullPath
									.toArray(new String[arylstFullPath.size()]));

				} else {

					// stmt_fp is passed on so makeCategoryInfoList can run lookups without closing
					// rs, which is still open on stmt.
					rs = this.repositoryAdapter.dbtree.selectDescendants(stmt, "oz_category",
							objectIDs, " , oz_user.name ", " , oz_user ",
							" AND P2.u_id = oz_user.id ");

					Vector emptyIDList = new Vector();

					this.repositoryAdapter.makeCategoryInfoList(stmt_fp,
							categoryinfolist, rs, emptyIDList, guestPerm,
							usergroupIDs, perm_masks);
				}
			}

			return categoryinfolist;
		} catch (Exception e) {
			String message = "fail to get child category list of category(cid:"
					+ categoryName + ")" + " auth to user(uid:" + userName
					+ ") with permission over '"
					+ OZRDBRepositoryAdapter.makePermString((byte) perm) + "'";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_GET_LIST_AUTH_USER, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			StreamCloser.close(stmt_fp);
			util.freeConn(dbCon);
		}
	}

	public int getAccessTypeAuthUserItem() {
		return 61440;
	}

	/**
	 * Sets or removes one user's mask on one item, refusing type 1048576 and guest targets and
	 * requiring write on the item unless authUser is an admin or grants itself a not-yet-found
	 * item.
	 */
	public boolean modifyItemUserAuth(Object authUser, String userName,
			String itemName, int perm, String strComment)
			throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int[] itemID1 = util.getID(stmt, itemName, "oz_item");
			int itemID = itemID1[0];

			int[] userID1 = util.getUserID(stmt, userName);
			int userID = userID1[0];
			// In spite of its name, this holds the user type read from element 2 of the getUserID
			// result.
			int isguest = userID1[2];

			if (isguest == 1048576) {
				throw new OZRepositoryException(
						"permission of admin account is not changable");

			}
			if (util.isAccessGuestInt(userID)) {
				throw new OZRepositoryException(
						"permission of guest account is not changable");
			}

			boolean isadmin = this.repositoryAdapter.getRepositoryUser().isCheckAdmin(authUser, authUser.toString());

			// The creator's own grant from RDBCategory.createItem comes before the new item is
			// committed, so this connection does not find it yet (itemID stays MIN_VALUE).
			if (!isadmin && !(authUser.equals(userName) && itemID == Integer.MIN_VALUE)) {
				if (!this.repositoryAdapter.getAuth().hasPermissionByName(authUser.toString(), this.repositoryAdapter.makePermMask((byte) 4,
						0), itemName)) {
					throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_ITEM_W,
							authUser + " is not permission by item : " + itemName);
				}
			}
			// A self-grant is treated like an admin action from here on, so it also writes a
			// history row with action code 26.
			if (authUser.equals(userName)) {
				isadmin = true;
			}

			int[] user2 = util.getUserID(stmt, authUser.toString());
			int objectID = user2[0];
			int isAdmin1 = user2[1];

			// Perm 0 deletes the user's item row; any other value updates or inserts the row
			// through updateObjectAuth with item layout 0.
			if (perm == 0) {
				// de-authorize item
				String turndownAuth = "DELETE FROM "
						+ util.getTableName("oz_perm_item")
						+ " WHERE executer_id = " + userID
						+ " and object_id = " + itemID;

				this.util.executeQueryUpdate(stmt, turndownAuth);
			} else {
				this.updateObjectAuth(stmt, userID, itemID, (byte) perm, 0);
			}

			if (isadmin) {

				String detail = util.makeQueryString("Item : " + itemName
						+ ", User : " + userName);

				String historySQL = "INSERT INTO "
						+ util.getTableName("oz_user_history") + " VALUES("
						+ util.toDateType(new Date()) + ","
						+ 26
						+ ",'" + detail + "','" + util.makeQueryString(String.valueOf(strComment)) + "','"
						+ util.makeQueryString(authUser.toString()) + "')";

				util.executeQueryUpdate(stmt, historySQL);
			}
			return true;

		} catch (Exception e) {
			String message = "fail to update user permission to item: ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(10608001, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Returns a user's permission byte on one item: type 1048576 or an isCheckAdmin match gives 7,
	 * a guest gives 3, and everyone else gets the merged item-level masks of the user and the
	 * user's groups.
	 */
	public int getUserAuthToItem(Object authUser, String userName,
			String itemName) throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {

			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int[] itemID1 = util.getID(stmt, itemName, "oz_item");
			int itemID = itemID1[0];

			int[] userID1 = util.getUserID(stmt, userName);
			int userID = userID1[0];
			int userType = userID1[2];
			if (userType == 1048576
					|| this.getOZRepository().getRepositoryUser()
							.isCheckAdmin(authUser, userName)) {
				return 7;
			} else if (util.isAccessGuestInt(userID)) {
				return 3;
			}

			Vector executerIDs = this.getUserAndGroupIds(stmt, userID,
					RepositoryAuthQuery.with_G, RepositoryAuthQuery.with_GIPG);
			Vector objectIDs = new Vector();
			objectIDs.addElement(new Integer(itemID));

			int[] tmpperms = util.getPermByExeObj(stmt, "oz_perm_item",
					executerIDs, objectIDs);

			return this.repositoryAdapter.makePermByte(tmpperms, 0);

		} catch (Exception e) {
			String message = "fail to get user permission to item: ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_AUTHO_GET_USER_ITEM, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Lists users holding at least perm directly on one item, with perm keyed by the item id.
	 */
	public IOZUserInfoList getUserListAuthToItem(Object authUser,
			String itemName, int perm) throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int[] ipid = util.getID(stmt, itemName, "oz_item");
			int pid = ipid[0]; // item id

			Vector itemList = new Vector();
			itemList.addElement(new Integer(pid));
			Object[] tobject = util.getPermExecutersWithPerm(stmt,
					"oz_perm_item", this.repositoryAdapter
					.makePermMask((byte) perm, 0), itemList);

			Vector executerIDs = (Vector) tobject[0];
			Hashtable perm_masks = (Hashtable) tobject[1];

			rs = null;

			return this.getUserInfoList(authUser, executerIDs, "" + pid,
					perm_masks);
		} catch (Exception e) {
			String message = "fail to rollback item: ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_GET_LIST_AUTH_ITEM, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Lists users with perm on an item either directly or through its category chain; direct
	 * entries are added first and win when a user id appears in both lists.
	 */
	public IOZUserInfoList getUserInfoList(Object authUser, String itemName,
			int perm, boolean includeChildCategory)
			throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int[] cpid = util.getID(stmt, itemName, "oz_item");
			int pid = cpid[0];
			Vector itemList = new Vector();
			itemList.addElement(new Integer(pid));
			Object[] tobject = util.getPermExecutersWithPerm(stmt,
					"oz_perm_item", this.repositoryAdapter
					.makePermMask((byte) perm, 0), itemList);

			Vector executerIDs = (Vector) tobject[0];
			Hashtable perm_masks = (Hashtable) tobject[1];

			OZUserInfoListImpl iOZUserInfoList = this.getUserInfoList(authUser,
					executerIDs, "" + pid, perm_masks);

			int p_id = cpid[1];

			Vector itemList2 = new Vector();

			Hashtable categoryParent = getCategoryParentMap();
			collectAncestors(categoryParent, itemList2, p_id);

			Object[] tobjectC = util.getPermExecutersWithPerm(stmt,
					"oz_perm_category", this.repositoryAdapter
					.makePermMask((byte) perm, 1),
							itemList2);

			Vector executerIDsC = (Vector) tobjectC[0];
			Hashtable perm_masksC = (Hashtable) tobjectC[1];
			Enumeration keys = perm_masksC.keys();
			String key = "";
			if (keys.hasMoreElements()) {

				String key1 = (String) keys.nextElement();
				int begin = key1.indexOf("-", 1);
				key = key1.substring(begin + 1);

			}

			IOZUserInfoList iOZUserInfoList2 = this.getUserInfoList(authUser,
					executerIDsC, key, perm_masksC);
			IOZUserInfo[] h_category_info = iOZUserInfoList2.getUserInfos();

			boolean isin = false;
			for (IOZUserInfo element : h_category_info) {
				isin = false;
				IOZUserInfo[] igry = iOZUserInfoList.getUserInfos();
				for (IOZUserInfo element2 : igry) {
					if ((element2.getUserID()).equals((element.getUserID()))) {
						isin = true;
						break;
					}
				}

				if (!isin) {
					iOZUserInfoList.addUserInfo(element);
				}
			}

			return iOZUserInfoList;
		} catch (Exception e) {
			String message = "fail to rollback item: ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_GET_LIST_AUTH_ITEM, message + e.getMessage());
		} finally {
			// Closes the result set and statement by hand and ignores close errors, so freeConn
			// still runs.
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				rs = null;
				stmt = null;
			} catch (Exception e) {
			}
			util.freeConn(dbCon);
		}
	}

	/**
	 * Builds a map from each category id to its parent id, covering only categories whose parent
	 * row exists, plus the entry 0 to -1 that ends every ancestor walk.
	 */
	private Hashtable getCategoryParentMap() {
		String query = "SELECT P1.id,P1.p_id,P1.name,P1.full_path FROM "
				+ util.getTableName("oz_category") + " P1, "
				+ util.getTableName("oz_category") + " P2 WHERE P1.p_id=P2.id";
		Hashtable result = new Hashtable();
		// With this entry a walk that reaches 0 adds it and then looks up -1, which is absent, so
		// the walk stops.
		result.put(0, -1);
		PreparedStatement pstmt = null;
		OZConnection conn = null;
		ResultSet rs = null;
		try {
			conn = this.util.getConn();
			pstmt = conn.prepareStatement(query);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				result.put(rs.getInt(1), rs.getInt(2));
			}
		} catch (Exception e) {
			String message = "fail to read category info list: ";
			conn.rollback();
			log.error(message + e.getMessage(), e);
			return result;
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(pstmt);
			util.freeConn(conn);
		}
		return result;
	}

	/**
	 * Appends currentID and then each parent in turn while the id is a key of the map; with 7 to
	 * 3, 3 to 0 and 0 to -1, starting at 7 adds 7, 3 and 0.
	 */
	private void collectAncestors(Hashtable categoryParent, Vector itemList2,
			int currentID) {
		if (categoryParent.containsKey(currentID)) {
			int nextID = ((Integer) categoryParent.get(currentID)).intValue();
			itemList2.add(new Integer(currentID));
			collectAncestors(categoryParent, itemList2, nextID);
		}
	}

	/**
	 * Builds user info objects for the given user ids, joined to their group path and name, and
	 * appends the guest user when authUser is a guest.
	 */
	private OZUserInfoListImpl getUserInfoList(Object authUser,
			Vector executerIDs, String extraInfo, Hashtable perm_masks)
			throws OZRepositoryException {
		OZConnection dbCon = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			OZUserInfoListImpl userInfoList = new OZUserInfoListImpl();

			String query = "";
			// A null list reads every user; an empty list returns an empty result at once without
			// a query.
			if (executerIDs == null) {
				query = "SELECT distinct oz_user.*, " + "oz_group.full_path as gpath, "
					+ "oz_group.name as gname " + " FROM "
					+ util.getTableName("oz_user") + ", "
					+ util.getTableName("oz_group") + " WHERE oz_user.p_id = "
					+ "oz_group.id";
			} else if (executerIDs.size() <= 0) {
				return userInfoList;
			} else {
				query = "SELECT distinct oz_user.*, " + "oz_group.full_path as gpath, "
					+ "oz_group.name as gname " + " FROM "
					+ util.getTableName("oz_user") + ", " + util.getTableName("oz_group")
					+ "  WHERE " + util.makeParamString(executerIDs, "oz_user.id")

					+ "   AND oz_user.p_id = " + "oz_group.id";
			}

			rs = util.executeQuery(stmt, query);
			int[] tmpperms = null;

			while (rs.next()) {
				String id = rs.getString("id");
				System.out.println("id=" + id);
				OZUserInfoImpl h_user_info = new OZUserInfoImpl();
				h_user_info.setUserID(rs.getString("name"));
				h_user_info.setUserName(rs.getString("name"));
				h_user_info.setDesc(rs.getString("description"));
				h_user_info.setGroupID(rs.getString("gpath"));
				h_user_info.setGroupName(rs.getString("gname"));

				h_user_info.setLastLoginTime(rs.getTimestamp("last_login_time").getTime());
				h_user_info.setLoggedin(rs.getInt("is_logged_in") == 1);
				h_user_info.setLoginEnabled(rs.getInt("login_enabled") == 1);
				h_user_info.setLoginIP(rs.getString("login_ip"));
				h_user_info.setPassword(rs.getString("passwd"));
				h_user_info.setSessionID(rs.getString("user_session"));
				h_user_info.setUpdateUserTime(rs.getTimestamp("update_time")
						.getTime());
				h_user_info.setAllowip(rs.getString("allow_ip"));

				// The key is the user's numeric id and extraInfo, so user 42 on object 7 reads
				// "42-7"; users with no matching mask keep an unset perm.
				tmpperms = (int[]) perm_masks.get(""
						+ rs.getString("id") + "-" + extraInfo);
				if (tmpperms != null) {
					h_user_info.setPerm(this.repositoryAdapter
										.makePermByte(tmpperms, 0));
				}
				userInfoList.addUserInfo(h_user_info);
			}

			if (util.isAccessGuest(authUser.toString())) {
				userInfoList.addUserInfo(util.getGuestUserInfo());
			}

			return userInfoList;
		} catch (Exception e) {
			String message = "fail to read user info list: ";
			dbCon.rollback();
			log.error(message + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_GET_INFO, message + e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	 /**
	  * Runs the user item query with "/" as the category path.
	  */
	 public IOZItemInfoList getItemListAuthToUser(Object authUser, String userName, int perm) throws OZRepositoryException {
		return this.getItemListAuthToUserInCategory(authUser, userName, "/", perm);
	 }

	/**
	 * Builds an executer id list: it reads the p_id of the oz_user row with id uid, widens that
	 * with dbtree ancestors, and then appends uid; for user 42 with p_id 5 the result is what
	 * getAncestorIDs returns for [5], followed by 42.
	 */
	public Vector getUserAndGroupIds(Statement stmt, int uid, boolean isWithG,
			boolean isWithGIPG) throws OZRepositoryException {
		Vector uid_list = new Vector();

		if (uid >= Integer.MIN_VALUE) {
			if (isWithG) {
				String query = "SELECT p_id FROM "
						+ util.getTableName("oz_user") + " WHERE id = " + uid;
				uid_list = util.executeQueryIntArray(stmt, query);
			}
		} else {
			uid_list.addElement(new Integer(uid));
		}

		if (isWithGIPG) {
			uid_list = this.repositoryAdapter.dbtree.getAncestorIDs(stmt, "oz_group", uid_list);
		}

		if (uid >= Integer.MIN_VALUE) {
			uid_list.addElement(new Integer(uid));
		}

		return uid_list;

	}

	/**
	 * Tells whether a user holds perm on an item by name, checking category grants on the item's
	 * category chain first and then direct item grants.
	 */
	public boolean hasPermissionByName(String userName, int[] perm, String itemName)
			throws OZRepositoryException {
		// A guest passes only when perm[0] is at most 2; no database query is made for guests.
		if (util.isAccessGuest(userName)) {
			if (perm[0] <= 2) {
				return true;
			} else {
				return false;
			}
		}
		OZConnection dbCon = null;
		Statement stmt = null;
		String auth_join_table = "";
		ResultSet rs = null;
		Vector groupID_list = new Vector();
		Vector categoryID_list = new Vector();

		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			int userID = Integer.MIN_VALUE;
			if (RepositoryAuthQuery.with_G) {
				String query = "SELECT id, p_id FROM "
						+ util.getTableName("oz_user") + " WHERE name = '"
						+ util.makeQueryString(userName) + "'";

				rs = util.executeQuery(stmt, query);
				// If several rows share the name, the last row's id wins, while every row's p_id
				// is collected as a group.
				while (rs.next()) {
					userID = rs.getInt(1);
					groupID_list.add(new Integer(rs.getInt(2)));
				}

				rs.close();
			}

			if (RepositoryAuthQuery.with_GIPG) {
				groupID_list = this.repositoryAdapter.dbtree.getAncestorIDs(stmt, "oz_group",
						groupID_list);
			}

			// When the name is not found or with_G is off, userID stays Integer.MIN_VALUE and is
			// still added to the executers.
			groupID_list.addElement(new Integer(userID));

			int itemID = Integer.MIN_VALUE;

			if (RepositoryAuthQuery.with_C) {
				String query = "SELECT id, p_id FROM "
						+ util.getTableName("oz_item") + " WHERE full_path = '"
						+ util.makeQueryString(itemName) + "'";

				rs = util.executeQuery(stmt, query);
				while (rs.next()) {
					itemID = rs.getInt(1);
					categoryID_list.add(new Integer(rs.getInt(2)));
				}
				rs.close();
			}

			if (RepositoryAuthQuery.with_CIPC) {
				categoryID_list = this.repositoryAdapter.dbtree.getAncestorIDs(stmt,
						"oz_category", categoryID_list);
			}

			// Any matching category row is enough; the item table is read only when none is found.
			int allow_count = util.getPermCount(stmt, "oz_perm_category",
					perm, categoryID_list, groupID_list);
			if (allow_count > 0) {
				return true;
			}

			// The list is reused for the single item id, so the second count checks only direct
			// item grants.
			categoryID_list.clear();
			categoryID_list.addElement(new Integer(itemID));

			allow_count = util.getPermCount(stmt, "oz_perm_item", perm,
					categoryID_list, groupID_list);
			if (allow_count <= 0) {
				return false;
			}
			return true;
		} catch (Exception e) {
			dbCon.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Tells whether a user id holds mask on a category, counting the user's group chain and, when
	 * with_CIPC is set, the category's ancestors; item grants are not counted.
	 */
	public boolean hasPermission(int uid, int[] mask, int objectID)
			throws OZRepositoryException {
		if (util.isAccessGuestInt(uid)) {
			if (mask[0] <= 2) {
				return true;
			} else {
				return false;
			}
		}

		OZConnection dbCon = null;
		Statement stmt = null;
		String auth_join_table = "";
		ResultSet rs = null;
		Vector groupID_list = null;
		Vector categoryID_list = new Vector();

		try {
			dbCon = this.util.getConn();
			stmt = dbCon.createStatement();

			if (RepositoryAuthQuery.with_G) {
				String query = "SELECT p_id FROM "
						+ util.getTableName("oz_user") + " WHERE id = " + uid;
				groupID_list = util.executeQueryIntArray(stmt, query);
			}

			if (RepositoryAuthQuery.with_GIPG) {
				groupID_list = this.repositoryAdapter.dbtree.getAncestorIDs(stmt, "oz_group",
						groupID_list);
			}

			groupID_list.addElement(new Integer(uid));

			categoryID_list.addElement(new Integer(objectID));

			if (RepositoryAuthQuery.with_CIPC) {
				categoryID_list = this.repositoryAdapter.dbtree.getAncestorIDs(stmt,
						"oz_category", categoryID_list);

			}

			int allow_count = util.getPermCount(stmt, "oz_perm_category",
					mask, categoryID_list, groupID_list);

			if (allow_count <= 0) {
				return false;
			}

			return true;
		} catch (Exception e) {
			dbCon.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(e.getMessage());
		} finally {
			StreamCloser.close(rs);
			StreamCloser.close(stmt);
			util.freeConn(dbCon);
		}
	}

	/**
	 * Same check as hasPermission but on the caller's statement: no connection is opened or freed
	 * and nothing is rolled back here.
	 */
	public boolean hasCategoryPermissionWithStatement(Statement stmt, int uid, int[] mask, int objectID)
			throws OZRepositoryException {
		if (util.isAccessGuestInt(uid)) {
			if (mask[0] <= 2) {
				return true;
			} else {
				return false;
			}
		}

		String auth_join_table = "";
		ResultSet rs = null;
		Vector groupID_list = null;
		Vector categoryID_list = new Vector();

		try {

			if (RepositoryAuthQuery.with_G) {
				String query = "SELECT p_id FROM "
						+ util.getTableName("oz_user") + " WHERE id = " + uid;
				groupID_list = util.executeQueryIntArray(stmt, query);
			}

			if (RepositoryAuthQuery.with_GIPG) {
				groupID_list = this.repositoryAdapter.dbtree.getAncestorIDs(stmt, "oz_group",
						groupID_list);
			}

			groupID_list.addElement(new Integer(uid));

			categoryID_list.addElement(new Integer(objectID));

			if (RepositoryAuthQuery.with_CIPC) {
				categoryID_list = this.repositoryAdapter.dbtree.getAncestorIDs(stmt,
						"oz_category", categoryID_list);

			}

			int allow_count = util.getPermCount(stmt, "oz_perm_category",
					mask, categoryID_list, groupID_list);

			if (allow_count <= 0) {
				return false;
			}

			return true;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(e.getMessage());
		} finally {
			StreamCloser.close(rs);
		}
	}

	/**
	 * Returns the highest combined mask the user's executers hold on the category, including its
	 * ancestors when with_CIPC is set, on the caller's statement with no connection of its own.
	 */
	public int[] getMaxCategoryPerm(Statement stmt, int uid, int[] mask, int objectID)
			throws OZRepositoryException {
		ResultSet rs = null;
		Vector groupID_list = new Vector();
		Vector categoryID_list = new Vector();

		if (RepositoryAuthQuery.with_G) {
			String query = "SELECT p_id FROM " + util.getTableName("oz_user")
					+ " WHERE id = " + uid;
			groupID_list = util.executeQueryIntArray(stmt, query);
		}

		if (RepositoryAuthQuery.with_GIPG) {
			groupID_list = this.repositoryAdapter.dbtree.getAncestorIDs(stmt, "oz_group", groupID_list);
		}

		groupID_list.addElement(new Integer(uid));

		// When neither with_CIPC nor with_C is set, the category list stays empty and getMaxPerm
		// gets no objects.
		if (RepositoryAuthQuery.with_CIPC) {
			categoryID_list.addElement(new Integer(objectID));
			categoryID_list = this.repositoryAdapter.dbtree.getAncestorIDs(stmt,
						"oz_category", categoryID_list);
		} else if(RepositoryAuthQuery.with_C) {
			categoryID_list.addElement(new Integer(objectID));
		}

		int[] maxPerm = util.getMaxPerm(stmt, "oz_perm_category", mask,
				categoryID_list, groupID_list);

		return maxPerm;
	}

	/**
	 * Indexed by the object_type argument of updateObjectAuth: 0 selects oz_perm_item and 1
	 * selects oz_perm_category, the two indexes this class uses.
	 */
	protected String[] PERM_TABLE_NAME = { "oz_perm_item", "oz_perm_category",
	"oz_perm_user",
	"oz_perm_group" };

	/**
	 * Writes an executer's mask on an object as an upsert: it updates the row and inserts one only
	 * when the update touches no rows; eType is the executer id.
	 */
	protected int updateObjectAuth(Statement stmt, int eType, int objectid,
					byte perm, int object_type) throws OZRepositoryException {
		int[] tmpperms = this.repositoryAdapter.makePermMask(perm,
									object_type);

		String updateSQL = "UPDATE "
						+ util.getTableName(PERM_TABLE_NAME[object_type])
						+ "   SET mask1 = " + tmpperms[0] + ", "
						+ "       mask2 = " + tmpperms[1] + ", "
						+ "       mask3 = " + tmpperms[2] + ", "
						+ "       mask4 = " + tmpperms[3] + ", "
						+ "       mask5 = " + tmpperms[4] + " WHERE object_id = "
						+ objectid + "   AND executer_id = " + eType;

		int effected_rows = util.executeQueryUpdate(stmt, updateSQL);

		if (effected_rows == 0) {
			// The insert column order is executer id, object id and then the five mask values,
			// matching the update above.
			String addSQL = "INSERT INTO "
						+ util.getTableName(this.PERM_TABLE_NAME[object_type])
						+ " VALUES("
						+ eType
						+ ", "
						+ objectid
						+ ", "
						+ tmpperms[0] + ", "
						+ tmpperms[1] + ", "
						+ tmpperms[2] + ", "
						+ tmpperms[3] + ", "
						+ tmpperms[4] + ")";

			effected_rows = util.executeQueryUpdate(stmt, addSQL);
		}

		// Returns the number of rows written by whichever statement ran last, usually 1.
		return effected_rows;
	}
}
