/*
 * Loads the class named by the string reflectively as the shared StorageManager and connects it
 * with key, secret, region and bucket. m_instance and m_bucketName are the same static fields that
 * StorageManager.getInstance uses, so whichever getInstance runs first fixes the implementation
 * for later calls.
 */
package oz.scheduler.file;

public abstract class OZS3Manager extends StorageManager
{
    public static synchronized StorageManager getInstance(String _access_key_id, String _secret_key
    		                                      , String _region, String _bucket_name)
    {
        if (m_instance == null)
        {
            m_bucketName = _bucket_name;
	    try {
	        m_instance = (OZS3Manager) Class.forName("oz.scheduler.aws.S3Manager").newInstance();
	        ((OZS3Manager)m_instance).connect(_access_key_id, _secret_key, _region, _bucket_name);
	    }
            catch (Exception e) {
                cat.error(e.getMessage(), e);
		// Any load or connect failure is logged and the singleton is cleared, so the next call
		// tries again.
		m_instance = null;
            }
        }
        return m_instance;
    }
    @Override
    public void connect (String _projectId, String _bucketName) {}
    public abstract void connect (String _access_key_id, String _secret_key, String _region, String _bucket_name)
                                                                      throws Exception;
    @Override
    public void close()
    {
        m_instance = null;
    }
}
