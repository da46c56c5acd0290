package oz.framework.repositoryex.adapter.local;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.io.InputStream;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZFileWapper;
import oz.framework.repositoryex.adapter.OZRepositoryCategory;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.framework.errorcode.OZErrorCode;

/**
 * The categories of a file repository: the folders under its root. A category ID is the folder's
 * path from the root ("/" for the root, "/a/b" below it); its items are the files in it, made and
 * read through the repository's LocalRepositoryItem. The guest may only read.
 */
public class RepositoryCategoryAdapter implements OZRepositoryCategory {
	private final OZLocalRepositoryAdapter adapter;
	public OZLog logger = null;
	private final String basePath;
	private final HistoryBackup historyBackup;
	private final LocalFileHelper pathHelper;
	private final BackupFileManager backupManager = new BackupFileManager();

	public RepositoryCategoryAdapter(OZLocalRepositoryAdapter adapter, OZLog logger, String basePath, HistoryBackup historyBackup, int bufferSize) {
		this.adapter = adapter;
		this.logger = logger;
		this.basePath = basePath;
		this.historyBackup = historyBackup;
		this.pathHelper = new LocalFileHelper(basePath);
	}

	public IOZRepository getOZRepository() {
		return adapter;
	}

	public int getAccessTypeCategory() {
		return 127983;
	}

	private OZFileWapper file(String path) throws OZRepositoryException {
		if (path == null || path.indexOf("../") >= 0 || path.indexOf("..\\") >= 0 || path.equals("..") || path.endsWith("/..") || path.endsWith("\\.."))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_EXIST_CHECK, "ERROR : category ID :" + path);
		return new OZFileWapper(adapter.getRootWebDAV(), adapter.getS3Manager(), basePath, path);
	}

	private static String join(String category, String name) {
		if (category == null || category.length() == 0 || "/".equals(category))
			return "/" + name;
		return (category.startsWith("/") ? category : "/" + category) + "/" + name;
	}

	private LocalRepositoryItem items() throws OZRepositoryException {
		return (LocalRepositoryItem) adapter.getRepositoryItem();
	}

	private static void checkWrite(Object user, int code, String what) throws OZRepositoryException {
		if (OZLocalRepositoryAdapter.GUEST_ID.equals(String.valueOf(user)))
			throw new OZRepositoryException(code, "To " + what + " user must have WRITE permission.");
	}

	public String[] createItemInCategory(Object user, String[] itemName, String[] description, String[] categoryId, InputStream[] stream, String comment,
			int[] errorCodes, String[] errorMessages, String sAuthInfo) throws OZRepositoryException {
		if (itemName == null)
			throw new OZRepositoryException("ERROR : Item Name is null.");
		String[] paths = new String[itemName.length];
		for (int i = 0; i < paths.length; i++)
			paths[i] = join(categoryId[i], itemName[i]);
		return items().createItem(user, paths, description, stream, comment, errorCodes, errorMessages);
	}

	public String[] createItemInCategory(Object user, String[] itemName, String[] description, String[] categoryId, InputStream[] stream, String comment,
			int[] errorCodes, String[] errorMessages) throws OZRepositoryException {
		return createItemInCategory(user, itemName, description, categoryId, stream, comment, errorCodes, errorMessages, "");
	}

	public String[] createItemInCategory(Object user, String[] itemName, String[] description, String[] categoryId, InputStream[] stream, String comment,
			long[] time, int[] errorCodes, String[] errorMessages) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public String createItem(Object loginUser, String itemName, String description, int itemId, String categoryId, boolean isAdmin, String user,
			String userID, InputStream inStream, String comment, String sAuthInfo) throws OZRepositoryException {
		int[] codes = new int[1];
		String[] messages = new String[1];
		String[] ids = createItemInCategory(loginUser, new String[] { itemName }, new String[] { description }, new String[] { categoryId },
				new InputStream[] { inStream }, comment, codes, messages, sAuthInfo);
		if (codes[0] != 0)
			throw new OZRepositoryException(codes[0], messages[0]);
		return ids[0];
	}

	public String createItem(Object loginUser, String itemName, String description, int itemId, String categoryId, boolean isAdmin, String user,
			String userID, InputStream inStream, String comment, long time) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	/** Makes the folder named categoryID[i] in the category categoryName[i]; returns their IDs. */
	public String[] createCategory(Object userID, String[] categoryID, String[] categoryName, String description, int[] errorCodes, String[] errorMessages,
			String sAuthInfo) throws OZRepositoryException {
		if (categoryID == null)
			throw new OZRepositoryException("ERROR : Category Name is null.");
		checkWrite(userID, 10607001, "create category");
		for (int i = 0; i < categoryID.length; i++) {
			String name = categoryID[i].startsWith("/") ? categoryID[i].substring(1) : categoryID[i];
			name = adapter.trimAndSanityCheck(name, "can't create category", "category");
			OZFileWapper dir = file(join(categoryName[i], name));
			if (dir.exists())
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_CREATE, "category already exists : " + join(categoryName[i], name));
			if (!dir.mkdirs())
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_CREATE, "fail to create category : " + join(categoryName[i], name));
			categoryID[i] = pathHelper.rootRelativePath(dir);
		}
		return categoryID;
	}

	public String[] createCategory(Object userID, String[] categoryID, String[] categoryName, String description, int[] errorCodes, String[] errorMessages,
			String sAuthInfo, boolean deleteOld) throws OZRepositoryException {
		if (deleteOld && categoryID != null)
			for (int i = 0; i < categoryID.length; i++)
				if (hasTheCategory(userID, join(categoryName[i], categoryID[i])))
					deleteCategory(userID, new String[] { join(categoryName[i], categoryID[i]) }, new boolean[] { true }, "", new int[1], new String[1], sAuthInfo);
		return createCategory(userID, categoryID, categoryName, description, errorCodes, errorMessages, sAuthInfo);
	}

	public String[] createCategory(Object userID, String[] categoryID, String[] categoryName, String description, int[] errorCodes, String[] errorMessages)
			throws OZRepositoryException {
		return createCategory(userID, categoryID, categoryName, description, errorCodes, errorMessages, "");
	}

	/** Renames the category's folder within its parent; returns its new ID. */
	public String modifyCategoryName(Object userID, String categoryID, String categoryName, String comment, String sAuthInfo) throws OZRepositoryException {
		checkWrite(userID, 10607006, "modify category");
		String name = adapter.trimAndSanityCheck(categoryName, "can't modify category", "category");
		OZFileWapper dir = file(categoryID);
		if (!dir.isDirectory())
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_EXIST_CHECK, "category does not exist : " + categoryID);
		String parent = pathHelper.rootRelativePath(dir.getParentFile());
		OZFileWapper target = file(join(parent, name));
		if (target.exists())
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, "category already exists : " + join(parent, name));
		if (!dir.renameToDir(target))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, "fail to rename category : " + categoryID);
		return pathHelper.rootRelativePath(target);
	}

	public String modifyCategoryName(Object user, String categoryID, String categoryName, String comment) throws OZRepositoryException {
		return modifyCategoryName(user, categoryID, categoryName, comment, "");
	}

	/** Deletes each category's folder with all it holds; a missing one fails unless delete[i] is set. */
	public boolean[] deleteCategory(Object user, String[] categoryId, boolean[] delete, String comment, int[] errorCodes, String[] errorMessages,
			String sAuthInfo) throws OZRepositoryException {
		checkWrite(user, 10607002, "delete category");
		boolean[] result = new boolean[categoryId.length];
		for (int i = 0; i < categoryId.length; i++) {
			try {
				OZFileWapper dir = file(categoryId[i]);
				if ("/".equals(pathHelper.rootRelativePath(dir)))
					throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_DELETE, "The root category can't be deleted");
				if (!dir.exists()) {
					result[i] = delete != null && i < delete.length && delete[i];
					if (!result[i])
						throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_EXIST_CHECK, "category does not exist : " + categoryId[i]);
					continue;
				}
				pathHelper.deleteContents(adapter.getRootWebDAV(), adapter.getS3Manager(), dir);
				result[i] = dir.delete();
				if (!result[i])
					throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_DELETE, "fail to delete category : " + categoryId[i]);
			} catch (OZRepositoryException e) {
				errorCodes[i] = e.getErrorCode();
				errorMessages[i] = e.getMessage();
			} catch (IOException e) {
				errorCodes[i] = 10607002;
				errorMessages[i] = e.getMessage();
			}
		}
		return result;
	}

	public boolean[] deleteCategory(Object user, String[] categoryId, boolean[] delete, String comment, int[] errorCodes, String[] errorMessages)
			throws OZRepositoryException {
		return deleteCategory(user, categoryId, delete, comment, errorCodes, errorMessages, "");
	}

	public boolean[] unDeleteCategory(Object user, String[] categoryId, String comment, int[] errorCodes, String[] errorMessages) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public boolean hasTheItemInCategory(Object user, String itemPath) throws OZRepositoryException {
		return file(itemPath).isFile();
	}

	private OZFileWapper[] children(String categoryId, boolean folders) throws OZRepositoryException {
		OZFileWapper dir = file(categoryId);
		if (!dir.isDirectory())
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_EXIST_CHECK, "category does not exist : " + categoryId);
		OZFileWapper[] all = dir.listFiles();
		java.util.List<OZFileWapper> list = new java.util.ArrayList<OZFileWapper>();
		for (int i = 0; all != null && i < all.length; i++)
			if (all[i].isDirectory() == folders && !backupManager.isProtectedFile(all[i].getName()))
				list.add(all[i]);
		return list.toArray(new OZFileWapper[list.size()]);
	}

	public int getItemCountInCategory(Object user, String categoryId) throws OZRepositoryException {
		return children(categoryId, false).length;
	}

	public IOZItemInfoList getItemListInCategory(Object user, String categoryId) throws OZRepositoryException {
		OZItemInfoListImpl list = new OZItemInfoListImpl();
		OZFileWapper[] files = children(categoryId, false);
		for (int i = 0; i < files.length; i++)
			list.addItemInfo(items().getItemInfo(user, pathHelper.rootRelativePath(files[i])));
		return list;
	}

	public String getCategoryIdOfItem(Object user, String itemID) throws OZRepositoryException {
		OZFileWapper f = file(itemID);
		if (!f.isFile())
			throw new OZRepositoryException("ERROR : Item file name is not exists :" + itemID);
		return pathHelper.rootRelativePath(f.getParentFile());
	}

	public IOZCategoryInfo getCategoryInfo(Object user, String categoryID) throws OZRepositoryException {
		OZFileWapper dir = file(categoryID);
		if (!dir.isDirectory())
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_EXIST_CHECK, "category does not exist : " + categoryID);
		OZCategoryInfoImpl info = new OZCategoryInfoImpl();
		String id = pathHelper.rootRelativePath(dir);
		info.setCategoryID(id);
		info.setCategoryName("/".equals(id) ? "/" : id.substring(id.lastIndexOf('/') + 1));
		if (!"/".equals(id)) {
			String parent = id.lastIndexOf('/') > 0 ? id.substring(0, id.lastIndexOf('/')) : "/";
			info.setParentCategoryID(parent);
			info.setParentCategoryName("/".equals(parent) ? "/" : parent.substring(parent.lastIndexOf('/') + 1));
		}
		info.setUpdateTime(dir.lastModified());
		info.setPerm(OZLocalRepositoryAdapter.GUEST_ID.equals(String.valueOf(user)) ? 3 : 7);
		return info;
	}

	public IOZCategoryInfoList getCategoryListInCategory(Object user, String category, boolean descendant) throws OZRepositoryException {
		OZCategoryInfoListImpl list = new OZCategoryInfoListImpl();
		addCategories(user, category, descendant, list);
		return list;
	}

	private void addCategories(Object user, String category, boolean descendant, OZCategoryInfoListImpl list) throws OZRepositoryException {
		OZFileWapper[] dirs = children(category, true);
		for (int i = 0; i < dirs.length; i++) {
			String id = pathHelper.rootRelativePath(dirs[i]);
			list.addCategoryInfo(getCategoryInfo(user, id));
			if (descendant)
				addCategories(user, id, true, list);
		}
	}

	public IOZItemInfoList getDeletedItemListInCategory(Object user, String categoryId) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public IOZItemInfoList getSearchItemListInCategory(Object user, String category, String keyword, long start, long end, int type, String sortType,
			String order) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	/** Moves the items into the target category, with their history. */
	public boolean transferItem(Object userID, String[] itemNames, String targetCategoryID, String sAuthInfo) throws OZRepositoryException {
		checkWrite(userID, 10606008, "move item");
		if (!file(targetCategoryID).isDirectory())
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_EXIST_CHECK, "category does not exist : " + targetCategoryID);
		for (int i = 0; i < itemNames.length; i++) {
			OZFileWapper from = file(itemNames[i]);
			OZFileWapper to = file(join(targetCategoryID, from.getName()));
			if (!from.isFile() || to.exists() || !from.renameToFile(to))
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_UPDATENAME, "fail to move item " + itemNames[i] + " to " + targetCategoryID);
			if (historyBackup != null)
				historyBackup.recordRename(basePath, itemNames[i], pathHelper.rootRelativePath(to));
		}
		return true;
	}

	public boolean transferItem(Object userID, String[] itemNames, String targetCategoryID) throws OZRepositoryException {
		return transferItem(userID, itemNames, targetCategoryID, "");
	}

	/** Moves the category's folder into the destination category. */
	public boolean transferCategory(Object userID, String categoryId, String destCategoryId, String sAuthInfo) throws OZRepositoryException {
		checkWrite(userID, 10607006, "move category");
		OZFileWapper from = file(categoryId);
		if (!from.isDirectory() || !file(destCategoryId).isDirectory())
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_EXIST_CHECK, "category does not exist : " + (from.isDirectory() ? destCategoryId : categoryId));
		OZFileWapper to = file(join(destCategoryId, from.getName()));
		if (to.exists() || !from.renameToDir(to))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, "fail to move category " + categoryId + " to " + destCategoryId);
		return true;
	}

	public boolean transferCategory(Object userID, String categoryId, String destCategoryId) throws OZRepositoryException {
		return transferCategory(userID, categoryId, destCategoryId, "");
	}

	public boolean modifyCategoryDesc(Object userName, String categoryID, String categoryDesc) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public boolean hasTheCategory(Object user, String categoryPath) throws OZRepositoryException {
		if (categoryPath == null || "".equals(categoryPath))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_EXIST_CHECK, "ERROR : category ID :" + categoryPath);
		return file(categoryPath).isDirectory();
	}

	/** The number of categories of the repository, the root's descendants. */
	public int getCategoryCount(Object user, String categoryPath) throws OZRepositoryException {
		return getCategoryListInCategory(user, "/", true).getSize();
	}
}
