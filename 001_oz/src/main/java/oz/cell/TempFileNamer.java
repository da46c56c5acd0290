/*
 * Generates temp file names in a directory, falling back to the shared cache directory when the
 * given one is missing, and can create the named file empty. Names combine a timestamp, the hash
 * codes of the runtime and of the current thread, and a static counter.
 */
package oz.cell;

import common.io.StreamException;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileOutputStream;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import oz.cache.shared.SharedFileCache;

public class TempFileNamer
{
	private int maxFileSize = 1024*1024*1024; 
	private String directory = SharedFileCache.cacheDirectory(); 
	private String previousFile = null;
	private String currentFile = null;
	private static int sequence = -1; 

	private void validateDirectory()
	{
		// A reference check: when the directory is the cache directory string itself, no existence
		// test is made.
		if(directory == SharedFileCache.cacheDirectory())
			return;
		
		try
		{
			VirtualFile directory_file = new VirtualFile(directory);
			if(directory_file.exists())
				return;
			else
				directory = SharedFileCache.cacheDirectory();
		}
	    catch(Exception ignored)
	    {
	        directory = SharedFileCache.cacheDirectory();
	        return;
	    }
	}
	
	private synchronized void nextSequence()
	{
		sequence++;
	}
	
	public String nextFileName(String p_directory)
	{
		if(p_directory!=null)
			directory = new String(p_directory);
		validateDirectory();
		
		String file_name = new String(directory);
		String pattern = new String("yyyy.MM.dd.HH.mm.ss.SSS'.#"); 
		nextSequence(); 
		// The quote opened before .# closes after .sdm, so the hashes and the counter are literal
		// text. The name is the timestamp followed by .#runtime_#thread_#counter.sdm.
		pattern = pattern.concat(Runtime.getRuntime().hashCode() + "_#" + Thread.currentThread().hashCode() + "_#" + sequence).concat(".sdm'"); 
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		Date now=new Date();
		if(currentFile!=null) previousFile = new String(currentFile);
		// The directory is joined without a separator, so it must already end with one.
		currentFile = file_name.concat(formatter.format(now));
		return currentFile;
	}

	public String getCurrentFile()
	{
		return currentFile;
	}
	
	public void createFile()
	{
		currentFile = nextFileName(directory);
		File f = new VirtualFile(currentFile);
		try
		{
    		if (!f.canWrite())
    		{
    			new VirtualFileOutputStream(currentFile).close();
    		}
		} catch (Throwable e)
		{
			throw new StreamException("[File]: create file fail for writing : " + e.toString());
		}
	}
}
