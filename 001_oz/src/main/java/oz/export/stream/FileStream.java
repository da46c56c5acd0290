package oz.export.stream;

import java.io.IOException;
import java.io.RandomAccessFile;

import common.io.StreamException;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualRandomAccessFile;
import app.core.ConversionException;
import app.core.OZ;

/**
 * Stream over the virtual file.
 */
public class FileStream extends BaseStream {

    //disk cache
    private int cacheStart;
    private CachedMemoryStream cache = new CachedMemoryStream();

    private RandomAccessFile file;

    public FileStream(String filename, int mode) {
        super();
        try {
            // Bit 0 of mode creates the file first; bit 8 (0x100) opens it for writing.
            if ((mode & 1) == 1) {
                VirtualFile f = new VirtualFile(filename);
                f.createNewFile();
            }
            // -1 marks that no cache is loaded.
            cacheStart = -1;
            String m = "r";
            if ((mode & 0x100) == 256) m += "w";
            file = new VirtualRandomAccessFile(filename, m);
        } catch (IOException ex) {
            throw new ConversionException("Can not open file : " + filename);
        }
    }

    @Override
    public void dispose() {
        if (!disposed) {
            try {
                // Flushing the cache first moves the file pointer to the logical position before
                // the file is closed.
                flushCache();
                file.close();
            } catch (IOException i) {
            }
            file = null;
            super.dispose();
        }
    }

    private void flushCache() {
        if (cacheStart == -1) return ;
        // Moves the file pointer to the logical position inside the cache, because reading the
        // cache in advanced the real pointer by the whole block.
        seekFile(cacheStart + cache.getPosition());
        cacheStart = -1;
        cache.setSize(0);
    }

/**
 * Whether the requested range lies in the cache.
 * @param pos start position
 * @param count byte count, or -1 to check only the start
 */
    private boolean isCached(int pos, int count) {
        if (cacheStart == -1) return false;
        //start lies in the cache
        if (cacheStart <= pos && cacheStart + cache.getSize() > pos) {
            //mismatch if the end is not in the cache
            if (count != - 1 ) {
                int tail = pos + count; //最後の次にあたる位置
                // The end pos+count must lie strictly inside the cached range; a read ending
                // exactly at the cache end counts as not cached.
                if (cacheStart > tail || cacheStart + cache.getSize() <= tail) return false; ;
            }
            return true;
        }
        return false;
    }

/**
 * Load a cache.
 * @param pos
 * @param count
 * @return whether the cache holds the data
 */
    private boolean loadCache(int pos, int count) {
        // A cache block is at most 8096 bytes, limited by what remains of the file.
        int cacheSize = 8096; //micro-block size
        if (isCached(pos, count)) return true; ; //if it is already
        // The remaining size
        int ac = OZ.minInt(getSize() - pos, cacheSize);
        //when it is too large for the cache size(the bottom) so that does not use cache
        if (count > ac) {
            flushCache();
            return false;
        }
        if (ac > 0) {
            cacheStart = pos;
            seekFile(cacheStart);
            cache.setSize(ac);
            cache.setPosition(0);
            // Loads the block with one file read; the file pointer then sits at the block end, and
            // flushCache repairs it.
            readFile(cache.getBuffer(), 0, ac);
            return true;
        }
        return false;
    }

/**
 * Read from the cache.
 * @return bytes read, or -1 if the cache cannot serve the request
 */
    private int readCache(byte[] data, int index, int count) {
        if (cacheStart == - 1 ) return - 1 ; //no cache loaded
        //not enough cached data left
        if (cache.getSize() - cache.getPosition() < count) return - 1 ;
        return cache.read(data, index, count);
    }

    @Override
    public int getSize() {
        try {
            return (int) file.length();
        } catch (IOException ex) {
            throw new StreamException(ex);
        }
    }

    @Override
    public void setSize(int size) {
        try {
            file.setLength(size);
        } catch (IOException ex) {
            throw new StreamException(ex);
        }
    }

    public int getFilePointer() {
        try {
            return (int) file.getFilePointer();
        } catch (IOException ex) {
            throw new StreamException(ex);
        }
    }

    public void seekFile(int pos) {
        try {
            file.seek(pos);
        } catch (IOException ex) {
            throw new StreamException(ex);
        }
    }

    @Override
    public int getPosition() {
        // While a cache is loaded, the file pointer is ahead of the logical position, so the
        // position comes from the cache.
        if (cacheStart != - 1 ) {
            return cacheStart + cache.getPosition();
        } else {
            return getFilePointer();
        }
    }

    @Override
    public void setPosition(int pos) {
        if (cacheStart == - 1 ) {
            seekFile(pos);
        } else if (isCached(pos, -1)) {
            cache.setPosition(pos - cacheStart);
        } else { //if not in the cache
            flushCache();
            seekFile(pos);
        }
    }

    @Override
    public int write(byte[] data, int index, int count) {
        try {
            // Drops the cache before writing so the write lands at the logical position and stale
            // cached bytes are not read later.
            flushCache();
            file.write(data, index, count);
            return count;
        } catch (IOException ex) {
            throw new StreamException(ex);
        }
    }

/**
 * Read from the file.
 */
    private int readFile(byte[] data, int index, int count) {
        try {
            return file.read(data, index, count);
        } catch (IOException ex) {
            throw new StreamException(ex);
        }
    }

    @Override
    public int read(byte[] data, int index, int count) {
        int r = - 1 ;
        //try the cache first
        if (loadCache(getPosition(), count)) r = readCache(data, index, count);
        //if not in the cache or cache has not been attached
        if (r == - 1 ) return readFile(data, index, count);
        else return r;
    }
}
