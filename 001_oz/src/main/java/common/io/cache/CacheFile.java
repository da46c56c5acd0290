package common.io.cache;

import java.io.File;
import java.io.IOException;

import app.core.OZByteArray;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualRandomAccessFile;
import oz.viewer.app.AppConfig;

/**
 * One item of the local repository cache: a file under the cache folder named by the encoded
 * request. Its time stamp (seconds) is the file's modification time; an empty file has none (0).
 */
public class CacheFile {
    private VirtualRandomAccessFile file;
    private File path;

    /** Opens (creating if needed) the cache file for name in the given sub-folder; false if it cannot be opened. */
    public boolean open(String name, String folder) {
        close();
        String dir = AppConfig.getInstance().cacheDir;
        if (folder != null && folder.length() > 0) dir = dir + File.separator + folder;
        new VirtualFile(dir).mkdirs();
        path = new VirtualFile(dir + File.separator + name);
        try {
            file = new VirtualRandomAccessFile(path, "rw");
            return true;
        } catch (IOException e) {
            file = null;
            return false;
        }
    }

    public void close() {
        if (file != null) {
            try { file.close(); } catch (IOException ignore) { }
            file = null;
        }
    }

    public String getPath() {
        return path == null ? "" : path.getPath();
    }

    public int length() throws IOException {
        return (int) file.length();
    }

    public long getTime() {
        try {
            return file == null || file.length() == 0 ? 0L : path.lastModified() / 1000L;
        } catch (IOException e) {
            return 0L;
        }
    }

    public void setTime(long seconds) {
        close();
        if (path != null && seconds > 0) path.setLastModified(seconds * 1000L);
    }

    public void write(byte[] data) throws IOException {
        file.seek(0);
        file.setLength(0);
        file.write(data);
    }

    public void write(OZByteArray data) throws IOException {
        write(data.toArray());
    }

    public void read(byte[] buf) throws IOException {
        file.seek(0);
        file.readFully(buf);
    }

    public void read(OZByteArray buf) throws IOException {
        byte[] data = new byte[length()];
        read(data);
        buf.clear();
        for (int i = 0; i < data.length; i++) buf.add(data[i]);
    }
}
