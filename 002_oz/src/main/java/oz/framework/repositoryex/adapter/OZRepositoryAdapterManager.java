package oz.framework.repositoryex.adapter;

import com.ralreto.log4oz.OZLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oz.external.login.OZRepositoryExternalLogin;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.ExternalLogin;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.IOZRepositoryItem;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.hybrid.OZHYBRIDRepositoryAdapter;
import oz.framework.repositoryex.adapter.local.OZLocalRepositoryAdapter;
import oz.framework.repositoryex.adapter.rdb.OZRDBRepositoryAdapter;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupItem;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserItem;
import oz.server.PathProperties;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

/**
 * The server's repository: the store chosen by REPOSITORY_TYPE of repository.properties
 * (NONE: files under REPOSITORY_FILE_PATH; BuiltIn: the built-in HSQLDB; RDB: the database of
 * REPOSITORY_DB_ALIAS; HYBRID: RDB with the items' files on disk), its parts, and the settings the
 * rest of the server asks it about.
 */
public class OZRepositoryAdapterManager {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Repository.manager");

	public static final String DEFAULT_REPOSITORY_FILE_PATH = "%OZ_HOME%/repository";
	public static final String DEFAULT_REPOSITORY_HYBRID_PATH = "%OZ_HOME%/repository_hybrid";
	public static final String DEFAULT_REPOSITORY_TEMP_DIRECTORY = "%OZ_HOME%/repository/temp";
	public static final String DEFAULT_REPOSITORY_STORAGE_TYPE = "LOCAL";

	/** Whole seconds since the epoch at the server's start; sessions from before are stale. */
	public static int SERVER_START_TIME = 0;

	private static String tempDirectory = DEFAULT_REPOSITORY_TEMP_DIRECTORY;

	private SortProperties properties;
	private IOZRepository repository;
	private String repositoryType = "NONE";
	private String className = "";

	private boolean userInheritsGroupPerm = true;
	private boolean groupInheritsParentPerm = true;
	private boolean itemInheritsCategoryPerm = true;
	private boolean categoryInheritsParentPerm = true;
	/** Whether a new user may log in at once (spmgr.properties enable_login_when_user_create). */
	public boolean enable_login_when_user_create = true;
	/** The shortest user name and password allowed (spmgr.properties minimum_password_length). */
	public int min_passwd_length = 4;
	/** The longest password the RDB repository keeps (its passwd column is VARCHAR(31)). */
	public int max_passwd_length = 31;

	public OZRepositoryAdapterManager() {
	}

	public static String getTempDirectory() {
		return tempDirectory;
	}

	public static void setTempDirectory(String dir) {
		tempDirectory = dir;
	}

	/**
	 * Builds the store of the configured type; the factory then gives it the properties and opens
	 * it.
	 */
	public void init(SortProperties props) throws OZRepositoryException {
		this.properties = props;
		String type = props.getProperty("REPOSITORY_TYPE", "NONE").trim();
		if ("RDB".equalsIgnoreCase(type) || "BuiltIn".equalsIgnoreCase(type)) {
			repository = new OZRDBRepositoryAdapter();
		} else if ("HYBRID".equalsIgnoreCase(type)) {
			repository = new OZHYBRIDRepositoryAdapter();
		} else if ("NONE".equalsIgnoreCase(type) || "".equals(type)) {
			repository = new OZLocalRepositoryAdapter();
		} else {
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_FAIL_TO_INIT, "Unknown repository type : " + type + ". Check REPOSITORY_TYPE in repository.properties");
		}
		repositoryType = type;
		cat.info("Repository type : " + type);
	}

	/**
	 * Notes the class of the opened store, for the logs.
	 */
	public void setClassName() {
		className = repository == null ? "" : repository.getClass().getName();
		cat.debug("Repository adapter : " + className);
	}

	public String getClassName() {
		return className;
	}

	public IOZRepository getOZRepository() {
		return repository;
	}

	public OZRepositoryUser getOZRepositoryUser() throws OZRepositoryException {
		return (OZRepositoryUser) repository.getRepositoryUser();
	}

	public OZRepositoryCategory getOZRepositoryCategory() throws OZRepositoryException {
		return (OZRepositoryCategory) repository.getRepositoryCategory();
	}

	public OZRepositoryItem getOZRepositoryItem() throws OZRepositoryException {
		return (OZRepositoryItem) repository.getRepositoryItem();
	}

	public OZRepositoryItemHistory getOZRepositoryItemHistory() throws OZRepositoryException {
		return (OZRepositoryItemHistory) repository.getRepositoryItemHistory();
	}

	public OZRepositoryGroup getOZRepositoryGroup() throws OZRepositoryException {
		return (OZRepositoryGroup) repository.getRepositoryGroup();
	}

	public IOZRepositoryAuthUserCategory getOZRepositoryAuthUserCategory() throws OZRepositoryException {
		return repository.getRepositoryAuthUserCategory();
	}

	public IOZRepositoryAuthUserItem getOZRepositoryAuthUserItem() throws OZRepositoryException {
		return repository.getRepositoryAuthUserItem();
	}

	public IOZRepositoryAuthGroupCategory getOZRepositoryAuthGroupCategory() throws OZRepositoryException {
		return repository.getRepositoryAuthGroupCategory();
	}

	public IOZRepositoryAuthGroupItem getOZRepositoryAuthGroupItem() throws OZRepositoryException {
		return repository.getRepositoryAuthGroupItem();
	}

	/**
	 * The store's login part, which checks passwords through the external login when one is on.
	 */
	public ExternalLogin getOZRepositoryExternalLogin() throws OZRepositoryException {
		return repository.getRepositoryExternalLogin();
	}

	/**
	 * The site's external login class, or null when none is configured (or the store has none).
	 */
	public OZRepositoryExternalLogin getOZRepositoryExternalLoginEx() throws OZRepositoryException {
		if (repository instanceof OZRDBRepositoryAdapter)
			return ((OZRDBRepositoryAdapter) repository).getExternalLogin();
		return null;
	}

	public String getRepositoryType() {
		return repositoryType;
	}

	/**
	 * 0 NONE, 1 BuiltIn, 2 RDB, 3 HYBRID.
	 */
	public int getRepositoryTypeAsInt() {
		if ("BuiltIn".equalsIgnoreCase(repositoryType))
			return 1;
		if ("RDB".equalsIgnoreCase(repositoryType))
			return 2;
		if ("HYBRID".equalsIgnoreCase(repositoryType))
			return 3;
		return 0;
	}

	public SortProperties getRepositoryProperties() {
		return properties;
	}

	public void setRepositoryProperties(SortProperties props) {
		this.properties = props;
	}

	/**
	 * Writes the properties back to repository.properties; they apply from the next start.
	 */
	public void saveRepositoryProperty() throws OZRepositoryException {
		String file = PathProperties.getInstance().getRepositoryConfiguerFileName();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			properties.save(fos, "OZ Server repository");
		} catch (IOException e) {
			throw new OZRepositoryException(10610005, "Failed save the properties file; " + e.getMessage());
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (IOException e) { }
			}
		}
	}

	/**
	 * REPOSITORY_ALLOWD_FILE_EXTENSIONS lists (";" or "," between) the extensions items may have;
	 * with none listed every item is allowed.
	 */
	public boolean isAllowedExtension(String itemName) {
		String exts = properties == null ? null : properties.getProperty("REPOSITORY_ALLOWD_FILE_EXTENSIONS");
		if (StringUtil.isEmpty(exts))
			return true;
		int dot = itemName == null ? -1 : itemName.lastIndexOf('.');
		String ext = dot < 0 ? "" : itemName.substring(dot + 1).trim();
		String[] allowed = exts.replace(',', ';').split(";");
		for (int i = 0; i < allowed.length; i++) {
			String a = allowed[i].trim();
			if (a.startsWith("."))
				a = a.substring(1);
			if (a.equals("*") || a.equalsIgnoreCase(ext))
				return true;
		}
		return false;
	}

	/**
	 * REPOSITORY_ACCESS_BY_HTTP_GET=true lets items be read with HTTP GET.
	 */
	public boolean isAllowedAccessByHttpGet() {
		return properties != null && "true".equalsIgnoreCase(properties.getProperty("REPOSITORY_ACCESS_BY_HTTP_GET", "false").trim());
	}

	/**
	 * With REPOSITORY_HTTP_GET_CHECK_SESSION=true an HTTP GET of an item needs an HTTP session.
	 */
	public boolean checkHttpSession() {
		return properties != null && "true".equalsIgnoreCase(properties.getProperty("REPOSITORY_HTTP_GET_CHECK_SESSION", "false").trim());
	}

	public void setPermInheritRule(boolean userInheritsGroupPerm, boolean groupInheritsParentPerm,
			boolean itemInheritsCategoryPerm, boolean categoryInheritsParentPerm) {
		this.userInheritsGroupPerm = userInheritsGroupPerm;
		this.groupInheritsParentPerm = groupInheritsParentPerm;
		this.itemInheritsCategoryPerm = itemInheritsCategoryPerm;
		this.categoryInheritsParentPerm = categoryInheritsParentPerm;
	}

	public boolean isUserInheritsGroupPerm() { return userInheritsGroupPerm; }
	public boolean isGroupInheritsParentPerm() { return groupInheritsParentPerm; }
	public boolean isItemInheritsCategoryPerm() { return itemInheritsCategoryPerm; }
	public boolean isCategoryInheritsParentPerm() { return categoryInheritsParentPerm; }

	public void setLoginEnableWhenCreateUser(boolean b) {
		this.enable_login_when_user_create = b;
	}

	public void setMinimumPasswordLength(int n) {
		this.min_passwd_length = n;
	}

	/**
	 * The contents of the items as stored, one stream per ID (null where the client's copy, of the
	 * modified time given, is current or where the item failed: see errorCode and errorMessage).
	 * modifiedTimes comes back with the items' times. The compress and object-stream flags are
	 * the client's and go back with the response, which zips where asked; viewerType is the
	 * asking viewer's.
	 */
	public InputStream[] getItems(Object user, String[] itemIDs, boolean[] compress, boolean[] objStreams, long[] modifiedTimes,
			int[] errorCode, String[] errorMessage, int viewerType) throws OZRepositoryException {
		return getItems(user, itemIDs, compress, objStreams, modifiedTimes, errorCode, errorMessage, 0L, viewerType);
	}

	/**
	 * As above; with since &gt; 0 each item as it was at that time (from its history).
	 */
	public InputStream[] getItems(Object user, String[] itemIDs, boolean[] compress, boolean[] objStreams, long[] modifiedTimes,
			int[] errorCode, String[] errorMessage, long since, int viewerType) throws OZRepositoryException {
		IOZRepositoryItem item = repository.getRepositoryItem();
		if (modifiedTimes == null)
			modifiedTimes = new long[itemIDs == null ? 0 : itemIDs.length];
		return item.getItems(user, itemIDs, new boolean[itemIDs == null ? 0 : itemIDs.length], modifiedTimes, errorCode, errorMessage, since);
	}

	/**
	 * The content of one item; its failure is thrown.
	 */
	public InputStream getItem(Object user, String itemID, int viewerType) throws OZRepositoryException {
		int[] errorCode = new int[1];
		String[] errorMessage = new String[1];
		InputStream[] is = getItems(user, new String[] { itemID }, new boolean[1], new boolean[1], new long[1], errorCode, errorMessage, viewerType);
		if (errorCode[0] != 0 || errorMessage[0] != null)
			throw new OZRepositoryException(errorCode[0], errorMessage[0]);
		return is[0];
	}

	/**
	 * The info of each item, as the repository gives it.
	 */
	public IOZItemInfo[] getItemInfos(Object user, String[] itemIDs) throws OZRepositoryException {
		IOZRepositoryItem item = repository.getRepositoryItem();
		IOZItemInfo[] infos = new IOZItemInfo[itemIDs.length];
		for (int i = 0; i < itemIDs.length; i++)
			infos[i] = item.getItemInfo(user, itemIDs[i]);
		return infos;
	}

	/**
	 * Copies the items, and the items of the categories with their subcategories, into
	 * REPOSITORY_DISTRIBUTE_PATH under their IDs: as they are now (version -1) or as of that version.
	 */
	public boolean distributeItem(Object user, String[] categoryIDs, String[] itemIDs, int version, int viewerType) throws OZRepositoryException {
		String dist = PathProperties.getInstance().replaceOZHOME(properties.getProperty("REPOSITORY_DISTRIBUTE_PATH", "")).trim();
		if (dist.length() == 0)
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_FAIL_TO_DISTRIBUTE, "REPOSITORY_DISTRIBUTE_PATH is not set");
		java.util.List<String> ids = new java.util.ArrayList<String>(java.util.Arrays.asList(itemIDs));
		for (int i = 0; categoryIDs != null && i < categoryIDs.length; i++) {
			addItemIDs(user, categoryIDs[i], ids);
			oz.framework.repositoryex.info.IOZCategoryInfo[] subs = repository.getRepositoryCategory().getCategoryListInCategory(user, categoryIDs[i], true).getCategoryInfos();
			for (int j = 0; j < subs.length; j++)
				addItemIDs(user, subs[j].getCategoryID(), ids);
		}
		for (String id : ids) {
			InputStream in = version < 0 ? getItem(user, id, viewerType) : repository.getRepositoryItemHistory().getItemByVersion(user, id, version);
			java.io.File target = new java.io.File(dist, id);
			target.getParentFile().mkdirs();
			try (InputStream src = in; FileOutputStream out = new FileOutputStream(target)) {
				byte[] buf = new byte[8192];
				for (int n; (n = src.read(buf)) >= 0;)
					out.write(buf, 0, n);
			} catch (IOException e) {
				throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_FAIL_TO_DISTRIBUTE, "fail to distribute item " + id + ": " + e.getMessage());
			}
		}
		return true;
	}

	private void addItemIDs(Object user, String categoryID, java.util.List<String> ids) throws OZRepositoryException {
		IOZItemInfo[] infos = repository.getRepositoryCategory().getItemListInCategory(user, categoryID).getItemInfos();
		for (int i = 0; i < infos.length; i++)
			ids.add(infos[i].getItemID());
	}

	/** The items as one zip, each under its ID. */
	public InputStream distributeRepository(Object user, String[] itemIDs) throws OZRepositoryException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
			for (int i = 0; i < itemIDs.length; i++) {
				zip.putNextEntry(new java.util.zip.ZipEntry(itemIDs[i].startsWith("/") ? itemIDs[i].substring(1) : itemIDs[i]));
				try (InputStream in = getItem(user, itemIDs[i], 65280)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) >= 0;)
						zip.write(buf, 0, n);
				}
				zip.closeEntry();
			}
		} catch (IOException e) {
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_FAIL_TO_DISTRIBUTE, "fail to zip items: " + e.getMessage());
		}
		return new java.io.ByteArrayInputStream(bytes.toByteArray());
	}

	/** Items are encrypted with the product's item keys, which are not loaded here (see OZItemEncryptionManager). */
	public String encryptFile(Object user, String[] itemIDs) throws OZRepositoryException {
		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "No item encryption key is loaded.");
	}

	public String encryptFile(Object user, String categoryID, boolean recursive) throws OZRepositoryException {
		return encryptFile(user, new String[] { categoryID });
	}

	public String decryptFile(Object user, String[] itemIDs) throws OZRepositoryException {
		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "No item encryption key is loaded.");
	}

	public String decryptFile(Object user, String categoryID, boolean recursive) throws OZRepositoryException {
		return decryptFile(user, new String[] { categoryID });
	}

	/**
	 * Sending items to the servers of a synchronisation alias: no repository of this server has
	 * such servers configured, so it is not supported.
	 */
	public int setResourcesSync(Object user, String alias, String[] itemIDs, String[] comments, String[] errors) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}
}
