/*
 * Static helpers that copy between FileWapper or File pairs and report failures through error.
 * When the destination is local, bytes are streamed through 4096-byte buffers; otherwise the
 * source's renameTo is called with the remote destination. copyEx lets exceptions escape, while
 * both copy methods log the failure and return false.
 */
package oz.scheduler.file;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import oz.OZThreadLocal;
import oz.framework.log.OZLogManager;
import oz.util.StringUtil;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.StreamCloser;

public class OZStream
{
    private OZStream() {}

    protected static final OZLog cat = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZStream");
    protected static OZLog forceDebug = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION +
	                                        OZThreadLocal.FORCEDEBUG + "OZStream");

    public static void error(String _msg)
    {
	// A non-empty thread-local value sends the message to the force-debug logger at FORCEDEBUG
	// priority; otherwise it goes to the regular logger.
	String _force = OZThreadLocal.get();
	if(!StringUtil.isEmpty(_force)) {
            forceDebug.setPriority("FORCEDEBUG");
            forceDebug.error(_msg);
	} else
            cat.error(_msg);
    }

    public static boolean copyEx(FileWapper _src, FileWapper _dst)
                 throws Exception
    {
	if (_dst.isLocal()) {
	    BufferedInputStream _bis = null;
	    BufferedOutputStream _bos = null;
	    try {
		// The source is read through getFile, which holds a File only for local wrappers.
		_bis = new BufferedInputStream(new FileInputStream(_src.getFile()));
		_bos = new BufferedOutputStream(new FileOutputStream(_dst.getFile()));
		byte buff[] = new byte[4096];

		int size = 0;
		while((size = _bis.read(buff, 0, buff.length))!=-1){
			_bos.write(buff, 0, size);
			// Flushing after each chunk pushes every 4096-byte block to the output before the next
			// read.
			_bos.flush();
		}
		// These explicit closes let close errors escape as exceptions; the finally block closes
		// again through StreamCloser on the failure path.
		_bos.close();
		_bis.close();

		return true;

	    } finally {
		StreamCloser.close(_bis);
		StreamCloser.close(_bos);
	    }
	} else {
	    // No bytes are copied for a remote destination; renameTo branches on the destination's
	    // flag.
	    return _src.renameTo(_dst);
	}
    }

    /**
     *  copy file
     *  @param source file
     *  @param target file
     *  @return boolean 
     */
    public static boolean copy(FileWapper _src, FileWapper _dst)
    {
	try {
	    if (_dst.isLocal()) {
		// The File overload logs and returns false for its own errors, so only the remote branch
		// can throw into the catch below.
		return copy(_src.getFile(), _dst.getFile());
	    } else
		return _src.renameTo(_dst);
	} catch (Exception e) {
            // Errors escaping the remote renameTo are logged with the destination name and turned
            // into false.
            error("Fail to replace ["
                                            + _dst.getName()
                                            + "] file to Scheduler Repository. "
                                            + e.getMessage());
	    return false;
	}
    }

    /**
     *  copy file
     *  @param source file
     *  @param target file
     *  @return boolean 
     */
    public static boolean copy(File _src, File _dst)
    {
	BufferedInputStream _bis = null;
	BufferedOutputStream _bos = null;
	try {
	    _bis = new BufferedInputStream(new FileInputStream(_src));
	    _bos = new BufferedOutputStream(new FileOutputStream(_dst));
	    byte buff[] = new byte[4096];

	    int size = 0;
	    while((size = _bis.read(buff, 0, buff.length))!=-1){
		    _bos.write(buff, 0, size);
		    _bos.flush();
	    }
	    _bos.close();
	    _bis.close();

            return true;
        } catch (Exception _ex) {
            error("Fail to replace ["
                                            + _dst.getName()
                                            + "] file to Scheduler Repository. "
                                            + _ex.getMessage());
            return false;
          } finally {
	    StreamCloser.close(_bis);
	    StreamCloser.close(_bos);
	  }
    }
}
