/*
 * Abstract base for storage backends, holding one process-wide instance in the static m_instance.
 * getInstance creates and connects it on the first call; later calls return that same instance
 * whatever arguments they pass, until close clears it. getStorageFile maps a path to the
 * StorageFile that FileWapper delegates to.
 */
package oz.scheduler.file;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Class for handling storage manager.
 * 
 *
 */
public abstract class StorageManager
{
    public static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".StorageManager");

    protected static StorageManager m_instance = null;
    protected static String m_bucketName = null;

    public static synchronized StorageManager getInstance(String _projectId, String _bucket_name)
    {
        if (m_instance == null)
        {
            m_bucketName = _bucket_name;
	    try {
	        m_instance = (StorageManager) Class.forName("oz.google.cloud.GCSManager").newInstance();
	        m_instance.connect(_projectId, _bucket_name);
	    }
            catch (Exception e) {
		// Failures are dropped without logging and leave the instance null, so the caller gets
		// null and the next call tries again.
		m_instance = null;
	    }
        }
        return m_instance;
    }

    public abstract void connect (String _projectId, String _bucketName);

    public abstract StorageFile getStorageFile(String _name, boolean _exist);

    public void close()
    {
        m_instance = null;
    }
}
