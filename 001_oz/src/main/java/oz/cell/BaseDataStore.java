/*
 * Keeps a connection header and an ordered list of DataTable layers, each holding Section
 * children, and serializes them. writeTo emits the header, the tables, an int that defaults to
 * computeSize when unset, every table's children and finally bytes taken from the first child's
 * chunk file. setActive numbers tables through nextIdBase, and getTable finds them by that number.
 * writeBytes pushes raw bytes into a sink that a subclass creates, counting them for getOffset,
 * and commit closes that sink. The empty lifecycle methods and getType are left for subclasses
 * such as FileStore to fill in.
 */
package oz.cell;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.StreamException;

import app.core.BarcodeException;

import java.io.IOException;

import app.core.ObjectList;
import oz.datamodule.DataModuleHeader;
import oz.datamodule.io.ByteSink;
import oz.datamodule.io.CellFormat;
import oz.datamodule.model.DataModule;

public class BaseDataStore implements Protocol {

    protected DataModuleHeader header;
    /**
     * Holds DataTable objects in a fixed order. Every write method and readVersioned walk the
     * tables by index, so readVersioned depends on the order matching the one the writer used.
     */
    protected ObjectList layers;
    protected CellFormat chunkFile;
    /**
     * writeTo writes this value after the layer list. Zero means unset, and writeTo then fills it
     * from computeSize and keeps the result.
     */
    protected int checksum;
    public int format;
    private boolean dirty;
    /**
     * Receives the bytes passed to writeBytes and is closed by commit. It stays null until a
     * subclass assigns it, as FileStore does in prepare.
     */
    protected ByteSink sink;
    private int nextId;
    // bytes written to the sink so far
    private int written;

    public BaseDataStore() {
        this.header = new DataModuleHeader();
        this.layers = new ObjectList(DataTable.class);
        this.checksum = 0;
        this.dirty = false;
        this.nextId = 0;
    }
    
    public void close() {
    }
    
    public void initView(DataModule host) throws IOException {
    }

    public void prepare() throws IOException {
    }

    public void setConnection(String dsn, int connectTimeoutSec,
                              String charSet, int receiveTimeoutSec) {
        header.set(dsn, connectTimeoutSec, charSet, receiveTimeoutSec);
    }
    
    public DataModuleHeader getSettings() {
        return header;
    }

    public void readFrom(CJDataInputStream in) throws IOException {
        header.read(in);
    }
    
    public CellFormat getReader() {
        return chunkFile;
    }

    /**
     * Matches on the position that setActive assigned, not on the list index, and returns null
     * when no table has that position.
     */
    public DataTable getTable(int id) {
        for (int i = 0; i < layers.size(); i++) {
            DataTable table = (DataTable)layers.get(i);
            if (table.getPosition() == id) {
                return table;
            }
        }
        return null;
    }
    
    public int getOffset() {
        return written;
    }

    /**
     * written grows only after the sink accepts the bytes, so getOffset counts successful writes
     * only. An IOException is rethrown wrapped in a StreamException.
     */
    public void writeBytes(byte[] bytes, int offset, int len) {
        try {
            sink.write(bytes, offset, len);
            written += len;
        }
        catch (IOException e) {
            throw new StreamException(e);
        }
    }

    /**
     * Stores the value that writeTo emits after the layer list. Passing zero leaves writeTo to
     * compute it.
     */
    public void setPageSize(int checksum) {
        this.checksum = checksum;
    }
    
    public void addTable(DataTable table) {
        layers.add(table);
    }

    public int getType() {
        return -1;
    }
    
    /**
     * Output order is the header, the table count and tables, the checksum int, each table's
     * children, then the chunk bytes, and a reader must consume them in that order. The method
     * always returns true.
     */
    public boolean writeTo(CJDataOutputStream out) throws IOException {
        this.writeHeader(out);
        this.writeLayerList(out);

        if (this.checksum == 0)
            this.checksum = this.computeSize();
        out.writeInt(this.checksum);
        this.writeLayerData(out);
        this.writeChunks(out);

        return true;
    }

    /**
     * last keeps the first chunk file seen across all tables. Example: two tables whose children
     * all share file F, with offsets 10, 20 and 30. The first child adds 10, the second matches F
     * and ends that table, and the next table's first child also matches, so the result is 10. A
     * first child whose chunk file is null ends the loop at once, because last and current are
     * then both null.
     */
    public int computeSize() {
        int totalSize = 0;
        CellFormat last = null;
        CellFormat current = null;
        for (int i = 0, nLayers = this.layers.size(); i < nLayers; ++i) {
            DataTable table = (DataTable)this.layers.get(i);
            for (int j = 0, nChildren = table.getRowCount();
                 j < nChildren;
                 ++j) {
                Section child = table.getChild(j);
                if (last == null)
                    last = child.getChunkFile();
                else {
                    current = child.getChunkFile();
                }

                // stops at the first child that shares the first child's chunk file
                if (last == current)
                    break;

                totalSize += child.getOffset();
            }
        }
        return totalSize;
    }

    public void writeHeader(CJDataOutputStream out) throws IOException {
        this.header.write(out);
    }

    public void writeLayerList(CJDataOutputStream out) throws IOException {
        out.writeInt(this.layers.size());
        for (int i = 0, nlayers = this.layers.size(); i < nlayers; ++i) {
            DataTable table = (DataTable)this.layers.get(i);
            table.writeTo(out);
        }
    }

    public void writeLayerData(CJDataOutputStream out) throws IOException {
        for (int i = 0, nLayers = this.layers.size(); i < nLayers; ++i) {
            DataTable table = (DataTable)this.layers.get(i);
            table.writeChildren(out);
        }
    }

    /**
     * Only the first layer's first child is used, and a first layer with no rows writes nothing.
     * The bytes are written with start 0 and the checksum value as the other arguments. They come
     * from a copy when openCopy returns one, which is closed afterwards, and from the shared chunk
     * file otherwise.
     */
    public void writeChunks(CJDataOutputStream out) throws IOException {
        DataTable table = (DataTable)this.layers.get(0);
        if (table.getRowCount() <= 0)
            return;
        Section child = table.getChild(0);
        CellFormat chunkFile = child.getChunkFile();

        CellFormat temp = chunkFile.openCopy();
        if (temp == null) {
            chunkFile.writeTo(out, 0, this.checksum);
        }
        else {
            temp.writeTo(out, 0, this.checksum);
            temp.close();
            temp = null;
        }
    }

    /**
     * Appends each table's name to the caller's list in layer order. The list is not cleared
     * first.
     */
    public void setRows(ObjectList list) {
        for (int i = 0, nLayers = this.layers.size(); i < nLayers; ++i) {
            DataTable table = (DataTable)this.layers.get(i);
            list.add(table.getName());
        }
    }

    /**
     * Returns the first table whose name equals name. A null name throws NullPointerException
     * whenever there is at least one layer.
     */
    public DataTable findTable(String name) {
        for (int i = 0, nLayers = this.layers.size(); i < nLayers; ++i) {
            DataTable table = (DataTable)this.layers.get(i);
            if (name.equals(table.getName())) {
                return table;
            }
        }
        return null;
    }

    /**
     * Passes true to setAllEnabled, which forwards it to each table's setLocked.
     */
    public void reset() {
        this.setAllEnabled(true);
    }

    public void setAllEnabled(boolean locked) {
        for (int i = 0; i < this.layers.size(); i++) {
            DataTable table = (DataTable)this.layers.get(i);
            table.setLocked(locked);
        }
    }

    public void propagateListener(BarcodeException e) {
        for (int i = 0; i < this.layers.size(); i++) {
            DataTable table = (DataTable)this.layers.get(i);
            table.propagateListener(e);
        }
    }

    public void setReadOnly(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Tables whose name appears in list get sort order 3 and the rest get 1. finish later sets 3
     * on all of them.
     */
    public void setColumns(ObjectList list) {
        for (int i = 0, nLayers = this.layers.size(); i < nLayers; ++i) {
            DataTable table = (DataTable)this.layers.get(i);
            boolean found = false;
            for (int j = 0; j < list.count(); j++) {
                if (table.getName().equals(list.elementAt(j))) {
                    found = true;
                    break;
                }
            }
            if (!found)
                table.setSortOrder(1);
            else
                table.setSortOrder(3);
        }
    }

    public void finish() {
        for (int i = 0; i < this.layers.size(); i++) {
            DataTable table = (DataTable)this.layers.get(i);
            table.setSortOrder(3);
        }
    }

    /**
     * A table with a negative position always gets a fresh id. A table that already has a position
     * is renumbered only when activate is true. Fresh ids are handed out in layer order.
     */
    public void setActive(boolean activate) {
        for (int i = 0, nLayers = this.layers.size(); i < nLayers; ++i) {
            DataTable table = (DataTable)this.layers.get(i);
            if (table.getPosition() < 0)
                table.setPosition(this.nextIdBase());
            else if (activate) {
                table.setPosition(this.nextIdBase());
            }
        }
    }

    // each id occupies the top byte of the position
    int nextIdBase() {
        // The post-increment returns the old count, giving 0, then 1 << 24 = 16777216, then
        // 33554432. From the 129th call on (128 << 24), the shift gives negative values, which
        // setActive treats as unplaced.
        return (this.nextId++) << 24;
    }

    /**
     * Closes the sink if one was set and ignores any IOException from close. The field keeps its
     * reference afterwards.
     */
    public void commit() {
        if (sink != null) {
            try {
                sink.close();
            }
            catch (IOException e) {
            }
        }
    }
    
    public void writeVersioned(CJDataOutputStream out, int version) throws IOException {
        int nLayers = this.layers.size();
        out.writeInt(nLayers);
        for (int i = 0; i < nLayers; ++i) {
            DataTable table = (DataTable)this.layers.get(i);
            table.writeVersioned(out, version);
        }
    }

    /**
     * Applies the data to existing layers by index. The store must therefore already hold at least
     * as many tables as the count read, in the writer's order.
     */
    public void readVersioned(CJDataInputStream in, int version)
        throws IOException {
        int nLayers = in.readInt();
        for (int i = 0; i < nLayers; ++i) {
            DataTable table = (DataTable)this.layers.get(i);
            table.readVersioned(in, version);
        }
    }

    /**
     * Returns true as soon as any table reports a dirty child, and false when there are no layers.
     */
    public boolean isComplete() {
        int nLayers = this.layers.size();
        for (int i = 0; i < nLayers; ++i) {
            DataTable table = (DataTable)this.layers.get(i);
            if (table.hasDirtyChild())
                return true;
        }
        return false;
    }
}
