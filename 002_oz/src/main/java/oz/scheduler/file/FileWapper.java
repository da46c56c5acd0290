/*
 * Wraps either a local java.io.File or a StorageFile obtained from a StorageManager, and the
 * constructor decides which. The remote flag records that choice, and every query or mutation
 * method checks it, delegating to the storage object when set and to the File otherwise.
 * Constructors that take a StorageManager fall back to a local File when the manager is null.
 * getFile holds a value only for local wrappers, and OZStream relies on isLocal and getFile to
 * choose between a byte copy and renameTo.
 */
package oz.scheduler.file;

import com.ralreto.util.OZStreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Class to encapsulate Storage file
 */
public class FileWapper
{
    /**
     * Assigned only by the local constructors; it stays null for remote wrappers.
     */
    private File file = null;
    private StorageFile storage = null;
    /**
     * True exactly when a constructor assigned storage; every delegating method branches on it.
     */
    private boolean remote = false;
    /**
     * Joins parent and name for remote paths, independent of the platform's File.separator.
     */
    static String separator = "/";

    /**
     * @param _file
     */
    public FileWapper(File _file)
    {
        file = _file;
    }

    /**
     * @param _storage
     */
    public FileWapper(StorageFile _storage)
    {
        remote = true;
        storage = _storage;
    }

    /**
     * @param _sm
     * @param _parent
     * @param _fname
     */
    public FileWapper(StorageManager _sm, File _parent, String _fname)
    {
        if (_sm != null) {
            remote = true;
            // The remote name is parent path, then "/", then the name: parent "/data/tasks" with
            // "a.xml" gives "/data/tasks/a.xml". The lookup passes false for the existence flag.
            storage = _sm.getStorageFile(_parent.getPath()+separator+_fname, false);
        } else {
            file = new File(_parent, _fname);
        }
    }

    /**
     * @param _sm
     * @param _parent
     * @param _fname
     */
    public FileWapper(StorageManager _sm, String _parent, String _fname)
    {
        if (_sm != null) {
            remote = true;
            // Dropping one trailing slash makes "/data/" and "/data" both give "/data/a.xml"
            // instead of "/data//a.xml".
            if (_parent.endsWith(separator))
               _parent = _parent.substring(0, _parent.length()-1);
            storage = _sm.getStorageFile(_parent+separator+_fname, false);
        } else {
            file = new File(_parent, _fname);
        }
    }

    /**
     * @param _sm
     * @param _fname
     * @param _exist
     */
    public FileWapper(StorageManager _sm, String _fname, boolean _exist)
    {
        if (_sm != null) {
            remote = true;
            // _exist goes to getStorageFile unchanged; the local branch ignores it.
            storage = _sm.getStorageFile(_fname, _exist);
        } else {
            file = new File(_fname);
        }
    }

    public boolean exists()
    {
        if (remote)
            return storage.exists();

        return file.exists();
    }

    public boolean delete()
    {
        if (remote)
            return storage.delete();

        return file.delete();
    }

    public String[] list()
    {
        if (remote)
            return storage.list();

        return file.list();
    }

    public FileWapper[] listFiles()
    {
        // A local directory that cannot be listed makes listFiles return null, and then an empty
        // array is returned.
        if (remote)
            return storage.listFiles();

        File[] _targets = file.listFiles();
        if (_targets == null)
            _targets = new File[0];
        FileWapper[] _files = new FileWapper[_targets.length];

        for (int i = 0; i < _targets.length; i++)
            _files[i] = new FileWapper(_targets[i]);

        return _files;
    }

    public String getParent()
    {
        if (remote)
            return storage.getParent();

        return file.getParent();
    }

    public FileWapper getParentFile()
    {
        if (remote)
            return storage.getParentFile();

        return new FileWapper(file.getParentFile());
    }

    public boolean renameTo(FileWapper _to)
    {
        // This checks the target's flag, not this wrapper's. A remote target receives this
        // wrapper's File through its storage renameTo, and a local target is renamed to with
        // _to.file.
        if (_to.remote)
            return _to.storage.renameTo(file);

        return file.renameTo(_to.file);
    }

    public String getName()
    {
        if (remote)
            return storage.getName();

        return file.getName();
    }

    public String getAbsolutePath()
    {
        if (remote)
            return storage.getAbsolutePath();

        return file.getAbsolutePath();
    }
    
    public boolean createNewFile() throws IOException
    {
        // Remote wrappers report true without calling the storage object; only local files are
        // created on disk.
        if (remote)
            return true;

        return file.createNewFile();
    }

    public boolean isLocal()
    {
        return !remote;
    }

    public File getFile()
    {
        return file;
    }

    public boolean isDirectory()
    {
        if (remote)
            return storage.isDirectory();

        return file.isDirectory();
    }

    public long length()
    {
        if (remote)
            return storage.length();

        return file.length();
    }

    public long lastModified()
    {
        if (remote)
            return storage.lastModified();

        return file.lastModified();
    }

    public String getPath()
    {
        if (remote)
            return storage.getPath();

        return file.getPath();
    }
    
    public boolean mkdirs()
    {
        if (remote)
            return storage.mkdirs();

        return file.mkdirs();
    }

    /**
     * get contents
     * 
     * @return byte[]
     *             IOException
     */
    public byte[] getContent() throws IOException
    {
        if (remote)
        	return storage.getContent();

        FileInputStream  _fin = null;
        byte[] _bdata = null;
        try
        {
            // getFile is the local File here, because remote wrappers already returned above.
            _fin  = new FileInputStream(getFile());
            _bdata = OZStreamUtil.getBytes(_fin);
        } catch (FileNotFoundException e)
        {
            // A missing file gives null instead of an exception, while other IOExceptions from
            // reading still propagate.
            _bdata = null;
        } finally
        {
            if (_fin != null)
            {
                try
                {
                    // Close failures are swallowed, so they cannot replace the read result or the
                    // exception in flight.
                    _fin.close();
                } catch (IOException e)
                {}
                _fin = null;
            }
        }
        return _bdata;
    }

}
