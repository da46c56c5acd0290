package oz.framework.s3;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Process-wide access point to S3 storage; the concrete class is loaded by name at run time.
 */
abstract public class OZS3Manager
{
  protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZS3Manager");
  protected static OZS3Manager m_instance = null;
  
  /**
   * Only the first call creates and connects the instance; later calls return that same instance
   * and ignore the arguments passed to them.
   */
  public static synchronized OZS3Manager getInstance(String url, String userKey, String userSecret, String bucketName) throws Exception
  {
    if(m_instance == null)
    {
      // 만약 OZS3Manager 가 변경되어야 한다면 클래스명을 변경해야 합니다. 변경된 클래스의 생성자는 변경되어도 무방합니다.
      OZS3Manager instance = (OZS3Manager)Class.forName("oz.s3.S3Manager").newInstance(); 
      // If connect throws, m_instance stays null, so the next call creates and connects again.
      instance.connect(url, userKey, userSecret, bucketName);     
      m_instance = instance;
    }
    return m_instance;
  }
  
  abstract public void connect(String url, String userKey, String userSecret, String bucketName) throws IOException;
  abstract public OZS3File getS3File(String path);
  /**
   * Only clears the shared reference, so the next getInstance call builds and connects a new
   * instance; the old one is not disconnected here.
   */
  public void close()
  {
    m_instance = null;
  }
  
  
}
