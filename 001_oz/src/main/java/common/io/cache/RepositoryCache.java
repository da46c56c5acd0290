package common.io.cache;

import java.io.File;
import java.io.IOException;

import app.core.OZByteArray;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualRandomAccessFile;
import oz.viewer.app.AppConfig;

/**
 * A repository item kept in the local cache folder under its key, filled in parts: load reads
 * the part already held, append writes what arrives after it (from setMarker), commit makes it final.
 */
public class RepositoryCache {
    private VirtualRandomAccessFile file;
    private File path;
    private String pending = "";
    private long expiry;

    /** mode "r" opens an existing entry only, "rw" creates it when missing */
    public boolean open(String name, String mode) {
        close();
        String dir = AppConfig.getInstance().cacheDir;
        new VirtualFile(dir).mkdirs();
        path = new VirtualFile(dir + File.separator + name);
        if ("r".equals(mode) && !path.exists()) return false;
        try {
            file = new VirtualRandomAccessFile(path, mode);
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

    public int getLength() {
        try { return file == null ? 0 : (int) file.length(); } catch (IOException e) { return 0; }
    }

    public int getSize() { return getLength(); }

    /** modification time in seconds, 0 for an empty or missing entry */
    public long getLastModified() {
        return path == null || getLength() == 0 ? 0L : path.lastModified() / 1000L;
    }

    public void load(byte[] buf, int length) throws IOException {
        file.seek(0);
        file.readFully(buf, 0, length);
    }

    /** seconds the entry stays valid; the entry's time is renewed now */
    public void setExpiry(long seconds) {
        expiry = seconds;
        if (path != null && path.exists()) path.setLastModified(System.currentTimeMillis());
    }

    public long getExpiry() { return expiry; }

    public void reset(int length) throws IOException {
        file.setLength(length);
    }

    public void setMarker(int position, int origin) throws IOException {
        file.seek(origin + position);
    }

    public void append(byte[] buf, int offset, int length) throws IOException {
        file.write(buf, offset, length);
        pending = path.getPath();
    }

    /** path of an entry written since the last commit, "" when none */
    public String pendingName() { return pending; }

    /* the whole entry at once, as the repository agent's cache uses it */
    public String getPath() { return path == null ? "" : path.getPath(); }

    public int length() { return getLength(); }

    public long getTime() { return getLastModified(); }

    public void setTime(long seconds) {
        close();
        if (path != null && seconds > 0) path.setLastModified(seconds * 1000L);
    }

    public void write(byte[] data) throws IOException {
        reset(0);
        setMarker(0, 0);
        file.write(data);
    }

    public void write(OZByteArray data) throws IOException { write(data.toArray()); }

    public void read(byte[] buf) throws IOException { load(buf, buf.length); }

    public void read(OZByteArray buf) throws IOException {
        byte[] data = new byte[getLength()];
        read(data);
        buf.clear();
        for (int i = 0; i < data.length; i++) buf.add(data[i]);
    }

    public void commit() throws IOException {
        if (file != null) file.getFD().sync();
        pending = "";
    }
}
