/*
 * Lists, deletes, creates and reads directories and files by wrapping each path in a FileWapper
 * bound to the storage manager that PropertiesManager supplies, and copies one stored file out to
 * a local temp file. Each public method builds fresh wrappers on every call, so the class keeps no
 * state besides its logger. Failures surface as IOException with a message naming the path.
 * Operations with several steps stop at the first failing step and do not undo the steps that
 * already succeeded.
 */
package oz.scheduler;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import oz.framework.log.OZLogManager;
import oz.scheduler.file.FileWapper;
import oz.scheduler.file.StorageManager;
import oz.scheduler.main.PropertiesManager;
import oz.version.OZSCHEDULERVER;

public class FileWapperManager
{
	private static OZLog logger = OZLogManager.getLogger( OZSCHEDULERVER.LOG_VERSION + ".FileWapperManager" );
	
    public FileWapperManager()
    {
    }

    /**
     * Returns one entry per listed name: all directories first, then all files, each group in
     * listing order. Every slot of the result is filled because the two passes together cover each
     * name exactly once.
     */
    public FileInfo[] listFiles(String directory) throws IOException
    {
    	FileWapper wapperTest = new FileWapper( PropertiesManager.getStorageManager(), directory.trim(), true );
    	
		String[] fileNames = wapperTest.list();
		
        if ( fileNames == null )
        {
            // A blank directory that cannot be listed yields an empty array instead of an error;
            // any other unlistable path throws.
            if ( directory.compareTo("") == 0 ) return new FileInfo[0];

            throw new IOException("[Path : " + directory + "] This pathname does not denote a directory, or an I/O error occurs.");
        }

        FileWapper[] files =   new FileWapper[ fileNames.length ];
        FileInfo[] fileInfo = new FileInfo[ fileNames.length ];

        //
        // Enumerate the names of directory
        //
        int cnt = 0;
        for ( int f = 0; f < fileNames.length; f++ )
        {
        	// The wrappers are kept in an array so the second pass reuses them instead of
        	// rebuilding each one.
        	files[f] = new FileWapper(PropertiesManager.getStorageManager(), directory, fileNames[f]);

            if ( files[f].isDirectory() )
            {
                fileInfo[cnt] = new FileInfo();
                fileInfo[cnt].isDirectory = true;
                fileInfo[cnt].name = fileNames[f];
                fileInfo[cnt].size = files[f].length();
                fileInfo[cnt++].setLastModified( files[f].lastModified() );
            }
        }

        //
        // Enumerate the names of files
        //
        for ( int f = 0; f < fileNames.length; f++ )
        {
            if ( !files[f].isDirectory() )
            {
                fileInfo[cnt] = new FileInfo();
                fileInfo[cnt].isDirectory = false;
                fileInfo[cnt].name = fileNames[f];
                fileInfo[cnt].size = files[f].length();
                fileInfo[cnt++].lastModified = files[f].lastModified();
            }
        }

        return fileInfo;
    }

    /**
     *  Delete directory.
     *
     * @param directory
     * @param isRecursive
     * @throws IOException
     */
    public void deleteDirectory( String directory, boolean isRecursive ) throws IOException
    {
    	FileWapper dest = new FileWapper( PropertiesManager.getStorageManager(), directory.trim(), true );

        if ( !dest.isDirectory() ) throw new IOException( "Specified directory is not a 'Directory'." );

        if ( !isRecursive )
        {
            if ( !dest.exists() ) throw new IOException( "Directory doesn't exist" );

            if ( !dest.delete() ) throw new IOException( "Removing directory is failed." );
        }
        else
        {
            // Contents are removed depth first so the directory is already empty when its own
            // delete runs.
            deleteContents( dest );

            if ( !dest.delete() ) throw new IOException( "Removing directory is failed." );
        }
    }

    /**
     *  Deletes all the contents of the specified directory
     * @param dir dir
     * @throws IOException
     */
    private final void deleteContents( FileWapper dir ) throws IOException
    {
        // Recurses into each subdirectory before deleting it, so the tree is emptied bottom-up.
        // The first entry that fails to delete stops the walk, and the remaining entries are left
        // in place.
        String path = dir.getPath();

        String[] names = dir.list();
        if ( names == null )
        {
            throw new IOException("[Sub-Directory : " + path + "] This pathname does not denote a directory, or an I/O error occurs.");
        }

        for ( int f = 0; f < names.length; f++ )
        {
        	FileWapper file = new FileWapper( PropertiesManager.getStorageManager(), path, names[f] );

            boolean isDir = file.isDirectory();

            if ( isDir ) deleteContents( file );

            if ( !file.delete() )
            {
                String msg = null;
                if ( isDir ) msg = "[Sub-Directory : " + path + "] Removing sub-directory is failed.";
                else msg = "[File : " + file.getPath() + "] Removing file is failed.";

                throw new IOException(msg);
            }
        }
    }

    /**
     *  Create directory.
     *
     * @param newPath newPath
     * @throws IOException
     */
    public void createDirectory( String newPath ) throws IOException
    {
    	FileWapper dest = new FileWapper( PropertiesManager.getStorageManager(), newPath.trim(), true );

        // An existing path is refused before mkdirs is attempted, so asking for the same directory
        // twice reports an error the second time.
        if ( dest.exists() ) throw new IOException( "Directory already exists." );

        if ( !dest.mkdirs() ) throw new IOException( "Creating directory is failed." );
    }

    /**
     * Read the file.
     *
     * @param filePath filePath
     * @return
     * @throws FileNotFoundException
     * @throws IOException
     */
    public byte[] readFile( String filePath ) throws FileNotFoundException, IOException
    {
    	FileWapper dest = new FileWapper( PropertiesManager.getStorageManager(), filePath.trim(), false );
        return dest.getContent();
    }
    
	public int randomDigits( int digits )
	{
		SecureRandom random = new SecureRandom();
		// The result lies in 0 to 10^digits - 1 and is not zero padded; with digits 6 it is 0 to
		// 999999, so a draw of 42 appears as "42".
		return random.nextInt( (int)Math.pow(10, digits) );
	}

	public File exportToTempFile( StorageManager storageManager, String path, String filePath ) 
			throws FileNotFoundException, IOException
	{
		FileWapper block = new FileWapper( storageManager, path.trim(), filePath.trim() );
		
		String tempDirectory = System.getProperty("java.io.tmpdir");
		// Appending the separator lets the file name be concatenated straight onto the temp
		// directory.
		if ( !tempDirectory.endsWith(File.separator) ) tempDirectory = tempDirectory + File.separator; 
		
		// The name is the current time in milliseconds, an underscore, the random number and the
		// ".ozstorage" suffix. This keeps two exports made in the same millisecond apart unless
		// their random draws also match.
		String attachedFileName = System.currentTimeMillis() +"_"+ randomDigits(6)+".ozstorage";
		
		File  attachedFile = null;
		FileOutputStream outputStream = null;

		try
		{
			// attachedFile is assigned before the stream opens, so if opening or writing fails the
			// catch block still knows which file to delete.
			outputStream = new FileOutputStream( (attachedFile = new File(tempDirectory+attachedFileName) ));
			outputStream.write( block.getContent() );
			outputStream.flush();
			outputStream.close();
		}
		catch( Exception e )
		{
			// A write failure is logged, the partial temp file is removed and the error is passed on.
			logger.warn(e.getMessage(), e);
			if ( outputStream != null )
			{
				try
				{
					outputStream.close();
				}
				catch( Exception ae ) {}
			}
			if ( attachedFile != null ) attachedFile.delete();
			throw new IOException( e.getMessage(), e );
		}
		finally
		{
			// This second close is harmless after the normal close, since closing an already
			// closed FileOutputStream has no effect.
			if ( outputStream != null )
			{
				try
				{
					outputStream.close();
				}
				catch( Exception ae ) {}
			}
		}

		return attachedFile;
	}

    /**
     *  Delete files.
     *
     * @param path
     * @param fileNames
     * @throws IOException
     */
    public void deleteFiles( String path, String[] fileNames ) throws IOException
    {
        // Names are trimmed and processed in array order. The first missing or undeletable file
        // throws; files before it stay deleted and files after it are untouched.
        for ( int f = 0; f < fileNames.length; f++ )
        {
            FileWapper file = new FileWapper( PropertiesManager.getStorageManager(), path.trim(), fileNames[f].trim() );

            if ( !file.exists() )
            {
                throw new IOException("[File Not Found : " + file.getAbsolutePath() + "] Removing file is failed.");
            }

            if ( !file.delete() )
            {
                throw new IOException("[File : " + file.getAbsolutePath() + "] Removing file is failed.");
            }
        }
    }

}
