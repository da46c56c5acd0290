package oz.framework.webdav;

import com.ralreto.log4oz.OZLog;

import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZFileWapper;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * File abstraction over WebDAV storage that mirrors the java.io.File operations the repository uses.
 */
public abstract class OZWebDAVFile
{
  public static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZWebDAVFile");

  public  abstract OZWebDAVFile getFile();
  public  abstract boolean exists();
  public  abstract boolean delete();
  public  abstract boolean mkdirs();
  public  abstract OZWebDAVFile getParentFile();
  public  abstract String getAbsolutePath();
  public  abstract String getCanonicalPath();
  public  abstract String getPath();
  public  abstract String getParent();
  public  abstract String getName();
  public  abstract String[] list();
  public  abstract long lastModified();
  public  abstract long length();

  public  abstract boolean isFile();
  public  abstract boolean isDirectory();
  public  abstract OZFileWapper[] listFiles();
  /**
   * Only files accepted by the filter are returned; baseDir is the directory the returned names
   * are taken relative to.
   */
  public  abstract OZFileWapper[] listFiles(FilenameFilter filter, String baseDir);
  public  abstract boolean  renameToFile(OZWebDAVFile file);
  public  abstract boolean  renameToDir(OZWebDAVFile dir);

  public  abstract InputStream getInputStream();
  public  abstract OutputStream getOutputStream();

}
