package oz.scheduler.file;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.IOException;

import oz.framework.log.OZLogManager;
import oz.version.OZSCHEDULERVER;

/**
 * Class for handling Storage file.
 * 
 *
 */
public abstract class StorageFile
{
    /**
     * Remote file abstraction mirroring the java.io.File operations used by FileWapper.
     */
    public static final OZLog cat = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".StorageFile");

    public abstract FileWapper getFile();

    public abstract boolean exists();

    public abstract boolean delete();

    /**
     * Returns names of the child files.
     * 
     * @return String[]
     */
    public abstract String[] list();

    /**
     * Returns list of File object.
     * 
     * @return FileWapper[]
     */
    public abstract FileWapper[] listFiles();

    public abstract String getParent();

    /**
     * Returns parent file object.
     * 
     * @return FileWapper
     */
    public abstract FileWapper getParentFile();

    /**
     *
     * @param _dest
     * @return boolean
     */
    public abstract boolean renameTo(File _dest);

    /**
     * Returns file name.
     * 
     * @return String
     */
    public abstract String getName();

    /**
     * Returns absolute path.
     * 
     * @return String
     */
    public abstract String getAbsolutePath();

    public abstract boolean createNewFile();

    public abstract boolean isDirectory();

    /**
     * Returns file length.
     * 
     * @return long
     */
    public abstract long length();

    /**
     * Returns file last modified time.
     * 
     * @return long
     */
    public abstract long lastModified();

    public abstract String getPath();

    public abstract boolean mkdirs();

    /**
     * get contents
     * 
     * @return byte[]
     *             IOException
     */
    public abstract byte[] getContent() throws IOException;
}
