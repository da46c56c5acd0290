package oz.framework.webdav;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Process-wide access point to WebDAV storage, as OZS3Manager is to S3; the concrete class
 * (oz.webdav.WebDAVManager) is loaded by name at run time. getInstance serves the repository
 * root, getHistoryInstance the history backup path.
 */
abstract public class OZWebDAVManager
{
  protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZWebDAVManager");
  protected static OZWebDAVManager m_instance = null;
  protected static OZWebDAVManager m_instance2 = null;

  public static synchronized OZWebDAVManager getInstance(String url, String userId, String password) throws Exception
  {
    if (m_instance == null)
      m_instance = create(url, userId, password);
    return m_instance;
  }

  public static synchronized OZWebDAVManager getHistoryInstance(String url, String userId, String password) throws Exception
  {
    if (m_instance2 == null)
      m_instance2 = create(url, userId, password);
    return m_instance2;
  }

  private static OZWebDAVManager create(String url, String userId, String password) throws Exception
  {
    OZWebDAVManager manager = (OZWebDAVManager) Class.forName("oz.webdav.WebDAVManager").newInstance();
    manager.connect(url, userId, password);
    return manager;
  }

  abstract public void connect(String url, String userId, String password) throws IOException;
  abstract public OZWebDAVFile getWebDAVFile(String path);

  /** Clears the shared reference of this instance, so the next getInstance builds a new one. */
  public synchronized void close()
  {
    if (m_instance == this) m_instance = null;
    if (m_instance2 == this) m_instance2 = null;
  }
}
