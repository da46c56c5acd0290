/*
 * Lists, creates, reads, writes and deletes files on the local file system below a root directory
 * given by the caller, using java.io.File. Before touching the disk, each instance method checks
 * through validateDirectory that the target's canonical path stays inside the canonical root, so
 * ".." segments and symbolic links leading out of the root are refused. The static methods handle
 * ".ozs" files under the scheduler home path from PropertiesManager. They find those files
 * recursively, report their paths relative to home and create missing parent directories.
 */
package oz.scheduler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import oz.scheduler.main.PropertiesManager;
import oz.util.path.PathNormalizer;
import oz.webconsole.util.StreamCloser;

public class LocalFileManager
{
    public LocalFileManager()
    {
    }

    public FileInfo[] listFiles(String rootPath, String directory) throws IOException
    {
        // Validated before listing so that "../other" or a link out of the root throws instead of
        // exposing a foreign directory.
        validatePath(rootPath, directory);

        File dest = new File(rootPath, directory);
        String path = dest.getPath();

        String[] fileNames = dest.list();
        if ( fileNames == null )
        {
            // When the root itself cannot be listed and the directory is blank, an empty array is
            // returned; any other unlistable path throws with the resolved path in its message.
            if ( directory.compareTo("") == 0 ) return new FileInfo[0];

            throw new IOException("[Path : " + path + "] This pathname does not denote a directory, or an I/O error occurs.");
        }

        File[] files =   new File[ fileNames.length ];
        FileInfo[] fileInfo = new FileInfo[ fileNames.length ];

        //
        // Enumerate the names of directory
        //
        int cnt = 0;
        // Same ordering as the wrapper-based listing: directories first, then files, with every
        // slot of the result filled.
        for ( int f = 0; f < fileNames.length; f++ )
        {
            files[f] = new File(path, fileNames[f]);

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
     * @param rootPath
     * @param directory
     * @param isRecursive
     * @throws IOException
     */
    public void deleteDirectory( String rootPath, String directory, boolean isRecursive ) throws IOException
    {
        // isMkdir is true so the root itself can never be removed; a directory of "" or "."
        // resolves to the root and is rejected.
        validateDirectory(rootPath, directory, true);

        File dest = new File(rootPath, directory);

        if ( !dest.isDirectory() ) throw new IOException( "Specified directory is not a 'Directory'." );

        if ( !isRecursive )
        {
            if ( !dest.exists() ) throw new IOException( "Directory doesn't exist" );

            if ( !dest.delete() ) throw new IOException( "Removing directory is failed." );
        }
        else
        {
            // The tree is emptied first because File.delete fails on a non-empty directory.
            deleteContents( dest );

            if ( !dest.delete() ) throw new IOException( "Removing directory is failed." );
        }
    }

    /**
     *  Deletes all the contents of the specified directory
     * @param dir dir
     * @throws IOException
     */
    private final void deleteContents( File dir ) throws IOException
    {
        String path = dir.getPath();

        String[] names = dir.list();
        if ( names == null )
        {
            throw new IOException("[Sub-Directory : " + path + "] This pathname does not denote a directory, or an I/O error occurs.");
        }

        for ( int f = 0; f < names.length; f++ )
        {
            File file = new File(path, names[f]);

            boolean isDir = file.isDirectory();

            // Recursion happens only when the entry's canonical path equals the canonical
            // directory plus its name. This excludes entries that are symbolic links resolving
            // elsewhere: such an entry is only passed to delete, so its target's contents are
            // never walked.
            if ( isDir && file.getCanonicalFile().equals( new File( dir.getCanonicalFile(), names[f] ) ) ) deleteContents( file );

            // The first entry that cannot be deleted aborts the walk, and entries already removed
            // stay removed.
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
     * @param rootPath rootPath
     * @param newPath newPath
     * @throws IOException
     */
    public void createDirectory(String rootPath, String newPath) throws IOException
    {
        validateDirectory(rootPath, newPath, true);

        // Root and new path are joined with "/" and passed through PathNormalizer before the File
        // is built.
        String path = PathNormalizer.normalize(rootPath + "/" + newPath);

        File dest = new File(path);

        // An existing file or directory at the path is reported as already existing before mkdirs,
        // which also creates any missing intermediate directories.
        if ( dest.exists() ) throw new IOException( "Directory already exists." );

        if ( !dest.mkdirs() ) throw new IOException( "Creating directory is failed." );
    }

    /**
     * Read the file.
     *
     * @param rootPath rootPath
     * @param filePath filePath
     * @return
     * @throws FileNotFoundException
     * @throws IOException
     */
    public byte[] readFile(String rootPath, String filePath) throws FileNotFoundException, IOException
    {
        // Only the parent directory of filePath is validated. For "reports/a.ozs" the check runs
        // on "reports". A bare name such as "a.ozs" has no parent, so "" is checked, which
        // resolves to the root and passes.
        String dir = (new File(filePath)).getParent();
        if ( dir == null ) dir = "";

        validatePath(rootPath, dir);

        BufferedInputStream bis = null;
        try
        {
            File dest = new File(rootPath, filePath);
            bis = new BufferedInputStream(new FileInputStream(dest));

            // The buffer is sized from the file length at the time of the call, cast to int.
            byte[] data = new byte[(int)dest.length()];
            bis.read( data );
            bis.close();
            return data;
        }
        finally
        {
            StreamCloser.close(bis);
        }
    }
    
    /**
     * Uses the same parent-only validation as readFile; the returned File is not checked for
     * existence.
     */
    public File resolveFile(String rootPath, String filePath) throws FileNotFoundException, IOException
    {
        String dir = (new File(filePath)).getParent();
        if ( dir == null ) dir = "";

        validatePath(rootPath, dir);
        
        return new File(rootPath, filePath);
    }

    /**
     *  Delete files.
     *
     * @param rootPath
     * @param directory
     * @param fileNames
     * @throws IOException
     */
    public void deleteFiles(String rootPath, String directory, String[] fileNames) throws IOException
    {
        // The directory is validated once, then each name joined to it is validated separately. A
        // name such as "../x" that escapes the root throws when it is reached, after earlier names
        // have already been deleted.
        validatePath(rootPath, directory);

        File dest = new File(rootPath, directory);

        for ( int f = 0; f < fileNames.length; f++ )
        {
            validatePath(rootPath, new File(directory, fileNames[f]).getPath());

            File file = new File(dest, fileNames[f]);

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

    /**
     * @param rootPath rootPath
     * @param filePath filePath
     * @param data
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void writeFile( String rootPath, String filePath, byte[] data ) throws FileNotFoundException, IOException
    {
        String dir = (new File(filePath)).getParent();
        if ( dir == null ) dir = "";

        validatePath(rootPath, dir);

        BufferedOutputStream bos = null;
        try
        {
            File dest = new File(rootPath, filePath);
            // FileOutputStream is opened without append, so an existing file is replaced. The
            // parent directory must already exist.
            bos = new BufferedOutputStream( new FileOutputStream(dest) );
            bos.write(data);
        }
        finally
        {
            StreamCloser.close(bos);
        }
    }

    /**
     *
     * @param rootPath rootPath
     * @param directory directory
     * @throws IOException
     */
    private void validatePath(String rootPath, String directory) throws IOException
    {
        validateDirectory(rootPath, directory, false);
    }

    /**
     *  Checks that the directory lies under the root; if isMkdir is set it must also differ from the root.
     *
     * @param rootPath rootPath
     * @param directory directory
     * @throws IOException
     */
    private void validateDirectory(String rootPath, String directory, boolean isMkdir) throws IOException
    {
        // Both paths are made canonical, which resolves ".", ".." and symbolic links before they
        // are compared. For example, root "/data" with directory "../etc" becomes "/etc" and is
        // rejected.
        File rootDir = new File(rootPath);
        File dest = new File(rootPath, directory);

        String rootPathNormalized = rootDir.getCanonicalPath();
        String destPathNormalized = dest.getCanonicalPath();

        // The separator is appended so a sibling directory is not mistaken for a child. With root
        // "/data" the prefix is "/data/", so "/data2/x" fails startsWith while "/data/x" passes.
        String rootPrefix = rootPathNormalized.endsWith(File.separator) ? rootPathNormalized : rootPathNormalized + File.separator;

        if ( !destPathNormalized.equals(rootPathNormalized) && !destPathNormalized.startsWith(rootPrefix) )
        {
            String msg = "[Root : " + rootPath + ", Directory : " + directory + "] Directory is invalid. Directory has to be a sub directory of the root directory.";
            throw new IOException(msg);
        }

        if ( isMkdir )
        {
            // With isMkdir set, a target that resolves to the root itself is also refused.
            if ( rootPathNormalized.equals(destPathNormalized) )
            {
                throw new IOException("Directory : " + directory + "] Directory is not specified.");
            }
        }
    }
    
    // Manage ozs files
    
    /**
     * Return 'Home' relative paths of the ozs file.
     * @param homePath
     * @return
     */
    public static String[] listOzsFiles( String homePath )
    {
        // A null or empty home path yields an empty array without touching the disk.
        if ( homePath == null ) return new String[0];
        else if ( homePath.length() == 0 ) return new String[0];
        
        String path = resolveHomePath( homePath );
        
        File startPoint = new File(path);
        if ( !startPoint.exists() ) return new String[0];
        
        List fileList = new ArrayList();
        
        collectOzsFiles( fileList, startPoint );
        
        //
        //  Return 'Home' relative path
        //
        String[] files = (String[])fileList.toArray(new String[0]);
        
        // Each absolute path loses as many leading characters as the normalized home path has.
        // With home "C:/OZScheduler", "C:/OZScheduler/folder1/a.ozs" becomes "/folder1/a.ozs".
        String ozsHome = PathNormalizer.normalize( PropertiesManager.getOZSchedulerHomePath() );
        for ( int f = 0; f < files.length; f++ )
        {
            files[f] = files[f].substring( ozsHome.length() );
        }
        
        return files;
    }
    
    /**
     * Adds the absolute paths of all ozs files under startPoint to fileList.
     * @param fileList
     * @param startPoint
     */
    private static void collectOzsFiles( List fileList, File startPoint )
    {
        // A start point whose name ends in ".ozs" is added and not walked further, even if it is a
        // directory.
        if ( startPoint.getName().endsWith(".ozs") )
        {
            fileList.add( startPoint.getAbsolutePath());
            return;
        }
        
        // listFiles returns null for a non-directory or on an I/O error, so a plain file without
        // the ".ozs" suffix simply ends this branch.
        File[] files = startPoint.listFiles();
        if ( files == null || files.length == 0 ) return; 
        
        for ( int f = 0; f < files.length; f++ )
        {
            if ( files[f].isDirectory() )
            {
                collectOzsFiles( fileList, files[f] );
            }
            else
            {
                if ( files[f].getName().endsWith(".ozs") )
                {
                    fileList.add( files[f].getAbsolutePath() );
                    continue;
                }
            }
        }
    }
    
    /**
     * 
     * @param fullPath
     */
    public static void createParentDirectories( String fullPath )
    {
        File file = null;
        
        //
        //  Remove file name, if fullPath contains file name
        //
        if ( fullPath.endsWith(".ozs") )
        {
            // Only paths ending in ".ozs" lose their last "/" segment; any other path is treated
            // as consisting only of directories.
            int slashIndex = fullPath.lastIndexOf("/");
            if ( slashIndex != -1 ) fullPath = fullPath.substring( 0, slashIndex );
        }
        
        String parentPath = fullPath.startsWith("/") ? "/" : "";
        // The path is rebuilt one level at a time, making each missing level with mkdir; mkdir
        // failures are ignored. A leading "/" is kept by starting the rebuilt path with it.
        StringTokenizer st = new StringTokenizer(fullPath, "/");
        while ( st.hasMoreElements() )
        {
            // Each token adds one level. For "/a/b/c.ozs" the file name is dropped first, then
            // "/a/" and "/a/b/" are checked and created in turn.
            parentPath += st.nextElement() + "/";
            
            file = new File(parentPath);
            if ( !file.exists() ) file.mkdir();
        }
    }
    
    /**
     * 
     * @param homePath
     * 		e.g. "folder1/"
     * @return
     * 		e.g. "C:/OZScheduler/folder1"
     */
    public static String resolveHomePath( String homePath )
    {
        String slash = "";
        // A "/" is inserted between the home path and homePath unless homePath already starts with
        // one.
        if ( !homePath.startsWith("/") ) slash = "/";
        
        String path = PropertiesManager.getOZSchedulerHomePath() + slash;
        
        return PathNormalizer.normalize( (path + homePath) );
    }
    
}
