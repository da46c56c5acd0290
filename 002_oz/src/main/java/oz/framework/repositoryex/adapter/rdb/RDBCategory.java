/*
 * Keeps a category tree and its items in relational tables: oz_category as a nested-set tree with
 * lft/rgt, plus oz_item, the item and user history tables and the permission tables. Item content
 * goes through the adapter's file utility, and when saveFiles is on, a directory tree under
 * rootDir mirrors the categories. Most public operations take a pooled connection from dbUtil and
 * look up the caller's database id and type. Unless the type is 1048576, they check write
 * permission, then run their SQL; on failure they roll back, log and rethrow as
 * OZRepositoryException, and they free the connection in finally. Category and item ids come from
 * getUniqueID over the ids of their full path, so a rename rewrites every row that refers to the
 * old id. Every file system path is checked by checkInRoot.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.db.OZConnection;
import oz.framework.errorcode.OZErrorCode;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryCategory;
import oz.framework.repositoryex.adapter.RepositoryAuthQuery;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.framework.repositoryex.adapter.local.LocalFileHelper;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserItem;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.util.ArrayJoiner;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.webconsole.util.StreamCloser;

/**
 * Each instance holds its own adapter, dbUtil and LocalFileHelper, but basePath, bufferSize and
 * rootDir are static. Constructing another instance or calling setRootDir therefore changes them
 * for every instance in the JVM, including checkInRoot, which reads rootDir.
 */
public class RDBCategory implements OZRepositoryCategory {

	/**
	 * Supplies the db helper, the permission checker authImpl, the nested-set tree helper dbtree,
	 * the item file utility fu and the path helpers used throughout.
	 */
	private OZRDBRepositoryAdapter adapter = null;

	public OZLog logger = null;

	public static String basePath = "";

	public static int bufferSize = 8192;

	public static String rootDir = "";

	/**
	 * Set from adapter.db in the constructor; every method gets and frees its connections through
	 * it.
	 */
	OZRDBUtil dbUtil = null;

	/**
	 * When true, create, rename, move and delete also act on the directory mirror under rootDir;
	 * it is false until setSaveFiles is called.
	 */
	private boolean saveFiles = false;
	private LocalFileHelper fileStore = null;

	/**
	 * The characters modifyCategoryName rejects in a new name. The quote is the typographic left
	 * double quotation mark U+201C, not the ASCII double quote.
	 */
	static private String illegalChars = "\\/:*?\u201c<>|";

	/**
	 * Overwrites the static basePath and bufferSize on every construction. adapter must already
	 * have its db set, because dbUtil is copied from it here.
	 */
	public RDBCategory(OZRDBRepositoryAdapter adapter, OZLog logger,
					   String path, int bufferSize) {
		this.adapter = adapter;
		this.logger = logger;
		RDBCategory.basePath = path;
		RDBCategory.bufferSize = bufferSize;
		this.dbUtil = this.adapter.db;
		// fileStore is rooted at the constructor path, while the directory mirror uses rootDir;
		// the two are set separately and need not match.
		this.fileStore = new LocalFileHelper(path);
	}

	public IOZRepository getOZRepository() {
		return adapter;
	}

	/**
	 * Writes the static rootDir, so this affects all instances and every later checkInRoot call.
	 */
	public void setRootDir(String path) {
		rootDir = path;
	}

	public void setSaveFiles(boolean is) {
		this.saveFiles = is;
	}

	public int getAccessTypeCategory() {
		return 127983;
	}

	/**
	 * Creates one item per index of itemName and returns each item's full path, or "" where that
	 * item failed. description, categoryId and stream must be at least as long as itemName.
	 * errorCodes and errorMessages receive the failure for the same index and must be just as
	 * long.
	 */
	public String[] createItemInCategory(Object user, String[] itemName,
										 String[] description, String[] categoryId, InputStream[] stream,
										 String comment, int[] errorCodes, String[] errorMessages,
										 String sAuthInfo) throws OZRepositoryException {
		if (itemName == null)
			throw new OZRepositoryException("ERROR : Item Name is null.");
		// Guests are rejected before any connection is taken.
		if (OZRDBUtil.isAccessGuest(user.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CREATE, "To create Item in category user must have WRITE permission to category.");

		OZConnection conn = null;
		Statement stmt = null;
		String[] errMsg = new String[1];
		ResultSet rs = null;
		String userName = user.toString();
		String userID = userName;
		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();

			// getUserID returns an array whose index 0 is the user's database id and index 2 the
			// user type. A type of 1048576 is what this method treats as isAdmin.
			int[] info = dbUtil.getUserID(stmt, userName);
			int userDBID = info[0];
			int type = info[2];
			int perm = 0;
			boolean isAdmin = type == 1048576 ? true : false;

			String[] ret = new String[itemName.length];
			// Each createItem call opens its own connection, so a failing item rolls back only its
			// own work and the loop goes on with the next index.
			for (int i = 0; i < itemName.length; i++) {
				try {

					ret[i] = this.createItem(user, itemName[i], description[i], userDBID, categoryId[i], isAdmin, userName, userID, stream[i], comment, sAuthInfo);

				} catch (OZRepositoryException oze) {
					// Only OZRepositoryException is caught per item. An index past the end of a
					// shorter parallel array throws ArrayIndexOutOfBoundsException, which fails
					// the whole batch through the outer catch.
					ret[i] = "";
					errorCodes[i] = oze.getErrorCode();
					errorMessages[i] = oze.toString();
				}
			}
			return ret;
		} catch (Exception e) {
			errMsg[0] = "fail to create item: ";
			conn.rollback();
			logger.error(errMsg[0] + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CREATE, errMsg[0] + e.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			dbUtil.freeConn(conn);
		}
	}

	/**
	 * Creates a single item and returns its full path. As called from createItemInCategory,
	 * userName carries the item name, itemId the user's database id, and user and userID the login
	 * name. The database rows, the version files, the owner's rights and, for saveFiles, the
	 * mirrored file are written in that order.
	 */
	public String createItem(Object loginUser, String userName, String description, int itemId, String categoryId, boolean isAdmin,
							 String user, String userID, InputStream inStream, String comment, String sAuthInfo) throws OZRepositoryException {
		if (OZRDBUtil.isAccessGuest(loginUser.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CREATE, "To create Item in category user must have WRITE permission to category.");

		OZConnection conn = null;
		Statement stmt = null;
		String[] errMsg = new String[1];
		ResultSet rs = null;
		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();
			// Trims and validates the item name; its result, not the raw argument, is used for the
			// path, the duplicate check and the insert.
			String name = adapter.trimAndSanityCheck(userName, "can't create item", "item");
			String sql;

			// Resolves the target category's id; the write-permission check that follows uses
			// itemId, the caller's user id, against this category id.
			int cID = dbUtil.getID(stmt, categoryId, "oz_category")[0];
			if (!isAdmin && !adapter.authImpl.hasPermission(itemId,
					adapter.makePermMask((byte) 4, 1), cID))
				throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_CATEGORY_W, "To create Item in category user must have WRITE permission to category");


			// The category's full path is read by position as column 4, so this relies on the
			// column order of oz_category.
			sql = "SELECT * FROM " + dbUtil.getTableName("oz_category") +
					" WHERE id = " + cID;

			rs = dbUtil.executeQuery(stmt, sql);
			String categoryPath = "";
			if (rs.next())
				categoryPath = rs.getString(4);
			else
				throw new OZRepositoryException(OZErrorCode.makeMsgCannotFindAhasB("category",
						"an id", categoryId + ""));

			// The item's full path is the category path joined with the item name; it is stored in
			// both rows below and returned.
			categoryPath = adapter.makeFullPath(categoryPath, name);

			rs.close();

			// Rejects a second item with the same name under the same category id before any id is
			// allocated.
			sql = "SELECT id FROM " + dbUtil.getTableName("oz_item") +
					" WHERE p_id = " + cID + " AND name = '" + dbUtil.makeQueryString(name) + "'";
			Vector v = dbUtil.executeQueryIntArray(stmt, sql);
			if (v.size() > 0)
				throw new OZRepositoryException("item '" + categoryPath + "' " +
						"already exists");

			// The new item id is computed from the ids of its full path, the same scheme
			// modifyCategoryName uses when it re-keys renamed items.
			int[] path = dbUtil.getIDs(dbUtil.makeQueryString(categoryPath));
			int id = dbUtil.getUniqueID(stmt, "oz_item", path);

			// Positional INSERT, so the order of the values must match the column order of oz_item
			// exactly; the item type comes from the name through OZItemInfoImpl.getItemType.
			sql = "INSERT INTO " + dbUtil.getTableName("oz_item") + " VALUES(";
			sql += id + ", ";
			sql += cID + ", ";
			sql += "'" + dbUtil.makeQueryString(name) + "',";
			sql += "'" + dbUtil.makeQueryString(categoryPath) + "',";
			sql += "'" + dbUtil.makeQueryString(description) + "',";
			sql += dbUtil.toDateType(new Date()) + ", ";
			sql += "1, ";
			sql += "-1,";
			sql += OZItemInfoImpl.getItemType(name) + ", ";
			sql += "0, ";
			sql += "'', ";
			sql += "-1, ";
			sql += "0,  ";
			sql += "'' )";

			int res = dbUtil.executeQueryUpdate(stmt, sql);

			// Adds the history row for version 0 with the creating user, the time, the full path
			// and the comment.
			sql = "INSERT INTO " + dbUtil.getTableName("oz_item_history_ex") + " VALUES(";
			sql += id + ", ";
			sql += "0, ";
			sql += "'" + dbUtil.makeQueryString(userID) + "', ";
			sql += dbUtil.toDateType(new Date()) + ", ";
			sql += "'" + dbUtil.escapeString(categoryPath) + "',";
			sql += "'" + dbUtil.makeQueryString(comment) + "',";
			sql += "null )";
			res += dbUtil.executeQueryUpdate(stmt, sql);


			// Writes the content as version 0, then copies it to the file for version -1.
			// modifyCategoryName later renames files for every version from -1 up to the item's
			// version.
			String[] elem2 = adapter.fu.getFilePath(id, 0);
			adapter.fu.writeItemFile(elem2[0], elem2[1], inStream,
					elem2[0] + "/" + elem2[1]);

			String ver2Path = elem2[0] + "/" + elem2[1];
			elem2 = adapter.fu.getFilePath(id, -1);
			adapter.fu.copyToLatest(ver2Path, elem2[0] + "/" + elem2[1]);

			// Non-admin creators get rights value 7 on their own new item through the item auth
			// object, keyed by its full path.
			if (!isAdmin) {
				IOZRepositoryAuthUserItem itemAuth =
						adapter.getRepositoryAuthUserItem();

				itemAuth.modifyItemUserAuth(loginUser, user, categoryPath, 7, sAuthInfo);
			}

			// adapter.fu has already read inStream, so writeItemFile resets it to read the content
			// again. This needs a stream that supports mark and reset; otherwise reset throws and
			// the item creation fails through the catch below.
			if (saveFiles) this.writeItemFile(name, categoryId, inStream);

			// Only admin-type callers get an oz_user_history row here, with code 18.
			// String.valueOf turns a null sAuthInfo into the text "null".
			if (isAdmin) {
				String historyPath = dbUtil.makeQueryString(categoryPath);
				sql = "INSERT INTO " + dbUtil.getTableName("oz_user_history") + " VALUES(" +
						dbUtil.toDateType(new Date()) + "," +
						18 + ",'" +
						historyPath + "','" + dbUtil.makeQueryString(String.valueOf(sAuthInfo)) + "','" + dbUtil.makeQueryString(loginUser.toString()) + "')";
				dbUtil.executeQueryUpdate(stmt, sql);
			}

			return categoryPath;
		} catch (Exception e) {
			errMsg[0] = "fail to create item: ";
			conn.rollback();
			logger.error(errMsg[0] + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CREATE, errMsg[0] + e.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			dbUtil.freeConn(conn);
			// The input stream is closed here whether creation succeeded or not, so callers must
			// not reuse it afterwards.
			if (inStream != null) try {
				inStream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Mirrors an item's content to rootDir/categoryId/itemName, overwriting any existing file.
	 * bufferSize sets the copy chunk size.
	 */
	private void writeItemFile(String itemName, String categoryId,
							   InputStream inStream) throws OZRepositoryException {

		BufferedOutputStream out = null;
		File dir = new File(rootDir, categoryId);
		File file = new File(dir, itemName);

		try {
			// Both the directory and the file are checked before anything is created, so a name
			// containing ".." segments cannot place the file outside rootDir.
			checkInRoot(dir);
			checkInRoot(file);
			// Rewinds the stream already consumed by the item file write; a stream without mark
			// support makes reset throw IOException, which is rethrown as OZRepositoryException.
			inStream.reset();
			dir.mkdirs();
			out = new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath(), false));

			byte[] buf = new byte[bufferSize];
			int len = 0;
			// Copies until read returns -1; the output stream is closed in finally even when the
			// copy fails.
			while ((inStream != null && (len = inStream.read(buf)) >= 0)) {
				out.write(buf, 0, len);
			}
			this.fileStore.relativePathFrom(rootDir, file);

		} catch (Exception e) {
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CREATE, e.getMessage());
		} finally {
			StreamCloser.closeQuietly(out);
		}

	}

	/**
	 * Resolves both paths canonically and returns the file unchanged if it is rootDir itself or
	 * lies below it; otherwise it throws IOException. With rootDir /data/repo, the file
	 * /data/repo/a/../b passes as /data/repo/b, while /data/repo/../x resolves to /data/x and is
	 * rejected.
	 */
	private static File checkInRoot(File file) throws IOException {
		String root = new File(rootDir, "").getCanonicalPath();
		String target = file.getCanonicalPath();
		// The separator is added so that a sibling such as /data/repo2 does not pass the
		// startsWith test just by sharing the text /data/repo.
		String prefix = root.endsWith(File.separator) ? root : root + File.separator;
		if (!target.equals(root) && !target.startsWith(prefix))
			throw new IOException("Path is outside of the repository folder: " + file.getPath());
		return file;
	}

	/**
	 * Creates one category per index: categoryID[i] holds the new category's name and
	 * categoryName[i] the path of its parent. Each categoryID entry is overwritten in place with
	 * the created full path, and the same array is returned. Unlike the item batch, the first
	 * failure aborts the loop, rolls back and throws.
	 */
	public String[] createCategory(Object userID, String categoryID[], String categoryName[],
								   String description, int[] errorCodes, String[] errorMessages, String sAuthInfo)
			throws OZRepositoryException {
		if (categoryID == null) throw new OZRepositoryException("ERROR : Category Name is null.");
		if (OZRDBUtil.isAccessGuest(userID.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_CREATE, "To create category user must have WRITE permission.");

		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String sql = "";

		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();

			String col1 = "can't create category";
			String col2 = "category";

			int[] resultCategory;

			int[] info = dbUtil.getUserID(stmt, userID.toString());
			int userDBID = info[0];
			int type = info[2];
			for (int i = 0; i < categoryID.length; i++) {
				// A leading slash is stripped so that "/sales" and "sales" give the same child
				// name.
				if (categoryID[i].startsWith("/"))
					categoryID[i] = categoryID[i].substring(1);
				categoryID[i] = adapter.trimAndSanityCheck(categoryID[i], col1, col2);
				// getID returns Integer.MIN_VALUE in index 0 when the parent path does not exist;
				// that case is handled after the permission check.
				resultCategory = dbUtil.getID(stmt, categoryName[i], "oz_category");
				int fatherCatID = resultCategory[0];

				// The write check runs against the parent id as found, before any missing parent
				// is created below.
				if (type != 1048576 && !adapter.authImpl.hasPermission(userDBID,
						adapter.makePermMask((byte) 4, 1),
						fatherCatID)) {
					throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_CATEGORY_W, "To create category in category user must have WRITE permission to category");
				}

				// When the parent is missing, createCategories builds it from its own parent path
				// and last name on the same connection, recursing as needed. For example, parent
				// "/a/b" with "/a" absent first creates "a" under the root and then "b" under
				// "/a". The id is then looked up again.
				if (fatherCatID == Integer.MIN_VALUE) {
					String parentName = ArrayJoiner.getParentPath(categoryName[i]);
					String childName = ArrayJoiner.getLastName(categoryName[i]);
					createCategories(conn, userID, new String[]{childName}, new String[]{parentName}, description, errorCodes, errorMessages, sAuthInfo);
					info = dbUtil.getID(stmt, categoryName[i], "oz_category");
					fatherCatID = info[0];
				}

				// Rejects a sibling with the same name under the father id before inserting.
				dbUtil.checkDupNew(stmt, "oz_category", col1, col2, fatherCatID, categoryID[i]);

				// insertNode adds the row to the nested-set tree and returns the new id;
				// getFullPath index 0 gives the stored full path that replaces the caller's entry.
				int res = adapter.dbtree.insertNode(stmt, "oz_category", col2, fatherCatID,
						categoryID[i], "");

				categoryID[i] = dbUtil.getFullPath(stmt, res, "oz_category")[0];

				// The creator's oz_user row is read again to decide whether to grant rights on the
				// new category.
				String creater = userID.toString();
				sql = "SELECT id, name,admin_id FROM " +
						dbUtil.getTableName("oz_user") + " WHERE name = '" + dbUtil.makeQueryString(creater) + "'";
				rs = dbUtil.executeQuery(stmt, sql);

				if (rs.next()) {
					int creater_ID = rs.getInt("id");
					int creater_Type = rs.getInt("admin_id");
					String createrName = rs.getString("name");

					// Creators whose admin_id is 1048576, or whose id is 1048577, get no explicit
					// grant; all others receive value 7 on the new category through the category
					// auth query, using the current statement.
					if (creater_Type != 1048576 && creater_ID != 1048577) {
						RepositoryAuthQuery catAuth =
								(RepositoryAuthQuery) adapter.getRepositoryAuthUserCategory();

						catAuth.grantAuthWithStatement(stmt, userID, createrName,
								categoryID[i], 7, sAuthInfo);
					}
				}

				// The mirror directory is created only after the database rows exist; a failure
				// here rolls back the database work through the catch.
				if (saveFiles) this.createCategoryDir(categoryID[i], categoryName[i]);

				// Admin-type callers get an oz_user_history row with code 14 and the new full
				// path.
				if(type == 1048576) {
					sql = dbUtil.makeQueryString(categoryID[i]);
					sql = "INSERT INTO " + dbUtil.getTableName("oz_user_history") + " VALUES(" +
							dbUtil.toDateType(new Date()) + "," +
							14 + ",'" +
							sql + "','" + dbUtil.makeQueryString(String.valueOf(sAuthInfo)) + "','" + dbUtil.makeQueryString(userID.toString()) + "')";
					dbUtil.executeQueryUpdate(stmt, sql);
				}
			}
			return categoryID;
		} catch (Exception e) {
			conn.rollback();
			logger.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_CREATE, e.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			dbUtil.freeConn(conn);
		}
	}

	/**
	 * Same flow as the overload without the boolean: missing parents are created recursively and
	 * the entries are rewritten to full paths. This one does not look up the creator or grant any
	 * rights on the new category.
	 */
	public String[] createCategory(Object userID, String categoryID[],
								   String categoryName[], String description, int[] errorCodes,
								   String[] errorMessages, String sAuthInfo, boolean deleteOld)
			throws OZRepositoryException {
		if (categoryID == null) throw new OZRepositoryException("ERROR : Category Name is null.");
		if (OZRDBUtil.isAccessGuest(userID.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_CREATE, "To create category user must have WRITE permission.");

		OZConnection conn = null;
		Statement stmt = null;
		String sql = "";

		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();

			String col1 = "can't create category";
			String col2 = "category";

			int[] resultCategory;

			int res;
			int[] info = dbUtil.getUserID(stmt, userID.toString());
			int userDBID = info[0];
			int type = info[2];

			for (int i = 0; i < categoryID.length; i++) {
				if (categoryID[i].startsWith("/"))
					categoryID[i] = categoryID[i].substring(1);

				categoryID[i] = this.adapter.trimAndSanityCheck(categoryID[i], col1, col2);

				resultCategory = dbUtil.getID(stmt, categoryName[i], "oz_category");
				int fatherCatID = resultCategory[0];
				if (type != 1048576 &&
						!this.adapter.authImpl.hasPermission(userDBID, this.adapter.makePermMask((byte) 4, 1),
								fatherCatID)) {
					throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_CATEGORY_W, "To create category in category user must have WRITE permission to category");
				}

				if (fatherCatID == Integer.MIN_VALUE) {
					String parentName = ArrayJoiner.getParentPath(categoryName[i]);
					String childName = ArrayJoiner.getLastName(categoryName[i]);
					createCategories(conn, userID, new String[]{childName}, new String[]{parentName}, description, errorCodes, errorMessages, sAuthInfo);
					info = dbUtil.getID(stmt, categoryName[i], "oz_category");
					fatherCatID = info[0];
				}

				this.dbUtil.checkDupNew(stmt, "oz_category", col1, col2, fatherCatID, categoryID[i]);

				res = this.adapter.dbtree.insertNode(stmt, "oz_category", col2, fatherCatID,
						categoryID[i], "");

				categoryID[i] = this.dbUtil.getFullPath(stmt, res, "oz_category")[0];
				if (saveFiles) this.createCategoryDir(categoryID[i], categoryName[i]);

				if(type == 1048576) {
					sql = this.dbUtil.makeQueryString(categoryID[i]);
					sql = "INSERT INTO " + this.dbUtil.getTableName("oz_user_history") + " VALUES(" +
							this.dbUtil.toDateType(new Date()) + "," +
							14 + ",'" + sql + "','" + this.dbUtil.makeQueryString(String.valueOf(sAuthInfo)) + "','" +
							this.dbUtil.makeQueryString(userID.toString()) + "')";
					dbUtil.executeQueryUpdate(stmt, sql);
				}
			}
			return categoryID;
		} catch (Exception ex) {
			conn.rollback();
			logger.error(ex.getMessage(), ex);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_CREATE, ex.getMessage());
		} finally {
			StreamCloser.closeQuietly(stmt);
			this.dbUtil.freeConn(conn);
		}
	}

	/**
	 * Recursive helper behind the missing-parent handling. It uses the caller's connection and
	 * neither commits, rolls back nor frees it. Failures are rethrown without logging, so the
	 * caller's catch does the rollback.
	 */
	private String[] createCategories(OZConnection conn, Object userID, String categoryID[],
									  String categoryName[], String description, int[] errorCodes,
									  String[] errorMessages, String sAuthInfo)
			throws OZRepositoryException {
		if (categoryID == null) throw new OZRepositoryException("ERROR : Category Name is null.");
		if (OZRDBUtil.isAccessGuest(userID.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_CREATE, "To create category user must have WRITE permission.");

		Statement stmt = null;
		ResultSet rs = null;
		String sql = "";

		try {

			stmt = conn.createStatement();

			String col1 = "can't create category";
			String col2 = "category";

			int[] resultCategory;

			for (int i = 0; i < categoryID.length; i++) {
				if (categoryID[i].startsWith("/"))
					categoryID[i] = categoryID[i].substring(1);

				categoryID[i] = this.adapter.trimAndSanityCheck(categoryID[i], col1, col2);

				// With no parent row, this recurses on the parent's own parent path until an
				// existing ancestor is reached. Each level inserts one category before returning
				// to the level below.
				resultCategory = this.dbUtil.getID(stmt, categoryName[i], "oz_category");
				int fatherCatID = resultCategory[0];

				if (fatherCatID == Integer.MIN_VALUE) {
					String parentName = ArrayJoiner.getParentPath(categoryName[i]);
					String childName = ArrayJoiner.getLastName(categoryName[i]);
					createCategories(conn, userID, new String[]{childName}, new String[]{parentName}, description, errorCodes, errorMessages, sAuthInfo);
					fatherCatID = this.dbUtil.getID(stmt, categoryName[i], "oz_category")[0];
				}

				this.dbUtil.checkDupNew(stmt, "oz_category", col1, col2, fatherCatID, categoryID[i]);

				int res = this.adapter.dbtree.insertNode(stmt, "oz_category", col2, fatherCatID,
						categoryID[i], "");

				categoryID[i] = this.dbUtil.getFullPath(stmt, res, "oz_category")[0];

				String creater = userID.toString();

				sql = "SELECT id, name, admin_id FROM " + this.dbUtil.getTableName("oz_user") +
						" WHERE name = '" + this.dbUtil.makeQueryString(creater) + "'";
				rs = this.dbUtil.executeQuery(stmt, sql);

				// The mirror directory is created before checking whether the creator row was
				// found; a missing creator skips only the rights grant.
				if (saveFiles) this.createCategoryDir(categoryID[i], categoryName[i]);

				if (!rs.next())
					continue;

				int creater_ID = rs.getInt("id");
				String createrName = rs.getString("name");
				int creater_Type = rs.getInt("admin_id");

				// Same grant rule as createCategory: no grant for admin_id 1048576 or id 1048577,
				// value 7 otherwise.
				if (creater_Type != 1048576 && creater_ID != 1048577) {
					RepositoryAuthQuery catAuth =
							(RepositoryAuthQuery) this.adapter.getRepositoryAuthUserCategory();

					catAuth.grantAuthWithStatement(stmt, userID, createrName,
							categoryID[i], 7, sAuthInfo);
				}
			}

			return categoryID;
		} catch (Exception ex) {
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_CREATE, ex.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
		}
	}

	/**
	 * Creates rootDir/fatherPath/lastName(fullPath) with mkdirs. Because mkdirs returns false when
	 * the directory already exists, success is judged by exists() instead.
	 */
	private void createCategoryDir(String fullPath, String fatherPath)
			throws OZRepositoryException {

		File dir = null;
		try {
			dir = checkInRoot(new File(new File(rootDir, fatherPath),
					ArrayJoiner.getLastName(fullPath)));
			dir.mkdirs();
			if (!dir.exists()) {
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_CREATE,
						"Failed to create category : " + fullPath);
			}
		} catch (Exception e) {
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_CREATE, e.getMessage());
		}
	}

	/**
	 * Renames a category and returns its new full path. Since ids come from full paths, the
	 * category, every descendant category and every item beneath it get new ids. All rows
	 * referring to the old ids are rewritten, and each item's version files are renamed. On
	 * failure, the renamed files are moved back before the rollback.
	 */
	public String modifyCategoryName(Object userID, String categoryID,
									 String categoryName, String comment, String sAuthInfo)
			throws OZRepositoryException {
		// The name is checked for illegal characters before the guest check and before any
		// connection is taken.
		if (StringUtil.containsAnyChar(RDBCategory.illegalChars, categoryName))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, "Catagory name can not contain '\\, /, :, *, ?, \u201c, <, >, |'  characters.");
		if (OZRDBUtil.isAccessGuest(userID.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, "To modify category user must have WRITE permission.");

		OZConnection conn = null;
		Statement stmt = null;
		Statement stmt2 = null;
		ResultSet rs = null;

		Hashtable fileList = new Hashtable();
		Hashtable itype = new Hashtable();

		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();

			int[] info = dbUtil.getID(stmt, categoryID, "oz_category");
			int catID = info[0];

			// Id 0 is refused as the root category.
			if (catID == 0)
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, "Illegal operation: Could not change " +
						"the name of root category.");

			info = dbUtil.getUserID(stmt, userID.toString());
			int userDBID = info[0];
			int type = info[2];

			if (type != 1048576 &&
					!adapter.authImpl.hasPermission(userDBID,
							adapter.makePermMask((byte) 4, 1), catID))
				throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_CATEGORY_W, "To modify category name in category user must have WRITE permission to category");

			// A second statement is needed because the descendant loops below keep a result set
			// open on stmt while issuing updates.
			stmt2 = conn.createStatement();

			if (categoryName.startsWith("/"))
				categoryName = categoryName.substring(1);

			String col1 = "can't update category";
			String col2 = "category";

			// The path variant of the sanity check is used here, unlike the create methods.
			categoryName = this.adapter.trimAndSanityCheckPath(categoryName, col1, col2);

			int res;

			String sql = "SELECT id, p_id, name, full_path FROM " +
					dbUtil.getTableName("oz_category") + " WHERE id = " + catID;

			rs = dbUtil.executeQuery(stmt, sql);
			if (!rs.next()) {
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, "category has id '" + catID + "' not found");
			}

			int id = rs.getInt(1);
			int pid = rs.getInt(2);
			String name = rs.getString(3);
			String fullPath = rs.getString(4);
			rs.close();

			// Rejects the new name if a sibling under the same parent id already has it.
			sql = "SELECT id FROM " + dbUtil.getTableName("oz_category") + " WHERE p_id = " + pid +
					" AND name = '" + dbUtil.makeQueryString(categoryName) + "'";

			rs = dbUtil.executeQuery(stmt, sql);
			if (rs.next()) throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, "category has name '" + categoryName + "' " +
					"already exists under category has id '" + id);
			rs.close();

			// preFullPath is everything before the last slash: "/a/b" gives "/a" and the new path
			// "/a/c" for name "c". For a top-level "/b" it gives "", and the new path is built
			// from "" and the name.
			int last = fullPath.lastIndexOf("/");
			String preFullPath = fullPath.substring(0, last);
			String categoryFullPath = adapter.makeFullPath(preFullPath, categoryName);

			// The new id comes from the new path, in the same way createItem allocates ids.
			int[] path = dbUtil.getIDs(dbUtil.makeQueryString(categoryFullPath));
			int currentCatID = dbUtil.getUniqueID(stmt, "oz_category", path);

			// The category's own row gets the new id, name, full path and update time in one
			// statement, keyed by the old id.
			sql = "UPDATE " + dbUtil.getTableName("oz_category") +
					"  SET id          = " + currentCatID + "," +
					"       name        = '" + dbUtil.makeQueryString(categoryName) + "'," +
					"       full_path   = '" + dbUtil.makeQueryString(categoryFullPath) + "'," +
					"       update_time =  " + dbUtil.toDateType(new Date()) + " " +
					" WHERE id = " + catID;
			res = dbUtil.executeQueryUpdate(stmt, sql);

			// Direct children, items and category permissions that pointed at the old id are
			// repointed to the new one.
			sql = "UPDATE " + dbUtil.getTableName("oz_category") +
					"   SET p_id          = " + currentCatID +
					" WHERE p_id = " + catID;
			res += dbUtil.executeQueryUpdate(stmt, sql);

			sql = "UPDATE " + dbUtil.getTableName("oz_item") +
					"  SET p_id  = " + currentCatID +
					" WHERE p_id  = " + catID;
			res += dbUtil.executeQueryUpdate(stmt, sql);

			sql = "UPDATE " + dbUtil.getTableName("oz_perm_category") +
					"  SET object_id  = " + currentCatID +
					" WHERE object_id  = " + catID;
			res += dbUtil.executeQueryUpdate(stmt, sql);

			// Selects every descendant category through the LIKE prefix "fullPath/%". The category
			// itself is excluded by its new id, because its row already carries the new full path.
			sql = "SELECT id, name, full_path FROM " +
					dbUtil.getTableName("oz_category") +
					"  WHERE full_path like  '" +
					dbUtil.makeQueryString(fullPath) + "/%'" +
					" AND id <> " + currentCatID;

			rs = dbUtil.executeQuery(stmt, sql);

			int cID = 0;
			String cName = "";
			String cParentName = "";
			String cFullPath = "";
			while (rs.next()) {

				cID = rs.getInt(1);
				cName = rs.getString(2);
				cFullPath = rs.getString(3);
				// Rewrites a descendant path. With preFullPath "/a", old "/a/b/d/e" becomes
				// "b/d/e", then "d/e" after the first slash, and is joined under "/a/c" to give
				// "/a/c/d/e".
				cFullPath = cFullPath.substring(preFullPath.length() + 1);
				cParentName = cFullPath.substring(cFullPath.indexOf("/") + 1);
				cFullPath = adapter.makeFullPath(preFullPath + "/" +
						categoryName, cParentName);

				path = dbUtil.getIDs(dbUtil.makeQueryString(cFullPath));
				// Each descendant is re-keyed by its new path, and its children and permissions
				// are moved to the new id; these updates run on stmt2 while stmt iterates.
				currentCatID = dbUtil.getUniqueID(stmt2, "oz_category", path);

				sql = "UPDATE " + dbUtil.getTableName("oz_category") +
						"  SET id          = " + currentCatID + "," +
						"       full_path   = '" + dbUtil.makeQueryString(cFullPath) + "'" +
						" WHERE id = " + cID;
				res += dbUtil.executeQueryUpdate(stmt2, sql);

				sql = "UPDATE " + dbUtil.getTableName("oz_category") +
						"   SET p_id          = " + currentCatID +
						" WHERE p_id = " + cID;
				res += dbUtil.executeQueryUpdate(stmt2, sql);

				sql = "UPDATE " + dbUtil.getTableName("oz_item") +
						"  SET p_id  = " + currentCatID +
						" WHERE p_id  = " + cID;
				res += dbUtil.executeQueryUpdate(stmt2, sql);

				sql = "UPDATE " + dbUtil.getTableName("oz_perm_category") +
						"   SET object_id  = " + currentCatID +
						" WHERE object_id  = " + cID;
				res += dbUtil.executeQueryUpdate(stmt2, sql);
			}

			// Picks up every item whose path starts with the old category path, including items
			// directly in the renamed category, with their current version and item type.
			sql = "SELECT id, name, full_path, version, item_type" +
					" FROM " + dbUtil.getTableName("oz_item") +
					"  WHERE full_path like  '" +
					dbUtil.makeQueryString(fullPath) + "/%'";

			rs = dbUtil.executeQuery(stmt, sql);

			int iID = 0;
			String iName = "";
			String iPath = "";
			String iParentName = "";
			int iVersion = 0;
			int iType;

			String orgName = "";
			String newName = "";
			while (rs.next()) {
				iID = rs.getInt(1);
				iName = rs.getString(2);
				iPath = rs.getString(3);
				iVersion = rs.getInt(4);
				iType = rs.getInt(5);

				// Item paths use the same prefix rewrite as descendant categories, and then the
				// item id, its history rows and its item permissions move to the id of the new
				// path.
				cFullPath = iPath.substring(preFullPath.length() + 1);

				iParentName = cFullPath.substring(cFullPath.indexOf("/") + 1);
				cFullPath = adapter.makeFullPath(preFullPath + "/" +
						categoryName, iParentName);

				path = dbUtil.getIDs(dbUtil.makeQueryString(cFullPath));
				currentCatID = dbUtil.getUniqueID(stmt2, "oz_item", path);

				sql = "UPDATE " + dbUtil.getTableName("oz_item") +
						"   SET id          = " + currentCatID + "," +
						"       full_path   = '" + dbUtil.makeQueryString(cFullPath) + "'" +
						" WHERE id = " + iID;
				res += dbUtil.executeQueryUpdate(stmt2, sql);

				sql = "UPDATE " + dbUtil.getTableName("oz_item_history_ex") +
						"  SET id = " + currentCatID +
						" WHERE id = " + iID;
				res += dbUtil.executeQueryUpdate(stmt2, sql);

				sql = "UPDATE " + dbUtil.getTableName("oz_perm_item") +
						"   SET object_id = " + currentCatID +
						" WHERE object_id = " + iID;
				res += dbUtil.executeQueryUpdate(stmt2, sql);

				// Renames the file for every version from -1, the copy createItem writes with
				// copyToLatest, up to the item's current version. For version 2 that is four
				// files: -1, 0, 1 and 2.
				for (int ii = -1; ii <= iVersion; ii++) {
					String[] relPaths = adapter.fu.
							getFilePath(iID, ii);
					orgName = relPaths[0] + "/" + relPaths[1];
					relPaths = adapter.fu.getFilePath(currentCatID, ii);
					newName = relPaths[0] + "/" + relPaths[1];
					adapter.fu.renameFile(orgName, newName, iType);
					// Each rename is recorded by old path with its item type, so the catch block
					// can move the files back if a later step fails.
					fileList.put(orgName, newName);
					itype.put(orgName, iType + "");
				}
			}

			// The mirror directory is renamed last; if it fails, the item files are moved back and
			// the database rolls back through the catch.
			if (saveFiles) this.renameCategoryDir(categoryID, categoryName);

			// Admin-type callers get code 16 with a "Before : old, After : new" text.
			if(type == 1048576) {
				sql = this.dbUtil.makeQueryString("Before : " +  categoryID + ", After : " + categoryFullPath);
				sql = "INSERT INTO " + this.dbUtil.getTableName("oz_user_history") + " VALUES(" +
						this.dbUtil.toDateType(new Date()) + "," + 16 + ",'" + sql + "','" + this.dbUtil.makeQueryString(String.valueOf(sAuthInfo)) + "','" +
						this.dbUtil.makeQueryString(userID.toString()) + "')";
				this.dbUtil.executeQueryUpdate(stmt, sql);
			}

			return categoryFullPath;
		} catch (Exception ex) {
			// move already relocated item files back to their original paths
			try {
				// The stored type string is parsed back for renameFile; any failure in this undo
				// loop is swallowed so the rollback and the original error still reach the caller.
				Enumeration en = fileList.keys();
				String orgPath = "";
				String newPath = "";
				String type = "";
				while (en.hasMoreElements()) {
					orgPath = (String) en.nextElement();
					newPath = (String) fileList.get(orgPath);
					type = (String) itype.get(orgPath);
					adapter.fu.renameFile(newPath, orgPath, Integer
							.parseInt(type));
				}
			} catch (Exception e) {
			}

			conn.rollback();
			String[] errMsg = new String[1];
			errMsg[0] = "fail to update category name: ";
			logger.error(errMsg[0], ex);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, errMsg[0] + ex.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			StreamCloser.closeQuietly(stmt2);
			dbUtil.freeConn(conn);
		}
	}

	/**
	 * Renames the mirror directory rootDir/categoryID to its parent directory plus categoryName.
	 * It requires the source to exist and the target not to, and both must pass checkInRoot.
	 */
	private void renameCategoryDir(String categoryID, String categoryName)
			throws OZRepositoryException {

		if (categoryID == null || "".equals(categoryID))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, "ERROR : Category ID is null.");
		if (categoryName == null || "".equals(categoryName))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, "ERROR : New Category Name is null.");

		File file;
		try {
			file = checkInRoot(new File(rootDir, categoryID));
		} catch (IOException e) {
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, e.getMessage());
		}

		if (!file.exists())
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, "ERROR : Source file name is not exists.");

		String fatherPath = ArrayJoiner.getParentPath(categoryID);
		File newFile;
		try {
			newFile = checkInRoot(new File(new File(rootDir, fatherPath), categoryName));
		} catch (IOException e) {
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, e.getMessage());
		}

		if (newFile.exists())
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, "ERROR : Target file name is exists.");

		// File.renameTo reports failure only as false, which is turned into an exception here.
		boolean res = file.renameTo(newFile);
		if (!res) {
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, "Category change failed. If you are using will not be able to change in another program.");
		}
		logger.debug(categoryID + " rename  " + categoryName + "=" + res);
	}

	/**
	 * Deletes each category through the single-category method. A failure marks false at that
	 * index and fills errorCodes and errorMessages there, and the loop continues.
	 */
	public boolean[] deleteCategory(Object user, String[] categoryId,
									boolean[] delete, String comment, int[] errorCodes,
									String[] errorMessages, String sAuthInfo) throws OZRepositoryException {
		if (categoryId == null)
			throw new OZRepositoryException("ERROR : Category ID is null.");

		boolean[] ret = new boolean[categoryId.length];
		for (int i = 0; i < categoryId.length; i++) {
			try {
				ret[i] = this.deleteCategory(user, categoryId[i], sAuthInfo);
			} catch (OZRepositoryException oze) {
				ret[i] = false;
				errorCodes[i] = oze.getErrorCode();
				errorMessages[i] = oze.toString();
			}
		}
		return ret;
	}

	/**
	 * Empties and removes the mirror directory. For "/" only the contents are deleted and the root
	 * directory is kept.
	 */
	private void removeCategoryFile(String categoryId)
			throws OZRepositoryException {

		if (categoryId == null)
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_DELETE, "ERROR : Category ID is null.");

		try {
			File file = checkInRoot(new File(rootDir, categoryId));
			this.fileStore.deleteContents(file);

			if ((!StringUtil.isEqual("/", categoryId)) &&
					(!file.delete())) {
				String msg = "[File : " + file.getPath()
						+ "] Removing file failed.\n"
						+ "check if the file is used by another process";
				throw new IOException(msg);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Deletes a category, its whole subtree, the items in it and their permission rows, then
	 * optionally the mirror directory. Returns true or throws.
	 */
	protected boolean deleteCategory(Object userID, String categoryID, String sAuthInfo)
			throws OZRepositoryException {
		if (OZRDBUtil.isAccessGuest(userID.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_DELETE, "To delete category user must have WRITE permission.");

		OZConnection conn = null;
		Statement st = null;
		String[] errMsg = new String[1];
		ResultSet rs = null;

		try {
			conn = dbUtil.getConn();
			st = conn.createStatement();

			int[] info = dbUtil.getID(st, categoryID, "oz_category");
			int categoryDBID = info[0];

			info = dbUtil.getUserID(st, userID.toString());
			int userDBID = info[0];
			int type = info[2];


			if (type != 1048576 &&
					!adapter.authImpl.hasPermission(userDBID,
							adapter.makePermMask((byte) 4, 1), categoryDBID)) {
				throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_CATEGORY_W, "To delete category in category user must have WRITE permission to category");
			}

			Vector categoryIdList = new Vector();
			categoryIdList.addElement(new Integer(categoryDBID));

			// The subtree ids include the category itself; an empty list means the id was not
			// found.
			Vector pIDs = adapter.dbtree.getSubTreeIds(
					st, "oz_category", categoryIdList);

			if (!(pIDs.size() > 0)) {
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_DELETE,
						OZErrorCode.makeMsgCannotFindAhasB("a category", "an id", "" + categoryID));
			}

			// The category's lft and rgt bounds are read for the nested-set range query below.
			String withinQuery = "SELECT distinct lft, rgt from " +
					dbUtil.getTableName("oz_category") + " where id = " + categoryDBID;

			rs = dbUtil.executeQuery(st, withinQuery);
			if (!rs.next())
				throw new OZRepositoryException(categoryDBID
						+ " is not found. Can't delete Category.");

			int lft = rs.getInt(1);
			int rgt = rs.getInt(2);
			rs.close();

			Vector subCatList = new Vector();
			// Every category inside the bounds is in the subtree: with lft 2 and rgt 9, the nodes
			// 3-4 and 5-8 are selected along with 2-9 itself.
			withinQuery = "SELECT id from " +
					dbUtil.getTableName("oz_category") + " where lft >= " +
					lft + " and rgt <= " + rgt;

			rs = dbUtil.executeQuery(st, withinQuery);
			if (!rs.next())
				throw new OZRepositoryException("Something is wrong... Can't delete Category.");

			do {
				subCatList.add(rs.getString(1));
			} while (rs.next());


			// Category permission rows are removed for each subtree id before the tree nodes are
			// deleted.
			for (int i = 0; i < subCatList.size(); i++) {
				String query = "DELETE FROM " +
						dbUtil.getTableName("oz_perm_category") + "  WHERE object_id = " + subCatList.get(i);

				int result = dbUtil.executeQueryUpdate(st, query);
			}

			int res = adapter.dbtree.deleteNode(st,
					"oz_category", "category", categoryDBID);

			// A condition on p_id over all subtree ids, reused for the item select, the delete and
			// the re-check.
			String itemQuery = dbUtil.makeParamString(pIDs,
					"p_id");

			Vector itemList = dbUtil.executeQueryIntArray(st,
					"SELECT distinct id FROM " + dbUtil.getTableName("oz_item") +
							" WHERE " + itemQuery);

			if (itemList.size() > 0) {
				String query = "DELETE FROM " +
						dbUtil.getTableName("oz_item") + " WHERE " +
						dbUtil.makeParamString(itemList, "id")
						+ " AND " + itemQuery;

				res += dbUtil.executeQueryUpdate(st, query);
			}

			// Removing the ids still present after the delete leaves exactly the ids that were
			// deleted. For [5, 6, 7] with 7 still present, only the permissions of 5 and 6 are
			// deleted.
			itemList.removeAll(dbUtil.executeQueryIntArray(st,
					"SELECT distinct id FROM " + dbUtil.getTableName("oz_item") +
							" WHERE " + itemQuery));

			if (itemList.size() > 0) {
				String query = "DELETE FROM " +
						dbUtil.getTableName("oz_perm_item") + "  WHERE " +
						dbUtil.makeParamString(itemList, "object_id");

				res += dbUtil.executeQueryUpdate(st, query);
			}

			// Mirror files are removed only after the database rows; errors there are logged, not
			// thrown.
			if (saveFiles) this.removeCategoryFile(categoryID);

			// Admin-type callers get an oz_user_history row with code 15 and the deleted path.
			if(type == 1048576) {
				String cate =  dbUtil.makeQueryString(categoryID);
				String sql = "INSERT INTO " + dbUtil.getTableName("oz_user_history") + " VALUES(" +
						dbUtil.toDateType(new Date()) + "," + 15 + ",'" + cate + "','" + dbUtil.makeQueryString(String.valueOf(sAuthInfo)) + "','" +
						dbUtil.makeQueryString(userID.toString())+"')";
				dbUtil.executeQueryUpdate(st, sql);
			}
			return true;
		} catch (Exception ex) {
			errMsg[0] = "fail to delete category: ";
			conn.rollback();
			logger.error(errMsg[0] + ex.getMessage(), ex);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_DELETE, errMsg[0] + ex.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(st);
			dbUtil.freeConn(conn);
		}
	}

	/**
	 * Always throws NOT_SUPPORT.
	 */
	public boolean[] unDeleteCategory(Object user, String[] categoryId,
									  String comment, int[] errorCodes, String[] errorMessages)
			throws OZRepositoryException {
		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "Not supported.");
	}


	/**
	 * Checks item existence by path; getID returns Integer.MIN_VALUE for a path with no row.
	 */
	public boolean hasTheItemInCategory(Object user, String itemPath) throws OZRepositoryException {
		if (itemPath == null)
			throw new OZRepositoryException("ERROR : Item ID is null.");

		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();

			int[] info = dbUtil.getID(stmt, itemPath, "oz_item");
			int id = info[0];

			if (id != Integer.MIN_VALUE) return true;
			return false;
		} catch (Exception e) {
			conn.rollback();
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_EXIST_CHECK, e.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			dbUtil.freeConn(conn);
		}
	}

	/**
	 * Counts the items directly in the category, not in its descendants. Returns -1 only if the
	 * count query yields no row.
	 */
	public int getItemCountInCategory(Object user, String categoryId)
			throws OZRepositoryException {

		if (categoryId == null)
			throw new OZRepositoryException("ERROR : Category ID is null.");

		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String sql;

		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();
			int[] info = dbUtil.getID(stmt, categoryId, "oz_category");
			int id = info[0];

			sql = "SELECT count(id) FROM " + dbUtil.getTableName("oz_item") +
					" WHERE p_id = " + id;

			rs = stmt.executeQuery(sql);

			if (rs.next())
				return rs.getInt(1);

		} catch (Exception ex) {
			conn.rollback();
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_EXIST_CHECK, ex.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			dbUtil.freeConn(conn);
		}
		return -1;
	}

	/**
	 * Looks up the item ids first and returns an empty list if there are none, so the join query
	 * below never runs with an empty id list.
	 */
	public IOZItemInfoList getItemListInCategory(Object user, String categoryId)
			throws OZRepositoryException {

		if (categoryId == null)
			throw new OZRepositoryException("ERROR : Category ID is null.");

		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		OZItemInfoListImpl infoList = new OZItemInfoListImpl();

		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();

			int[] info = dbUtil.getID(stmt, categoryId, "oz_category");
			int id = info[0];

			String sql = "SELECT distinct id FROM " + dbUtil.getTableName("oz_item") +
					" WHERE p_id = " + id;

			Vector vec = dbUtil.executeQueryIntArray(stmt, sql);

			if (vec.size() <= 0) return infoList;

			// Inner joins to the check-out user, the owner, the category and the history row of
			// the current version. An item lacking any of these rows is left out of the result.
			sql = "SELECT oz_item.*, " +
					"       oz_user1.name chkout_user_name, " +
					"       oz_category.name category_name, " +
					"       oz_category.full_path category_full_path , chkin_cmt" +
					"   FROM " + dbUtil.getTableName("oz_item") + ", " + dbUtil.getTableName("oz_user") + " oz_user1, " +
					dbUtil.getTableName("oz_user") + " oz_user2, " + dbUtil.getTableName("oz_category") + " , "
					+ dbUtil.getTableName("oz_item_history_ex") + " " +
					" WHERE " + dbUtil.makeParamString(vec, "oz_item.id") +
					"   AND oz_category.id = oz_item.p_id " +
					"   AND oz_user1.id = oz_item.chkout_uid " +
					"   AND oz_user2.id = oz_item.u_id" +
					" AND (oz_item.id=oz_item_history_ex.id AND oz_item.version=oz_item_history_ex.version) "            ;

			rs = dbUtil.executeQuery(stmt, sql);

			// makeItemInfoList builds the list from the joined rows; the flag 0, the empty string
			// and the empty collections are passed through as given.
			infoList = this.adapter.makeItemInfoList(infoList, rs, (byte) 0, "", new Vector(), new Hashtable());
			return infoList;

		} catch (Exception ex) {
			String msg = "fail to get item list in category: ";
			conn.rollback();
			logger.error(msg + ex.getMessage(), ex);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_GET_ITEM_LIST, msg + ex.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			dbUtil.freeConn(conn);
		}
	}

	/**
	 * Returns the full path of the category that holds the item with this full path, or null when
	 * no item matches.
	 */
	public String getCategoryIdOfItem(Object user, String itemID) throws OZRepositoryException {

		if (itemID == null || "".equals(itemID))
			throw new OZRepositoryException("ERROR : Item ID :" + itemID);

		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		String categoryID = null;
		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();

			rs = stmt.executeQuery(
					"select oz_category.full_path from " +
							dbUtil.getTableName("oz_item") + ", " + dbUtil.getTableName("oz_category") +
							"  where oz_item.p_id = oz_category.id and " +
							"oz_item.full_path = '" + dbUtil.makeQueryString(itemID) + "'");

			if (rs.next())
				categoryID = rs.getString(1);
			return categoryID;

		} catch (Exception ex) {
			String msg = "fail to get category id of item: ";
			conn.rollback();
			logger.error(msg + ex.getMessage(), ex);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_GETID, msg + ex.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			dbUtil.freeConn(conn);
		}
	}

	/**
	 * Builds category details, the parent's path and name, and the caller's rights value. Admin
	 * type and root users get 7, guests 3, and others the value from the category auth lookup.
	 */
	public IOZCategoryInfo getCategoryInfo(Object user, String categoryID)
			throws OZRepositoryException {

		if (categoryID == null || "".equals(categoryID))
			throw new OZRepositoryException("ERROR : Category ID :" + categoryID);

		OZConnection conn = null;
		Statement stmt = null;
		Statement stmt2 = null;
		ResultSet rs = null;

		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();
			stmt2 = conn.createStatement();

			int[] info = dbUtil.getID(stmt, categoryID, "oz_category");
			int catDBID = info[0];

			String name = user.toString();
			info = dbUtil.getUserID(stmt, name);
			int userDBID = info[0];
			int type = info[2];
			int perm = 0;

			OZCategoryInfoImpl categoryInfo = new OZCategoryInfoImpl();

			String sql = "SELECT oz_category.* " + " FROM " + dbUtil.getTableName("oz_category") + "" +
					"  WHERE oz_category.id = " + catDBID + " ORDER BY oz_category.update_time";

			rs = dbUtil.executeQuery(stmt, sql);

			if (!rs.next())
				throw new OZRepositoryException(OZErrorCode.makeMsgCannotFindAhasB("a category",
						"an id", categoryID + ""));

			categoryInfo.setCategoryID(rs.getString("full_path"));
			categoryInfo.setCategoryName(rs.getString("name"));
			categoryInfo.setComment("");
			categoryInfo.setCreateUserID("");
			categoryInfo.setCreateUserName("");
			categoryInfo.setDesc(rs.getString("description"));

			// A p_id of -1 marks a category without a parent, reported with empty parent fields.
			int pID = rs.getInt("p_id");
			if (pID != -1) {
				String[] parent = dbUtil.getFullPath(stmt2, pID, "oz_category");
				categoryInfo.setParentCategoryID(parent[0]);
				categoryInfo.setParentCategoryName(parent[1]);

			} else {
				categoryInfo.setParentCategoryID("");
				categoryInfo.setParentCategoryName("");
			}

			if (type != 1048576 && !this.isRootUser(userDBID)) {
				if (OZRDBUtil.isAccessGuest(name)) {
					perm = 3;
				} else {
					perm = adapter.getRepositoryAuthUserCategory().
							getUserAuthToCategory(user, name, categoryID);
				}
			} else {
				perm = 7;
			}
			categoryInfo.setPerm(perm);
			// JDBC returns null for a NULL update_time, and getTime on it throws; that is wrapped
			// as OZRepositoryException like any other failure.
			categoryInfo.setUpdateTime(rs.getTimestamp("update_time").getTime());
			return categoryInfo;

		} catch (Exception ex) {
			String errMsg = "fail to get category info: ";
			conn.rollback();
			logger.error(errMsg + ex.getMessage(), ex);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_GET_INFO, errMsg + ex.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			StreamCloser.closeQuietly(stmt2);
			dbUtil.freeConn(conn);
		}
	}

	/**
	 * Loads a category row with its own connection and fills only the category id, taken from
	 * full_path.
	 */
	private IOZCategoryInfo getCategoryInfoById(int id)
			throws OZRepositoryException {
		OZConnection conn = null;
		Statement stmt = null;
		Statement stmt2 = null;
		ResultSet rs = null;

		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();
			stmt2 = conn.createStatement();
			OZCategoryInfoImpl categoryInfo = new OZCategoryInfoImpl();

			String sql = "SELECT oz_category.*  " + " FROM " + dbUtil.getTableName("oz_category") + "" +
					"  WHERE oz_category.id = " + id + " ORDER BY oz_category.update_time";

			rs = dbUtil.executeQuery(stmt, sql);

			if (!rs.next())
				throw new OZRepositoryException(OZErrorCode.makeMsgCannotFindAhasB("a category",
						"an id", id + ""));


			categoryInfo.setCategoryID(rs.getString("full_path"));
			return categoryInfo;

		} catch (Exception ex) {
			String errMsg = "fail to get category info: ";
			conn.rollback();
			logger.error(errMsg + ex.getMessage(), ex);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_GET_INFO, errMsg + ex.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			StreamCloser.closeQuietly(stmt2);
			dbUtil.freeConn(conn);
		}
	}

	/**
	 * Same lookup as getCategoryInfoById but on the caller's statement, so it neither rolls back
	 * nor frees a connection. It closes its result set so the statement can be reused in a loop.
	 */
	private IOZCategoryInfo getCategoryInfoByStatement(Statement stmt, int id)
			throws OZRepositoryException {

		ResultSet rs = null;

		try {
			OZCategoryInfoImpl categoryInfo = new OZCategoryInfoImpl();

			String sql = "SELECT oz_category.* " + " FROM " + dbUtil.getTableName("oz_category") + "" +
					"  WHERE oz_category.id = " + id + " ORDER BY oz_category.update_time";

			rs = dbUtil.executeQuery(stmt, sql);

			if (!rs.next())
				throw new OZRepositoryException(OZErrorCode.makeMsgCannotFindAhasB("a category",
						"an id", id + ""));

			categoryInfo.setCategoryID(rs.getString("full_path"));
			return categoryInfo;

		} catch (Exception ex) {
			String errMsg = "fail to get category info: ";
			logger.error(errMsg + ex.getMessage(), ex);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_GET_INFO, errMsg + ex.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
		}
	}

	/**
	 * A user counts as root when its oz_user row has p_id 0.
	 */
	public boolean isRootUser(int userDBID) throws OZRepositoryException {
		OZConnection conn = null;
		Statement stmt = null;
		String[] errMsg = new String[1];
		ResultSet rs = null;

		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();

			String sql = "SELECT p_id FROM " + dbUtil.getTableName("oz_user") + " WHERE id = " + userDBID + " AND p_id = "
					+ 0;
			Vector vec = dbUtil.executeQueryIntArray(stmt, sql);

			if (vec.size() > 0)
				return true;
			else
				return false;

		} catch (Exception ex) {
			conn.rollback();
			logger.error(ex.getMessage(), ex);
			throw new OZRepositoryException(ex.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			dbUtil.freeConn(conn);
		}
	}

	/**
	 * With descendant set, it returns the whole subtree through selectDescendants, joined to
	 * oz_user so the owner name comes with each row. Otherwise it returns getChildCategories, the
	 * category plus its direct children; the finally block still frees the connection taken here.
	 */
	public IOZCategoryInfoList getCategoryListInCategory(
			Object user, String category, boolean descendant) throws OZRepositoryException {
		if (category == null || "".equals(category))
			throw new OZRepositoryException("ERROR : Category ID :" + category);

		OZConnection conn = null;
		Statement stmt = null;
		Statement stmt2 = null;
		ResultSet rs = null;

		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();
			stmt2 = conn.createStatement();

			int[] cat = dbUtil.getID(stmt, category, "oz_category");

			Vector vec = new Vector();
			vec.addElement(new Integer(cat[0]));

			if (descendant) {
				rs = adapter.dbtree.selectDescendants(stmt,
						"oz_category", vec, ", oz_user.name"
						, ", oz_user", " AND P1.u_id = oz_user.id ");
			} else return this.getChildCategories(user, category);

			Vector vec2 = new Vector();
			OZCategoryInfoListImpl list = new OZCategoryInfoListImpl();
			return adapter.makeCategoryInfoList(stmt2, list, rs, vec2,
					(byte) (1 | 2 | 4), new Vector(), new Hashtable());


		} catch (Exception ex) {
			String msg = "fail to get child categories of category has id '" +
					category + "': ";
			conn.rollback();
			logger.error(msg + ex.getMessage(), ex);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_GET_CHILD, msg + ex.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			StreamCloser.closeQuietly(stmt2);
			dbUtil.freeConn(conn);
		}
	}

	/**
	 * Lists only the direct children, rows whose p_id is the category's id, without the category
	 * itself. transferCategory uses it for its name collision check.
	 */
	protected IOZCategoryInfoList getDirectCategoryListInCategory(Object user, String category)
			throws OZRepositoryException {
		if (category == null || "".equals(category))
			throw new OZRepositoryException("ERROR : Category ID :" + category);

		OZConnection conn = null;
		Statement stmt = null;
		Statement stmt2 = null;
		ResultSet rs = null;

		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();
			stmt2 = conn.createStatement();

			int id = dbUtil.getID(stmt, category, "oz_category")[0];

			String sql = "select * from " + dbUtil.getTableName("oz_category") + " where p_id = " + id;
			rs = dbUtil.executeQuery(stmt, sql);

			OZCategoryInfoListImpl list = new OZCategoryInfoListImpl();
			return adapter.makeCategoryInfoList(stmt2, list, rs, null,
					(byte) (1 | 2 | 4), new Vector(), new Hashtable());

		} catch (Exception ex) {
			String msg = "fail to get child categories of category has id '" +
					category + "': ";
			conn.rollback();
			logger.error(msg + ex.getMessage(), ex);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_GET_CHILD, msg + ex.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			StreamCloser.closeQuietly(stmt2);
			dbUtil.freeConn(conn);
		}
	}

	// lists the category itself together with its direct children
	private IOZCategoryInfoList getChildCategories(Object user, String category)
			throws OZRepositoryException {
		if (category == null || "".equals(category))
			throw new OZRepositoryException("ERROR : Category ID :" + category);

		OZConnection conn = null;
		Statement stmt = null;
		Statement stmt2 = null;
		ResultSet rs = null;

		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();
			stmt2 = conn.createStatement();

			int id = dbUtil.getID(stmt, category, "oz_category")[0];

			// No ORDER BY is given, so the category's own row may appear anywhere among its
			// children.
			String sql = "select * from " + dbUtil.getTableName("oz_category") + " where p_id = " + id +
					" or id = " + id;
			rs = dbUtil.executeQuery(stmt, sql);

			OZCategoryInfoListImpl list = new OZCategoryInfoListImpl();
			return adapter.makeCategoryInfoList(stmt2, list, rs, null,
					(byte) (1 | 2 | 4), new Vector(), new Hashtable());

		} catch (Exception ex) {
			String msg = "fail to get child categories of category has id '" +
					category + "': ";
			conn.rollback();
			logger.error(msg + ex.getMessage(), ex);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_GET_CHILD, msg + ex.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			StreamCloser.closeQuietly(stmt2);
			dbUtil.freeConn(conn);
		}
	}

	/**
	 * Deleted-item listing is not provided by this repository.
	 */
	public IOZItemInfoList getDeletedItemListInCategory(Object user,
														String categoryId) throws OZRepositoryException {
		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "Not supported.");
	}

	/**
	 * Keyword search is not provided by this repository.
	 */
	public IOZItemInfoList getSearchItemListInCategory(Object user, String category,
													   String keyword, long start, long end, int type, String sortType, String order) throws OZRepositoryException {
		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "Not supported.");
	}

	/**
	 * Moves items into the target category by rewriting each full path and p_id. The first name
	 * collision aborts the call and rolls back all updates made so far.
	 */
	public boolean transferItem(Object userID, String[] itemNames,
								String targetCategoryID, String sAuthInfo) throws OZRepositoryException {
		if (targetCategoryID == null || "".equals(targetCategoryID)) throw new OZRepositoryException("ERROR : Target Category ID :" + targetCategoryID);
		if (OZRDBUtil.isAccessGuest(userID.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_CHANGE_CATEGORY, "To transfer item, you must have WRITE permission.");

		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();
			Vector resultQueryList = new Vector();

			String name = userID.toString();
			int type = dbUtil.getUserID(stmt, name)[2];

			int tid = dbUtil.getID(stmt, targetCategoryID, "oz_category")[0];
			String insName;
			String newFullPath;
			for (int i = 0; i < itemNames.length; i++) {
				// The item keeps its last name: "/a/x.ozr" moved to "/b" becomes "/b/x.ozr",
				// passed through PathNormalizer.normalize before the checks.
				insName = ArrayJoiner.getLastName(itemNames[i]);
				newFullPath = targetCategoryID + "/" + insName;

				newFullPath = PathNormalizer.normalize(newFullPath);

				// The collision check matches the exact new full path across the whole oz_item
				// table.
				String sql = "select * from " + dbUtil.getTableName("oz_item") +
						" where full_path ='" + dbUtil.makeQueryString(newFullPath) + "'";

				rs = dbUtil.executeQuery(stmt, sql);
				if (rs.next()) {
					throw new Exception("Same item name exist under the target category :" + newFullPath);
				}
				rs.close();
				// Rows are matched by the old full path; a path with no row updates nothing and
				// the loop goes on.
				sql = "update " + dbUtil.getTableName("oz_item") + " set full_path = '" +
						dbUtil.makeQueryString(newFullPath) + "'," +
						" p_id = " + tid + ", update_time =  " + dbUtil.toDateType(new Date()) +
						" where full_path  = '" + dbUtil.makeQueryString(itemNames[i]) + "'";
				int res = stmt.executeUpdate(sql);
				resultQueryList.add(sql);

				if(type == 1048576) {
					String itemName =  dbUtil.makeQueryString("Before : " + itemNames[i] + ", After : " + newFullPath);
					sql = "INSERT INTO " + dbUtil.getTableName("oz_user_history") + " VALUES(" +
							dbUtil.toDateType(new Date()) + "," + 21 + ",'" + itemName + "','" + dbUtil.makeQueryString(String.valueOf(sAuthInfo)) + "','" +
							dbUtil.makeQueryString(userID.toString()) + "')";
					dbUtil.executeQueryUpdate(stmt, sql);
				}
			}

			// The update statements collected above are handed to dbUtil after the loop.
			dbUtil.executeBuiltinQuerySetting(resultQueryList);

			// Mirror files are moved after every database update has run.
			if (saveFiles) this.moveItemFiles(itemNames, targetCategoryID);

			return true;

		} catch (Exception e) {
			String msg = "fail to transfer item target category(cID:" +
					targetCategoryID + ") ";
			conn.rollback();
			logger.error(msg + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_CHANGE_CATEGORY, msg + e.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			dbUtil.freeConn(conn);
		}
	}

	/**
	 * Moves each mirrored file into rootDir/destId under its own name. It stops at the first
	 * exception and returns false, leaving earlier files already moved.
	 */
	private boolean moveItemFiles(String[] srcId, String destId)
			throws OZRepositoryException {
		if (srcId == null)
			throw new OZRepositoryException("ERROR : Item ID is null.");

		for (int i = 0; i < srcId.length; i++) {
			try {
				File file = checkInRoot(new File(rootDir, srcId[i]));
				String fileName = file.getName();
				file.renameTo(checkInRoot(new File(new File(rootDir, destId), fileName)));
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves a category with its subtree under a destination category and rewrites the stored full
	 * paths. A case-insensitive name clash with a direct child of the destination aborts the move.
	 */
	public boolean transferCategory(Object userID, String categoryId, String destCategoryId, String sAuthInfo)
			throws OZRepositoryException {
		if (categoryId == null || "".equals(categoryId))
			throw new OZRepositoryException("ERROR : Category ID :" + categoryId);
		if (OZRDBUtil.isAccessGuest(userID.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_CHANGE_CATEGORY, "To transfer category, you must have WRITE permission.");

		OZConnection conn = null;
		Statement stmt = null;
		Statement stmt2 = null;
		ResultSet rs = null;

		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();
			stmt2 = conn.createStatement();

			String name = userID.toString();
			int type = dbUtil.getUserID(stmt, name)[2];

			// getDirectCategoryListInCategory uses its own connection, so this check reads
			// committed state, not this connection's work.
			IOZCategoryInfoList categoryInfoList = this.getDirectCategoryListInCategory(userID, destCategoryId);
			String categoryName = ArrayJoiner.getLastName(categoryId);
			for(int i = 0 ; i < categoryInfoList.getSize(); i++){
				if(categoryName.equalsIgnoreCase(
						categoryInfoList.getCategoryInfo(i).getCategoryName())){
					throw new Exception("Same category name exist under the target category.");
				}
			}

			int cid = dbUtil.getID(stmt, categoryId, "oz_category")[0];

			int tid = dbUtil.getID(stmt, destCategoryId, "oz_category")[0];

			// The subtree ids are collected before the move; the tree move keeps the ids, so the
			// same list names the moved nodes afterwards.
			Vector vec = new Vector();
			vec.addElement(new Integer(cid));
			Vector pList = adapter.dbtree.getSubTreeIds(stmt,
					"oz_category", vec);

			// Java evaluates the left operand first, so moveNode runs before getCategoryInfoList
			// reads the subtree rows for updateFullPaths.
			int res = adapter.dbtree.moveNode(stmt, "oz_category", "category", cid, tid) +
					adapter.dbtree.updateFullPaths(stmt2, pList, this.getCategoryInfoList(pList, stmt));

			if (saveFiles) this.moveCategoryFile(categoryId, destCategoryId);

			// Admin-type callers get code 17; the new path is read again after the move for the
			// "After" part.
			if(type == 1048576) {
				String dest = this.dbUtil.getFullPath(stmt, cid, "oz_category")[0];
				String cate = this.dbUtil.makeQueryString("Before : " +  categoryId + ", After : " +dest);
				String sql = "INSERT INTO " + dbUtil.getTableName("oz_user_history") + " VALUES(" +
						dbUtil.toDateType(new Date()) + "," + 17 + ",'" + cate + "','"+dbUtil.makeQueryString(String.valueOf(sAuthInfo))+"','" +
						dbUtil.makeQueryString(userID.toString()) + "')";
				dbUtil.executeQueryUpdate(stmt, sql);
			}
			return true;
		} catch (Exception e) {
			String msg = "fail to update target category(cID:" +
					destCategoryId + ") of given category(cID:" + categoryId + ")";
			conn.rollback();
			logger.error(msg + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_CHANGE_CATEGORY, msg + e.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			StreamCloser.closeQuietly(stmt2);
			dbUtil.freeConn(conn);
		}
	}

	/**
	 * Moves the mirror directory under rootDir/destId, creating that parent if needed. If the old
	 * parent is not rootDir itself and is left empty, it is removed. Errors are logged and give
	 * false.
	 */
	private boolean moveCategoryFile(String srcId, String destId)
			throws OZRepositoryException {
		if (srcId == null)
			throw new OZRepositoryException("ERROR : category ID is null.");

		try {
			File file = checkInRoot(new File(rootDir, srcId));
			String fileName = file.getName();
			File newFile = checkInRoot(new File(new File(rootDir, destId), fileName));
			if (!newFile.getParentFile().exists())
				newFile.getParentFile().mkdirs();

			file.renameTo(newFile);

			// The comparison ignores case and compares the absolute rootDir with the source's
			// parent path.
			if (!(new File(rootDir).getAbsolutePath().equalsIgnoreCase(file.getParent()))) {
				String subs[] = file.getParentFile().list();
				if (subs == null || subs.length == 0) {
					file.getParentFile().delete();
				}
			}
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Looks up each id in the vector, in order, with a separate connection per id; the vector must
	 * hold Integer values.
	 */
	protected IOZCategoryInfo[] getCategoryInfoList(Vector vec)
			throws OZRepositoryException {

		IOZCategoryInfo[] info = new IOZCategoryInfo[vec.size()];

		for (int i = 0; i < info.length; i++) {
			int id = ((Integer) vec.elementAt(i)).intValue();
			info[i] = this.getCategoryInfoById(id);
		}

		return info;
	}

	/**
	 * Shares the caller's statement across all lookups, so it works inside the caller's
	 * transaction; each lookup closes its own result set.
	 */
	protected IOZCategoryInfo[] getCategoryInfoList(Vector vec, Statement stmt)
			throws OZRepositoryException {

		IOZCategoryInfo[] info = new IOZCategoryInfo[vec.size()];

		for (int i = 0; i < info.length; i++) {
			int id = ((Integer) vec.elementAt(i)).intValue();
			info[i] = this.getCategoryInfoByStatement(stmt, id);
		}

		return info;
	}

	/**
	 * Same batch behaviour as the other createItemInCategory, but each item's time[i] becomes its
	 * creation and history timestamp; time must be as long as itemName.
	 */
	public String[] createItemInCategory(Object user, String[] itemName,
										 String[] description, String[] categoryId, InputStream[] stream,
										 String comment, long[] time, int[] errorCodes, String[] errorMessages)
			throws OZRepositoryException {
		if (itemName == null)
			throw new OZRepositoryException("ERROR : Item Name is null.");
		if (OZRDBUtil.isAccessGuest(user.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CREATE, "To create Item in category user must have WRITE permission to category.");

		OZConnection conn = null;
		Statement stmt = null;
		String[] errMsg = new String[1];
		ResultSet rs = null;
		String userName = user.toString();
		String userID = userName;
		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();

			int[] info = dbUtil.getUserID(stmt, user.toString());
			int userDBID = info[0];
			int type = info[2];
			int perm = 0;
			boolean isAdmin = type == 1048576 ? true : false;

			String[] ret = new String[itemName.length];
			for (int i = 0; i < itemName.length; i++) {
				try {
					ret[i] = this.createItem(user, itemName[i], description[i], userDBID, categoryId[i],
							isAdmin, userName, userID, stream[i], comment, time[i]);

				} catch (OZRepositoryException oze) {
					ret[i] = "";
					errorCodes[i] = oze.getErrorCode();
					errorMessages[i] = oze.toString();
				}
			}
			return ret;
		} catch (Exception e) {
			errMsg[0] = "fail to create item: ";
			conn.rollback();
			logger.error(errMsg[0] + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CREATE, errMsg[0] + e.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			dbUtil.freeConn(conn);
		}
	}

	/**
	 * Same steps as the other createItem with three differences. Both rows use new Date(time),
	 * with time in epoch milliseconds. The item rights grant passes an empty auth string, and no
	 * oz_user_history row is written for admins.
	 */
	public String createItem(Object loginUser, String userName, String description, int itemId, String categoryId, boolean isAdmin,
							 String user, String userID, InputStream inStream, String comment, long time) throws OZRepositoryException {
		if (OZRDBUtil.isAccessGuest(loginUser.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CREATE, "To create Item in category user must have WRITE permission to category.");

		OZConnection conn = null;
		Statement stmt = null;
		String[] errMsg = new String[1];
		ResultSet rs = null;
		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();
			String name = adapter.trimAndSanityCheck(userName, "can't create item", "item");
			String sql;

			int cID = dbUtil.getID(stmt, categoryId, "oz_category")[0];
			if (!isAdmin && !adapter.authImpl.hasPermission(itemId,
					adapter.makePermMask((byte) 4, 1), cID))
				throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_CATEGORY_W, "To create Item in category user must have WRITE permission to category");


			sql = "SELECT * FROM " + dbUtil.getTableName("oz_category") +
					" WHERE id = " + cID;

			rs = dbUtil.executeQuery(stmt, sql);
			String categoryPath = "";
			if (rs.next())
				categoryPath = rs.getString(4);
			else
				throw new OZRepositoryException(OZErrorCode.makeMsgCannotFindAhasB("category",
						"an id", categoryId + ""));

			categoryPath = adapter.makeFullPath(categoryPath, name);

			rs.close();

			sql = "SELECT id FROM " + dbUtil.getTableName("oz_item") +
					" WHERE p_id = " + cID + " AND name = '" + dbUtil.makeQueryString(name) + "'";
			Vector v = dbUtil.executeQueryIntArray(stmt, sql);
			if (v.size() > 0)
				throw new OZRepositoryException("item '" + categoryPath + "' " +
						"already exists");

			int[] path = dbUtil.getIDs(dbUtil.makeQueryString(categoryPath));
			int id = dbUtil.getUniqueID(stmt, "oz_item", path);

			sql = "INSERT INTO " + dbUtil.getTableName("oz_item") + " VALUES(";
			sql += id + ", ";
			sql += cID + ", ";
			sql += "'" + dbUtil.makeQueryString(name) + "',";
			sql += "'" + dbUtil.makeQueryString(categoryPath) + "',";
			sql += "'" + dbUtil.makeQueryString(description) + "',";
			sql += dbUtil.toDateType(new Date(time)) + ", ";
			sql += "1, ";
			sql += "-1,";
			sql += OZItemInfoImpl.getItemType(name) + ", ";
			sql += "0, ";
			sql += "'', ";
			sql += "-1, ";
			sql += "0,  ";
			sql += "'' )";

			int res = dbUtil.executeQueryUpdate(stmt, sql);

			sql = "INSERT INTO " + dbUtil.getTableName("oz_item_history_ex") + " VALUES(";
			sql += id + ", ";
			sql += "0, ";
			sql += "'" + dbUtil.makeQueryString(userID) + "', ";
			sql += dbUtil.toDateType(new Date(time)) + ", ";
			// This history insert quotes the path with makeQueryString, while the other createItem
			// uses escapeString for the same column.
			sql += "'" + dbUtil.makeQueryString(categoryPath) + "',";
			sql += "'" + dbUtil.makeQueryString(comment) + "',";
			sql += "null )";
			res += dbUtil.executeQueryUpdate(stmt, sql);


			String[] elem2 = adapter.fu.getFilePath(id, 0);
			adapter.fu.writeItemFile(elem2[0], elem2[1], inStream,
					elem2[0] + "/" + elem2[1]);

			String ver2Path = elem2[0] + "/" + elem2[1];
			elem2 = adapter.fu.getFilePath(id, -1);
			adapter.fu.copyToLatest(ver2Path, elem2[0] + "/" + elem2[1]);

			if (!isAdmin) {
				IOZRepositoryAuthUserItem itemAuth =
						adapter.getRepositoryAuthUserItem();

				itemAuth.modifyItemUserAuth(loginUser, user, categoryPath, 7, "" );
			}

			if (saveFiles) this.writeItemFile(name, categoryId, inStream);

			return categoryPath;
		} catch (Exception e) {
			errMsg[0] = "fail to create item: ";
			conn.rollback();
			logger.error(errMsg[0] + e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CREATE, errMsg[0] + e.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			dbUtil.freeConn(conn);
			if (inStream != null) try {
				inStream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Updates only the description and update time of a category, after the same write-permission
	 * rule as the rename.
	 */
	public boolean modifyCategoryDesc(Object userName, String categoryID, String categoryDesc)
			throws OZRepositoryException {
		if (OZRDBUtil.isAccessGuest(userName.toString()))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, "To modify category user must have WRITE permission.");

		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			conn = dbUtil.getConn();
			stmt = conn.createStatement();

			int[] info = dbUtil.getID(stmt, categoryID, "oz_category");
			int catID = info[0];

			String name = userName.toString();
			info = dbUtil.getUserID(stmt, name);
			int userDBID = info[0];
			int type = info[2];

			if (type != 1048576 &&
					!adapter.authImpl.hasPermission(userDBID,
							adapter.makePermMask((byte) 4, 1), catID))
				throw new OZRepositoryException(OZErrorCode.MNGR_SECURITY_PERM_CATEGORY_W, "To modify category name in category user must have WRITE permission to category");

			String sql = "UPDATE " + dbUtil.getTableName("oz_category") +
					" SET      description        = '" + dbUtil.makeQueryString(categoryDesc) + "'," +
					"       update_time =  " + dbUtil.toDateType(new Date()) + "" +
					"  WHERE id = " + catID;
			dbUtil.executeQueryUpdate(stmt, sql);
			return true;
		} catch (Exception ex) {
			conn.rollback();
			String[] errMsg = new String[1];
			errMsg[0] = "fail to update category name: ";
			logger.error(errMsg[0], ex);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, errMsg[0] + ex.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			dbUtil.freeConn(conn);
		}
	}

	/**
	 * Convenience overloads from here on call the full versions with an empty sAuthInfo, which is
	 * what reaches the auth and history writes.
	 */
	public String[] createItemInCategory(Object user, String[] itemName,
										 String[] description, String[] categoryId, InputStream[] stream,
										 String comment, int[] errorCodes, String[] errorMessages)
			throws OZRepositoryException {
		return createItemInCategory(user, itemName, description, categoryId, stream, comment, errorCodes,
				errorMessages, "");
	}

	public String[] createCategory(Object userID, String categoryID[],
								   String categoryName[], String description, int[] errorCodes,
								   String[] errorMessages) throws OZRepositoryException {
		return this.createCategory(userID, categoryID, categoryName, description,
				errorCodes, errorMessages, "");
	}

	public String modifyCategoryName(Object user, String categoryID,
									 String categoryName, String comment) throws OZRepositoryException{
		return this.modifyCategoryName(user, categoryID, categoryName, comment, "");
	}

	public boolean[] deleteCategory(Object user, String[] categoryId,
									boolean[] delete, String comment, int[] errorCodes,
									String[] errorMessages)
			throws OZRepositoryException{
		return this.deleteCategory(user, categoryId, delete, comment, errorCodes, errorMessages, "");
	}

	public boolean transferItem(Object userID, String[] itemNames,
								String targetCategoryID) throws OZRepositoryException{
		return this.transferItem(userID, itemNames, targetCategoryID, "");
	}

	public boolean transferCategory(Object userID, String categoryId, String destCategoryId)
			throws OZRepositoryException{
		return this.transferCategory(userID, categoryId, destCategoryId, "");
	}

	/**
	 * A missing leading slash is added first, so "a/b" and "/a/b" match the same stored full_path.
	 * Null or empty input throws instead of returning false.
	 */
	public boolean hasTheCategory(Object user, String categoryPath) throws OZRepositoryException{
		if (categoryPath != null && !"".equals(categoryPath)) {
			OZConnection conn = null;
			Statement stmt = null;
			ResultSet rs = null;
			try {
				conn = this.dbUtil.getConn();
				stmt = conn.createStatement();
				if (!categoryPath.startsWith("/")) categoryPath = '/' + categoryPath;
				String query = " select id, p_id from " + this.dbUtil.getTableName("oz_category")
						+ " where full_path = '" + this.dbUtil.makeQueryString(categoryPath) + "'";
				rs = this.dbUtil.executeQuery(stmt, query);
				if (!rs.next()) return false;
				else return true;
			} catch (Exception e) {
				conn.rollback();
				logger.error(e.getMessage(), e);
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_NOT_FOUND, e.getMessage());
			} finally {
				StreamCloser.closeQuietly(rs);
				StreamCloser.closeQuietly(stmt);
				this.dbUtil.freeConn(conn);
			}
		} else
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_EXIST_CHECK, "ERROR : category ID :" + categoryPath);
	}

	/**
	 * Returns the total number of rows in oz_category, or 0 if the count query yields no row.
	 */
	public int getCategoryCount(Object user, String categoryPath) throws OZRepositoryException{
		int ret = 0;
		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = this.dbUtil.getConn();
			stmt = conn.createStatement();
			String query = " select count(*) from " + this.dbUtil.getTableName("oz_category");
			rs = this.dbUtil.executeQuery(stmt, query);
			if (rs.next()) ret = rs.getInt(1);
		} catch (Exception e) {
					conn.rollback();
					logger.error(e.getMessage(), e);
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_NOT_FOUND, e.getMessage());
		} finally {
			StreamCloser.closeQuietly(rs);
			StreamCloser.closeQuietly(stmt);
			this.dbUtil.freeConn(conn);
		}
		return ret;
	}
}
