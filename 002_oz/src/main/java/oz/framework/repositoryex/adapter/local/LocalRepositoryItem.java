/*
 * Stores, reads, renames and deletes repository items as files under basePath, opening each one
 * through an OZFileWapper built from the adapter's WebDAV root and S3 manager. The batch methods
 * take parallel arrays indexed alike, namely IDs or names, streams, error codes and messages. A
 * failure of one entry is written into that entry's slots so the other entries still run; only
 * checks made before or outside the per-entry try abort the whole call. Writes are refused for the
 * guest ID and for files BackupFileManager reports as protected. When the adapter has an item
 * history, check-ins, renames and deletes are passed to its LocalItemHistory writer, and deletes
 * and renames drop the backup kept in the factory's temp directory.
 */
package oz.framework.repositoryex.adapter.local;

import com.ralreto.log4oz.OZLog;

import java.util.Arrays;

import oz.OZThreadLocal;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZFileWapper;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.OZRepositoryItem;
import oz.framework.repositoryex.adapter.impl.OZHistoryInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoImpl;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.server.OZServer;
import oz.util.CommonUtil;
import oz.util.path.PathNormalizer;
import oz.framework.errorcode.OZErrorCode;

/**
 * Serves the item half of the local repository adapter. It keeps no per-item state between calls,
 * so each request resolves the item again from basePath and the given ID.
 */
public class LocalRepositoryItem implements OZRepositoryItem {
    /**
     * Supplies the WebDAV root, the S3 manager, the optional item history and the OZR limit flag,
     * and is returned as the owning repository.
     */
    private OZLocalRepositoryAdapter adapter = null;
    public OZLog logger = null;
    public OZLog debugLogger = null;
    /**
     * Root against which every item ID is resolved; modifyItemName also strips its normalized form
     * from parent paths.
     */
    public String basePath  = "";
    /**
     * Used as the size of the copy buffer in createItem and checkInItem and of the
     * BufferedInputStream in the read methods; the constructor replaces the 8192 default.
     */
    public int bufferSize = 8192;
    /**
     * Converts resolved files back into the relative and root-relative paths that callers receive
     * as item IDs and names.
     */
    private LocalFileHelper itemPathHelper = null;
    /**
     * Gives the temp directory used for backup removal and the item history read when a history
     * date is given; it stays null if the factory lookup in the constructor throws.
     */
    private OZRepositoryAdapterManager adapterManager = null;
    /**
     * Characters that the new name passed to modifyItemName must not contain.
     */
    private static String INVALID_NAME_CHARS = "\\/:*?“<>|";
    private boolean initialized = false;
    private boolean readOnly = false;
    /**
     * Decides which relative paths are protected from create, check-in and delete, and removes the
     * backup copy of a renamed or deleted item.
     */
    private BackupFileManager backupManager = new BackupFileManager();

    /**
     * The path helper is built from the same basePath, so IDs it produces stay relative to the
     * root that later calls resolve against.
     */
    public LocalRepositoryItem(OZLocalRepositoryAdapter adapter, OZLog logger, String basePath, int bufsize ) {
        super();
        this.adapter = adapter;
        this.logger = logger;
        this.basePath = basePath;
        this.bufferSize = bufsize;

        itemPathHelper = new LocalFileHelper(basePath);
        try {
            // The exception is swallowed, so construction succeeds even without a factory; only
            // the methods that use adapterManager are affected.
            adapterManager = OZRepositoryAdapterFactory.getInstance();
        }
        catch (Exception ie) {}
    }

    public IOZRepository getOZRepository() {
        return adapter;
    }

    /**
     * Returns the same fixed value for every call and takes no item into account.
     */
    public int getAccessTypeItem() {
        return 262135;
    }

    /**
     * Writes each stream to the file named at the same index. itemNames is rewritten in place to
     * the stored root-relative ID, or to "" when that entry failed, and the same array is
     * returned.
     */
    public String[] createItem(Object userInfo, String[] itemNames, String[] itemDescs, java.io.InputStream[] items, String host, int[] errorCodes, String[] errors) throws OZRepositoryException {
        if (itemNames == null) {
            throw new OZRepositoryException("ERROR : Item Name is null.");
        }
        // The guest check covers the whole batch and runs before any file is touched.
        if (OZLocalRepositoryAdapter.GUEST_ID.equals(userInfo.toString())) {
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CREATE, "To create item user must have WRITE permission to item");
        }

        OZFileWapper targetFile = null;
        java.io.BufferedOutputStream bos = null;
        for (int i = 0; i < itemNames.length; i++) {
            // Names containing a parent-directory step are rejected so a name cannot reach outside
            // basePath. This throw and the protection check below sit outside the try, so they end
            // the whole call, and files already written for lower indexes stay in place.
            if (itemNames[i].indexOf("../") >= 0 || itemNames[i].indexOf("..\\") >= 0) {
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CREATE, "ERROR : Invalid item name :" + itemNames[i]);
            }
            targetFile = new OZFileWapper(adapter.getRootWebDAV(), adapter.getS3Manager(), basePath, itemNames[i]);
            if (backupManager.isProtectedFile(itemPathHelper.relativePath(targetFile))) {
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_NOT_ACCEPTABLE, "'" + itemNames[i] +"' is System protection file");
            }
            try {
                // The output is opened before the input is read. A null stream therefore skips the
                // copy loop and only opens the target.
                bos = new java.io.BufferedOutputStream(targetFile.getOutputStream());
                byte[] buf = new byte[bufferSize];
                int buflen;
                while (items[i] != null && (buflen = items[i].read(buf)) >= 0) {
                    bos.write(buf, 0, buflen);
                }
                // On success the caller gets back the ID as the helper derives it from the file,
                // not the name it sent.
                itemNames[i] = itemPathHelper.rootRelativePath(targetFile);
            }
            catch (Exception e) {
                logger.error(e.getMessage(), e);
                // A failed write leaves code 10606001 and the exception text joined to its stack
                // trace with "//" in that entry's slots.
                errorCodes[i] = 10606001;
                StringBuffer sbuff = new StringBuffer();
                sbuff.append(e.toString()).append("//").append(CommonUtil.getStackTraceString(e));
                errors[i] = sbuff.toString();
                itemNames[i] = "";
            }
            finally {
                // Closing flushes the buffered bytes, so a close failure marks the entry as failed
                // even when the copy loop finished.
                if (bos != null) {
                    try {
                        bos.close();
                    }
                    catch (java.io.IOException e1) {
                        logger.error(e1.getMessage(), e1);
                        errorCodes[i] = 10606001;
                        errors[i] = e1.toString() + "//" + CommonUtil.getStackTraceString(e1);
                        itemNames[i] = "";
                    }
                }
            }

            // The check-in is recorded after every entry. It uses itemNames[i] as it stands at
            // that point, which is "" for an entry that failed.
            if (adapter.getRepositoryItemHistory() != null) {
                ((LocalItemHistory)adapter.getRepositoryItemHistory()).historyWriter.recordCheckIn(userInfo.toString(), itemNames[i], host);
            }
        }
        return itemNames;
    }

    /**
     * Renames a file within its own directory. The value passed as categoryID is used as the new
     * file name, and the new root-relative ID is returned. Each missing or invalid argument ends
     * in an OZRepositoryException.
     */
    public String modifyItemName(Object userInfo, String itemID, String categoryID, String oldItemName) throws OZRepositoryException {
        if (itemID != null && "".equals(itemID) == false) {
            if (itemID.indexOf("../") >= 0 || itemID.indexOf("..\\") >= 0) {
                throw new OZRepositoryException("ERROR : Source file name is not exists.");
            }
            // Runs before categoryID is checked for null or empty.
            if (CommonUtil.containsAnyChar(INVALID_NAME_CHARS, categoryID)) {
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CATEGORY_UPDATENAME, "Catagory name can not contain '\\, /, :, *, ?, “, <, >, |'  characters.");
            }

            if (categoryID != null && "".equals(categoryID) == false) {
                if (OZLocalRepositoryAdapter.GUEST_ID.equals(userInfo.toString())) {
                    throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_UPDATENAME, "To modify item name user must have WRITE permission to item");
                }
                OZFileWapper sourceFile = new OZFileWapper(adapter.getRootWebDAV(), adapter.getS3Manager(), basePath, itemID);
                if (sourceFile.exists()) {
                    // Both paths are normalized first so the prefix test compares like with like.
                    // For example, a base of /repo and a parent of /repo/sales give a parentPath
                    // of /sales; a parent outside the base is kept whole.
                    String rootPath = PathNormalizer.normalize(basePath);
                    String orginPath = PathNormalizer.normalize(sourceFile.getParentFile().getAbsolutePath());
                    String parentPath = orginPath;
                    if (parentPath.startsWith(rootPath)) {
                        parentPath = parentPath.substring(rootPath.length());
                    }
                    // The target is the new name placed in the source's own parent directory,
                    // resolved again under basePath.
                    OZFileWapper targetFile = new OZFileWapper(adapter.getRootWebDAV(), adapter.getS3Manager(), basePath, parentPath, categoryID);
                    // An existing target is never overwritten; the rename is refused.
                    if (targetFile.exists()) {
                        throw new OZRepositoryException("ERROR : Target file name is exists.");
                    }

                    // The history records the rename only when renameToFile reports success; a
                    // false result throws instead.
                    if (sourceFile.renameToFile(targetFile)) {
                        if (adapter.getRepositoryItemHistory() != null) {
                            ((LocalItemHistory)adapter.getRepositoryItemHistory()).historyWriter.recordRename(basePath, itemID, itemPathHelper.rootRelativePath(targetFile));
                        }
                    }
                    else {
                        throw new OZRepositoryException("ERROR : fail to rename item :" + itemID);
                    }
                    // The backup is looked up by the old ID, because the item no longer exists
                    // under that name after the rename.
                    backupManager.removeBackupFile(adapterManager.getTempDirectory(), itemID);

                    return itemPathHelper.rootRelativePath(targetFile);
                }
                else {
                    throw new OZRepositoryException("ERROR : Source file name is not exists.");
                }
            }
            else {
                throw new OZRepositoryException("ERROR : New ItemName :" + categoryID);
            }
        }
        else {
            throw new OZRepositoryException("ERROR : Item ID :" + itemID);
        }
    }

    /**
     * Deletes each listed file and returns one success flag per ID. A null ID array yields an
     * empty result without any permission check.
     */
    public boolean[] deleteItem(Object userInfo, String[] itemIDs, boolean[] undeletables, String host, int[] errorCodes,
        String[] errors) throws OZRepositoryException {
        if (itemIDs == null) {
            return new boolean[0];
        }

        if (OZLocalRepositoryAdapter.GUEST_ID.equals(userInfo.toString())) {
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_DELETE, "To delete item user must have WRITE permission to item");
        }

        OZFileWapper sourceFile = null;
        boolean[] itemResults = new boolean[itemIDs.length];
        for (int i = 0; i < itemIDs.length; i++) {
            try {
                // Unlike createItem, the traversal and protection checks are inside the per-entry
                // try, so a rejected ID only fails its own slot and the loop goes on.
                if (itemIDs[i].indexOf("../") >= 0 || itemIDs[i].indexOf("..\\") >= 0) {
                    throw new OZRepositoryException("ERROR : Item file name is not exists :" + itemIDs[i]);
                }
                sourceFile = new OZFileWapper(adapter.getRootWebDAV(), adapter.getS3Manager(), basePath, itemIDs[i]);
                if (backupManager.isProtectedFile(itemPathHelper.relativePath(sourceFile))) {
                    throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_NOT_ACCEPTABLE, "'" + itemIDs[i] +"' is System protection file");
                }
                // The history record and the backup removal run only when the delete reported
                // true.
                itemResults[i] = sourceFile.delete();
                if (itemResults[i]) {
                    if (adapter.getRepositoryItemHistory() != null) {
                        ((LocalItemHistory)adapter.getRepositoryItemHistory()).historyWriter.recordDelete(basePath, itemIDs[i]);
                    }
                }
                if (itemResults[i]) {
                    backupManager.removeBackupFile(adapterManager.getTempDirectory(), itemIDs[i]);
                }
                // A delete that returns false without throwing gets code 10606002 and a short
                // message with no stack trace.
                if (itemResults[i] == false) {
                    errorCodes[i] = 10606002;
                    errors[i] = "fail to delete item : " + itemIDs[i];
                }
            }
            catch (Exception e) {
                logger.error(e.getMessage(), e);
                errorCodes[i] = 10606002;
                StringBuffer sbuff = new StringBuffer();
                sbuff.append(e.toString()).append("//").append(CommonUtil.getStackTraceString(e));
                errors[i] = sbuff.toString();
                itemResults[i] = false;
            }
        }
        return itemResults;
    }

    /**
     * Deleted items cannot be restored here; the call always throws.
     */
    public boolean[] unDeleteItem(Object userInfo, String[] itemIDs, String host, int[] errorCodes, String[] errors) throws
        OZRepositoryException {
        throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "Not supported.");
    }

    /**
     * Descriptions are kept only in LocalItemHistory, not in the file, so without a history the
     * call throws.
     */
    public boolean modifyItemDesc(Object userInfo, String itemID, String description)throws OZRepositoryException {
        if (adapter.getRepositoryItemHistory() != null) {
            ((LocalItemHistory)adapter.getRepositoryItemHistory()).setDescription(itemID, description);
            return true;
        }
        else {
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "Not supported.");
        }
    }

    /**
     * Describes one existing file. The item and category IDs and names come from the path helper.
     * Size and update time come from the file, and most other fields are fixed defaults.
     */
    public IOZItemInfo getItemInfo(Object userInfo, String itemID) throws OZRepositoryException {
        if (itemID == null || "".equals(itemID)) {
            throw new OZRepositoryException("ERROR : Item ID :" + itemID);
        }
        if (itemID.indexOf("../") >= 0 || itemID.indexOf("..\\") >= 0) {
            throw new OZRepositoryException("ERROR : Item file name is not exists :" + itemID);
        }
        OZFileWapper file = new OZFileWapper(adapter.getRootWebDAV(), adapter.getS3Manager(), basePath, itemID);
        OZItemInfoImpl info = null;
        if (file.exists()) {
            info = new OZItemInfoImpl();
            info.setCategoryID(itemPathHelper.rootRelativePath(file.getParentFile()));
            info.setCategoryName(itemPathHelper.relativePath(file.getParentFile()));
            // Every item is reported as checked out by the caller, matching isCheckOutUser, which
            // reports true for each ID.
            info.setCheckOut(true);
            info.setCheckOutLocalPath("");
            info.setCheckOutUser(userInfo.toString());
            info.setComment("");
            info.setComment("");
            info.setCreateUserID("");
            info.setCreateUserName("");
            info.setDeletable(false);
            info.setDesc("");
            info.setItemID(itemPathHelper.rootRelativePath(file));
            info.setItemName(itemPathHelper.relativePath(file));
            // The permission value is 7 in bare stand-alone mode or for any non-guest user, and 3
            // for the guest ID outside stand-alone mode.
            if (OZServer.isBareStandAlone) {
                info.setPerm(7);
            }
            else if (OZLocalRepositoryAdapter.GUEST_ID.equals( userInfo.toString())) {
                info.setPerm(3);
            }
            else {
                info.setPerm(7);
            }

            info.setUpdateTime(file.lastModified());
            info.setSize(file.length());
            // When a history exists, its stored description and the check-in comment of the last
            // version replace the empty defaults set above.
            if (null != adapter.getRepositoryItemHistory()) {
                info.setDesc(((LocalItemHistory)adapter.getRepositoryItemHistory()).getDescription(itemID));
                OZHistoryInfoImpl histInfo = ((LocalItemHistory)adapter.getRepositoryItemHistory()).getHistoryItemLastVersion(itemID);
                if (histInfo != null) {
                    info.setComment(histInfo.getHistoryCheckInComment());
                }
            }
            return info;
        }
        else {
            throw new OZRepositoryException("ERROR : Item file name is not exists :" + itemID);
        }
    }

    /**
     * Reports whether the file exists; a null or empty ID throws rather than returning false.
     */
    public boolean hasTheItem(Object userInfo, String itemID) throws OZRepositoryException {
        if (itemID != null && "".equals(itemID) == false) {
            OZFileWapper file = new OZFileWapper(adapter.getRootWebDAV(), adapter.getS3Manager(), basePath, itemID);
            if (file.exists()) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            throw new OZRepositoryException("ERROR : Item ID :" + itemID);
        }
    }

    /**
     * A history date of 0 makes the overload below read the current files.
     */
    public java.io.InputStream[] getItems(Object userInfo, String[] itemIDs, int[] errorCodes, String[] errors) throws
        OZRepositoryException {
        return getItems(userInfo, itemIDs, errorCodes, errors, 0);
    }

    /**
     * Returns the items as they were at the given time when hisDate is positive.
     */
    public java.io.InputStream[] getItems(Object userInfo, String[] itemIDs, int[] errorCodes, String[] errors, long hisDate) throws
        OZRepositoryException {
        // Both this check and the OZR limit check fail the whole call before any stream is opened.
        if (itemIDs == null) {
            throw new OZRepositoryException("ERROR : Item ID is null.");
        }
        if (adapter.getOZRLimitFail()) {
            throw new OZRepositoryException("The number of allowed OZR files has been exceeded.");
        }
        OZFileWapper sourceFile = null;
        java.io.BufferedInputStream[] items = new java.io.BufferedInputStream[itemIDs.length];
        for (int i = 0; i < itemIDs.length; i++) {
            sourceFile = null;
            try {
                if (itemIDs[i].indexOf("../") >= 0 || itemIDs[i].indexOf("..\\") >= 0) {
                    throw new OZRepositoryException("ERROR : Item file name is not exists :" + itemIDs[i]);
                }
                try {
                    // The history list is walked from its last index down, stopping at the first
                    // entry whose check-in time is at or before hisDate. With times 100, 200 and
                    // 300 at indexes 0 to 2, a date of 350 stops at index 2, the last entry, so
                    // the live file is read. A date of 250 stops at index 1, so the path of entry
                    // 2 is read. A date of 50 matches nothing and throws File Not Found.
                    if (hisDate > 0 ){
                    	IOZHistoryInfoList historyInfo = adapterManager.getOZRepositoryItemHistory().getHistoryItemList(userInfo, itemIDs[i]);
                    	int len = historyInfo.getSize()-1;
                    	for (int j=len ; 0 <= j; j--) {
                    		if (historyInfo.getHistoryInfo(j).getHistoryCheckInTime() <= hisDate) {
                    			if (j == len) {
                        			sourceFile = new OZFileWapper(adapter.getRootWebDAV(), adapter.getS3Manager(), basePath, itemIDs[i]);
                    			} else {
                    				sourceFile = ((OZHistoryInfoImpl)historyInfo.getHistoryInfo(j+1)).getItemPath();
                    			}
                    			break;
                    		}
                    	}
                        if (sourceFile == null) {
                        	throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET, "File Not Found :" + itemIDs[i]);
                        }
                    } else {
	                    sourceFile = new OZFileWapper(adapter.getRootWebDAV(), adapter.getS3Manager(), basePath, itemIDs[i]);
                    }
                    // The stream is returned open; closing it is left to the caller.
                    items[i] = new java.io.BufferedInputStream(sourceFile.getInputStream(), bufferSize);
                }
                catch (Exception e2) {
                    // Any failure in the lookup or the open, including a missing history, is
                    // rethrown as File Not Found and then caught by the outer handler.
                    throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET, "File Not Found :" + sourceFile.getAbsolutePath());
                }
            }
            catch (Exception e) {
                // A failed entry gets code 10606004, its error text and a null stream, and the
                // remaining IDs are still read.
                logError(e.getMessage(), e);
                errorCodes[i] = 10606004;
                StringBuffer sbuff = new StringBuffer();
                sbuff.append(e.toString()).append("//").append(CommonUtil.getStackTraceString(e));
                errors[i] = sbuff.toString();
                items[i] = null;
            }
        }
        return items;
    }

    /**
     * A history date of 0 makes the overload below compare against the current files.
     */
    @Override
	public java.io.InputStream[] getItems(Object userInfo, String[] itemIDs, boolean[] islatest, long[] lasttimes, int[] errorCodes, String[] errors) throws
        OZRepositoryException {
    	return getItems(userInfo, itemIDs, islatest, lasttimes, errorCodes, errors, 0);
    }

    /**
     * Returns a stream only when the file has changed. On entry lasttimes[i] holds the modified
     * time in seconds that the caller already has. On return it holds 0 for an unchanged or failed
     * entry, or the new time for an entry that was sent. Callers tell the two null cases apart by
     * errorCodes[i].
     */
    public java.io.InputStream[] getItems(Object userInfo, String[] itemIDs, boolean[] islatest, long[] lasttimes, int[] errorCodes, String[] errors, long hisDate) throws
    	OZRepositoryException {
    	if (itemIDs == null) {
            throw new OZRepositoryException("ERROR : Item ID is null.");
        }
        if (adapter.getOZRLimitFail()) {
            throw new OZRepositoryException(13001000, "The number of allowed OZR files has been exceeded.");
        }
        OZFileWapper sourceFile = null;
        java.io.BufferedInputStream[] items = new java.io.BufferedInputStream[itemIDs.length];
        for (int i = 0; i < itemIDs.length; i++) {
            sourceFile = null;
            try {
            	if (itemIDs[i].indexOf("../") >= 0 || itemIDs[i].indexOf("..\\") >= 0) {
                    throw new OZRepositoryException("ERROR : Item file name is not exists :" + itemIDs[i]);
                }
            	try {
                    // Walks the history from its last entry down to the first one checked in at or
                    // before hisDate. With times 100, 200 and 300, a date of 250 selects index 1
                    // and reads that entry's own stored path. A date of 350 selects the last index
                    // and reads the live file.
                    if ( hisDate > 0 ){
                    	IOZHistoryInfoList historyInfo = adapterManager.getOZRepositoryItemHistory().getHistoryItemList(userInfo, itemIDs[i]);
			        	int len = historyInfo.getSize()-1;
			        	for (int j=len ; 0 <= j; j--) {
			        		if (historyInfo.getHistoryInfo(j).getHistoryCheckInTime() <= hisDate) {
			        			if (j == len) {
			                        sourceFile = new OZFileWapper(adapter.getRootWebDAV(), adapter.getS3Manager(), basePath, itemIDs[i]);
				            	} else {
				            		sourceFile = ((OZHistoryInfoImpl)historyInfo.getHistoryInfo(j)).getItemPath();
				            	}
                    		break;
			        		}
			        	}

			        	if (sourceFile == null) {
                        	throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET, "File Not Found :" + itemIDs[i]);
                        }
                    }
                    else {
                        sourceFile = new OZFileWapper(adapter.getRootWebDAV(), adapter.getS3Manager(), basePath, itemIDs[i]);
                    }
                    // A missing file is reported as an error, so it is never taken for an
                    // unchanged item.
                    if (sourceFile.exists() == false) {
	            		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET, "File Not Found :" + sourceFile.getAbsolutePath());
	                }
                    // For example, a caller holding 1700 for a file still at 1700 gets a null
                    // stream and 0; if the file is now at 1800, it gets a stream and 1800.
                    if (lasttimes[i] == LocalFileHelper.getLastModifiedSeconds(sourceFile)) {
                        lasttimes[i] = 0;
                        items[i] = null;
                    } else {
                        items[i] = new java.io.BufferedInputStream(sourceFile.getInputStream(), bufferSize);
                        lasttimes[i] = LocalFileHelper.getLastModifiedSeconds(sourceFile);
                    }
                } catch (Exception e2) {
                    throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET, "File Not Found :" + sourceFile.getAbsolutePath());
                }
            	sourceFile = null;
            }
            catch (Exception e) {
                logError(e.getMessage(), e);
                errorCodes[i] = 10606004;
                StringBuffer sbuff = new StringBuffer();
                sbuff.append(e.toString()).append("//").append(CommonUtil.getStackTraceString(e));
                errors[i] = sbuff.toString();
                items[i] = null;
                // The timestamp is reset as well, so a failed entry never passes on the caller's
                // old value.
                lasttimes[i] = 0;
            }
        }
        return items;
    }

    /**
     * Sends the content only when the stored file is newer than the caller's copy. A file at 1800
     * with lastModifieds[i] of 1700 returns a stream, while equal or older times return null with
     * no error code. Nothing in this method records a checkout.
     */
    public java.io.InputStream[] checkOutItem(Object userInfo, String[] itemIDs, String[] host, long[] lastModifieds, String[] isCreateDummy, int[]
        errorCodes, String[] errors) throws OZRepositoryException {
        if (itemIDs == null) {
            throw new OZRepositoryException("ERROR : Item ID is null.");
        }
        if (OZLocalRepositoryAdapter.GUEST_ID.equals(userInfo.toString())) {
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CHECKOUT, "To checkout item user must have WRITE permission to item");
        }

        OZFileWapper sourceFile = null;
        java.io.BufferedInputStream[] items = new java.io.BufferedInputStream[itemIDs.length];
        for (int i = 0; i < itemIDs.length; i++) {
            try {
                if (itemIDs[i].indexOf("../") >= 0 || itemIDs[i].indexOf("..\\") >= 0) {
                    throw new OZRepositoryException("ERROR : Item file name is not exists :" + itemIDs[i]);
                }
                sourceFile = new OZFileWapper(adapter.getRootWebDAV(), adapter.getS3Manager(), basePath, itemIDs[i]);
                if (LocalFileHelper.getLastModifiedSeconds(sourceFile) > lastModifieds[i]) {
                    items[i] = new java.io.BufferedInputStream(sourceFile.getInputStream(), bufferSize);
                }
                else {
                    items[i] = null;
                }
            }
            catch (Exception e) {
                logger.error(e.getMessage(), e);
                errorCodes[i] = 10606012;
                StringBuffer sbuff = new StringBuffer();
                sbuff.append(e.toString()).append("//").append(CommonUtil.getStackTraceString(e));
                errors[i] = sbuff.toString();
                items[i] = null;
            }
        }
        return items;
    }

    /**
     * Overwrites each existing item with the stream at the same index and returns one success flag
     * per ID. All per-entry checks are inside the try, so a rejected ID fails only its own slot.
     */
    public boolean[] checkInItem(Object userInfo, String[] itemIDs, java.io.InputStream[] items, String host, boolean[] unlocks, int[]
        errorCodes, String[] errors) throws OZRepositoryException {
        if (itemIDs == null) {
            throw new OZRepositoryException("ERROR : Item IDs is null.");
        }
        if (OZLocalRepositoryAdapter.GUEST_ID.equals(userInfo.toString())) {
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_CHECKIN, "To checkin item user must have WRITE permission to item");
        }

        boolean[] itemResults = new boolean[itemIDs.length];
        OZFileWapper targetFile = null;
        java.io.BufferedOutputStream bos = null;

        for (int i = 0; i < itemIDs.length; i++) {
            try {
                targetFile = new OZFileWapper(adapter.getRootWebDAV(), adapter.getS3Manager(), basePath, itemIDs[i]);
                if (itemIDs[i].indexOf("../") >= 0 || itemIDs[i].indexOf("..\\") >= 0) {
                    throw new OZRepositoryException("ERROR : Item file name is not exists :" + itemIDs[i]);
                }
                if (backupManager.isProtectedFile(itemPathHelper.relativePath(targetFile))) {
                    throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_NOT_ACCEPTABLE, "'" + itemIDs[i] +"' is System protection file");
                }
                // Writing goes straight to the target's output stream with no temporary copy, so a
                // copy that fails part-way can leave the file partly written.
                bos = new java.io.BufferedOutputStream(targetFile.getOutputStream());
                byte[] buf = new byte[bufferSize];
                int buflen;
                while (items[i] != null && (buflen = items[i].read(buf)) >= 0) {
                    bos.write(buf, 0, buflen);
                }

                // Success is set before the stream is closed, and a close failure in the finally
                // block resets it to false.
                itemResults[i] = true;
            }
            catch (Exception e) {
                logger.error(e.getMessage(), e);
                errorCodes[i] = 10606011;
                StringBuffer sbuff = new StringBuffer();
                sbuff.append(e.toString()).append("//").append(CommonUtil.getStackTraceString(e));
                errors[i] = sbuff.toString();
                itemResults[i] = false;
            }
            finally {
                if (bos != null) {
                    try {
                        bos.close();
                    }
                    catch (java.io.IOException e1) {
                        logger.error(e1.getMessage(), e1);
                        errorCodes[i] = 10606011;
                        errors[i] = e1.toString() + "//" + CommonUtil.getStackTraceString(e1);
                        itemResults[i] = false;
                    }
                }
            }

            // Runs for every ID, whether or not its write succeeded.
            if (adapter.getRepositoryItemHistory() != null) {
                ((LocalItemHistory)adapter.getRepositoryItemHistory()).historyWriter.recordCheckIn(userInfo.toString(), itemIDs[i], host);
            }
        }
        return itemResults;
    }

    public java.io.InputStream[] undoCheckOutItem(Object userInfo, String[] itemIDs, boolean[] unlocks, int[] errorCodes, String[] errors) throws
        OZRepositoryException {
        throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "Not supported.");
    }

    /**
     * Reports true for every ID without looking at the files.
     */
    public boolean[] isCheckOutUser(Object userInfo, String[] itemIDs) throws
        OZRepositoryException {
        boolean isCheckOutUser[] = new boolean[itemIDs.length];
        Arrays.fill(isCheckOutUser, true);

        return isCheckOutUser;
    }

    /**
     * Neither createItem nor checkInItem accepts modified times in this adapter; both overloads
     * that take them always throw.
     */
    public String[] createItem(Object userInfo, String[] itemNames, String[] itemDescs, java.io.InputStream[] items, String host, long[] lastModifieds, int[] errorCodes, String[] errors) throws OZRepositoryException {
        throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "Not supported.");
    }

    public boolean[] checkInItem(Object userInfo, String[] itemIDs, java.io.InputStream[] items, String host, boolean[] unlocks, long[] lastModifieds, int[] errorCodes, String[] errors) throws OZRepositoryException {
    	throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "Not supported.");
    }

    public boolean modifyItemTime(Object userInfo, String itemID, long lastModified) throws
        OZRepositoryException {
        throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "Not supported.");
    }
    /**
     * Listing the items of a category is not offered through this class and always throws.
     */
    public IOZItemInfoList getItemInfoListInCategory(Object userInfo, String categoryID, boolean includeSumItemInfos) throws
        OZRepositoryException {
        throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "Not supported.");
    }

    public int getItemVersionByDatetime(Object userInfo, String itemID) throws OZRepositoryException {
        throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_NOT_SUPPORT, "Not supported.");
    }

    /**
     * The temp path is not used; the call goes to the plain createItem.
     */
    public String[] createItem(Object userInfo, String[] itemNames, String[] itemDescs, java.io.InputStream[] items, String host, int[] errorCodes, String[] errors, String tempPath) throws OZRepositoryException {
        return createItem(userInfo, itemNames, itemDescs, items, host, errorCodes, errors);
    }

    /**
     * The host is not used; the rename runs as in the four-argument form.
     */
    public String modifyItemName(Object userInfo, String itemID, String categoryID, String oldItemName, String host) throws OZRepositoryException {
        return modifyItemName(userInfo, itemID, categoryID, oldItemName);
    }

    /**
     * The temp path is not used; the deletes run as in the six-argument form.
     */
    public boolean[] deleteItem(Object userInfo, String[] itemIDs, boolean[] undeletables, String host, int[] errorCodes,
        String[] errors, String tempPath) throws OZRepositoryException {
        return deleteItem(userInfo, itemIDs, undeletables, host, errorCodes, errors);
    }
    /**
     * The temp path is not used; this overload goes to the seven-argument check-in.
     */
    public boolean[] checkInItem(Object userInfo, String[] itemIDs, java.io.InputStream[] items, String host, boolean[] unlocks, int[]
        errorCodes, String[] errors, String tempPath) throws OZRepositoryException {
        return checkInItem(userInfo, itemIDs, items, host, unlocks, errorCodes, errors);
    }

    /**
     * The judge causes and temp path are not used; the call goes to the seven-argument check-in.
     */
    public boolean[] checkInItem(Object userInfo, String[] itemIDs, java.io.InputStream[] items, String[] judgeCauses, String host, boolean[] unlocks, int[]
        errorCodes, String[] errors, String tempPath)  throws OZRepositoryException {
    	return checkInItem(userInfo, itemIDs, items, host, unlocks, errorCodes, errors);
   	}

    public String modifyItem(Object userInfo, String itemId, String oldItemName, String oldDesc, String newItemName, String newDesc)  throws OZRepositoryException {
    	return modifyItemName(userInfo, itemId, oldItemName, oldDesc);
    }

    /**
     * Sends errors to debugLogger at forced debug priority while OZThreadLocal holds a non-empty
     * value, and to the normal logger otherwise. The read methods use it in place of logger.error.
     */
    public void logError(String msg, Throwable e) {
	       if (!CommonUtil.isEmpty(OZThreadLocal.get()))
	       {
	           debugLogger.setPriority("FORCEDEBUG");
	           debugLogger.error(msg, e);
	       } else {
	    	   logger.error(msg, e);
    	   }
    }

	/**
	 * The server-side variant opens no files and returns true for each ID.
	 */
	public boolean[] checkOutItem(Object userInfo, String[] itemIDs, String[] host, long[] lastModifieds, String[] isCreateDummy, int[] errorCodes,
			String[] errors, boolean isServerSide) throws OZRepositoryException {
		boolean isCheckout[] = new boolean[itemIDs.length];
		for (int i = 0; i < isCheckout.length; i++)
			isCheckout[i] = true;

		return isCheckout;
	}
}
