/*
 * Lists, reads, creates and deletes published files and directories. Each call goes either to a
 * local repository store under the configured repository root or to a storage wrapper, depending
 * on whether PropertiesManager reports a storage manager. That choice is made again on every call,
 * so a configuration change applies from the next call on. Each method logs success at info level.
 * On failure it turns an IOException into a SchedulerException with its own numeric code, whose
 * message is a context string naming the directory or file followed by the original message.
 */
package oz.scheduler.cp;

import com.ralreto.log4oz.OZLog;

import java.io.FileNotFoundException;
import java.io.IOException;

import oz.framework.log.OZLogManager;
import oz.scheduler.FileInfo;
import oz.scheduler.LocalFileManager;
import oz.scheduler.FileWapperManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.main.PropertiesManager;
import oz.version.OZSCHEDULERVER;

public class PublishedFilesAPI {
    private static OZLog log = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".PublishedFilesAPI");
    /**
     * Each instance creates its own pair of stores. The local store is given the repository root
     * on every call, while the wrapper store gets the path alone.
     */
    private LocalFileManager repositoryStore = new LocalFileManager();
    private FileWapperManager storageStore = new FileWapperManager();

    public FileInfo[] getFileList(ServerInfo serverInfo, String dir) throws SchedulerException {

        try {

            FileInfo[] files = null;

            // A null storage manager selects the local repository; any non-null manager sends the
            // call to the wrapper store instead.
            if (PropertiesManager.getStorageManager() == null) {
                files = this.repositoryStore.listFiles(PropertiesManager.getRepositoryRootDir(), dir);
            } else {
                files = this.storageStore.listFiles(dir);
            }
            log.info("[Directory : " + dir + "] Published file list is returned.");
            return files;
        } catch (IOException ex) {
            String message = "[Directory : " + dir + "] Can't get a published file list. ";
            log.error(message, ex);
            // Listing and file operations use codes of the form 2042000x, while directory create
            // and remove use 2042100x.
            throw new SchedulerException(20420001, message + ex.getMessage());
        }
    }

    public void removeDirectory(ServerInfo serverInfo, String dir, boolean force)
            throws SchedulerException {

        try {
            if (PropertiesManager.getStorageManager() == null) {
                this.repositoryStore.deleteDirectory(PropertiesManager.getRepositoryRootDir(), dir, force);
            } else {
                this.storageStore.deleteDirectory(dir, force);
            }
            log.info("[Directory : " + dir + "] Directory is removed.");
        } catch (IOException ex) {
            String message = "[Directory : " + dir + ", force : " + force + "] Can't remove a directory. ";
            log.error(message, ex);
            throw new SchedulerException(20421002, message + ex.getMessage());
        }
    }

    public void createDirectory(ServerInfo serverInfo, String dir)
            throws SchedulerException {

        try {
            if (PropertiesManager.getStorageManager() == null) {
                this.repositoryStore.createDirectory(PropertiesManager.getRepositoryRootDir(), dir);
            } else {
                this.storageStore.createDirectory(dir);
            }
            log.info("[Directory : " + dir + "] Directory is created.");
        } catch (IOException ex) {
            String message = "[Directory : " + dir + "] Can't create a directory. ";
            log.error(message, ex);
            throw new SchedulerException(20421001, message + ex.getMessage());
        }
    }

    public byte[] getFile(ServerInfo serverInfo, String fileName)
            throws SchedulerException {

        try {
            byte[] contents = null;

            if (PropertiesManager.getStorageManager() == null) {
                contents = this.repositoryStore.readFile(PropertiesManager.getRepositoryRootDir(), fileName);
            } else {
                contents = this.storageStore.readFile(fileName);
            }
            log.info("[File : " + fileName + "] Published file is returned.");
            return contents;
        } catch (FileNotFoundException ex) {
            String message = "[File : " + fileName + "] Can't get a published file. The file is not found. ";
            log.error(message, ex);
            throw new SchedulerException(20420004, message + ex.getMessage());
        } catch (IOException ex) {
            String message = "[File : " + fileName + "] Can't get a published file. ";
            log.error(message, ex);
            throw new SchedulerException(20420002, message + ex.getMessage());
        }
    }

    public void removeFiles(ServerInfo serverInfo, String dir, String[] fileNames)
            throws SchedulerException {

        try {

            if (PropertiesManager.getStorageManager() == null) {
                this.repositoryStore.deleteFiles(PropertiesManager.getRepositoryRootDir(), dir, fileNames);
            } else {
                this.storageStore.deleteFiles(dir, fileNames);
            }
            // fileNames is read for its length both here and in the failure message, so callers
            // must pass a non-null array; an empty array logs File[0].
            log.info("[Directory : " + dir + ", File[" + fileNames.length + "]] Published files are removed.");
        } catch (IOException ex) {
            String message = "[Directory : " + dir + ", File[" + fileNames.length + "]] Can't remove a published file. ";
            log.error(message, ex);
            throw new SchedulerException(20420003, message + ex.getMessage());
        }
    }
}
