/*
 * Holds rows stored in a chunk file at byte ranges, plus pending edits kept in three index maps:
 * insertMap for new rows by visible position, replaceMap for value lists by base row, and
 * deleteMap for removed base rows. size and mapPosition combine the base count with these maps to
 * turn a visible row into a base row index. deleteRow, insertRow and replaceRow record edits, and
 * writeEdits and readEdits save and restore the three maps in a fixed layout. write streams the
 * name, journal values, header, range table and raw row bytes.
 */
package oz.cell;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import app.core.BarcodeException;

import java.io.IOException;
import java.util.Set;
import java.util.Vector;

import app.core.IndexEntry;
import app.core.IndexedStrings;
import app.core.ObjectList;
import app.core.OZByteArray;
import app.core.StringMap;
import oz.datamodule.io.CellFormat;
import oz.datamodule.model.Range;

public class Section implements Storable {
    public ObjectList blocks;
    public StringMap block;
    public int index;
    /**
     * Keyed by visible row. Each value is a SequencedData, whose uid mapRemovedPosition returns
     * negated.
     */
    public IndexedStrings insertMap;
    /**
     * Keyed by base row. Each value is a two-element ObjectList of DataItem lists, filled by
     * replaceRow or readEdits.
     */
    public IndexedStrings replaceMap;
    /**
     * Keyed by base row. Each value holds the deleted row's data as given by the caller.
     */
    public IndexedStrings deleteMap;
    /**
     * The number of rows stored in the chunk file. readRange returns null for any row at or past
     * it.
     */
    protected int baseCount;
     protected int offset;
     /**
      * One Range per base row, in row order. It is created lazily by setBaseCount or addRange.
      */
     protected Vector ranges;
     /**
      * When set, writeRanges writes its first baseCount entries instead of ranges.
      */
     protected ObjectList cachedRows;
     protected CellFormat chunkFile;
     protected String name;
     protected boolean dirty;
     protected BarcodeException error;
    private ValueBuffers journal;
    private boolean active;
    private int lastIndex;
    /** Rows up to and including this section in its table; -1 until a cursor counts them. */
    public int rowTotal = -1;

    public Section() {
        this.blocks = new ObjectList(StringMap.class);
        this.block = new StringMap();
        this.index = -1;
        this.baseCount = 0;
        this.offset = 0;
        this.name = "";
        this.lastIndex = -1;
    }

    /**
     * Replaces blocks and block with fresh empty ones. The edit maps are left untouched.
     */
    public void reset() {
        this.blocks = new ObjectList(StringMap.class);
        this.block = new StringMap();
    }

    /**
     * A matching size keeps the current maps. Any other size discards them and fills the list with
     * size new, empty StringMaps.
     */
    public void resize(int size) {
        if (this.blocks.size() == size) {
            return;
        }
        this.reset();
        this.blocks.setSize(size);
        for (int i = 0; i < size; i++) {
            this.blocks.set(i, new StringMap());
        }
    }

    public boolean canAcceptRow(int iRow, ObjectList blocks) {
        return false;
    }

    /**
     * isBeyondEnd accepts idxRow equal to size, the append position, while isAtOrPastEnd rejects
     * it.
     */
    public boolean isBeyondEnd(int idxRow) {
        return idxRow > this.size();
    }

    public boolean isAtOrPastEnd(int iRow) {
        return iRow >= this.size();
    }

    public boolean hasRows() {
        return this.size() > 0;
    }

    /**
     * Returns null when there is no journal. Otherwise it builds one new cell per primary journal
     * value through lookupChild, using the same kind and SQL type and copying text and flag. Each
     * journal item must therefore be a CellValue.
     */
    public ObjectList copyRows() {
        if (this.journal == null) {
            return null;
        }
        ObjectList result = new ObjectList(DataItem.class);
        ObjectList values = this.journal.getPrimary();
        if (values != null) {
            this.journal.getProtocol();
            DataItem proto2 = null;
            for (int language = 0; language < values.size(); ++language) {
                DataItem item = (DataItem)values.get(language);
                CellValue newItem = ((CellValue)item).lookupChild(item.getKind(), item.getSqlType());
                newItem.setText(item.getText());
                newItem.setFlag(item.isFlag());
                result.add(newItem);
            }
        }
        return result;
    }

    /**
     * Also creates an empty ranges vector if none exists, so readRange can index it after this
     * call.
     */
    public void setBaseCount(int baseCount_) {
        this.baseCount = baseCount_;
        if (this.ranges == null) {
            this.ranges = new Vector();
        }
    }

    /**
     * Example: baseCount 10 with 2 inserts and 3 deletes gives 9.
     */
    public int size() {
        return this.getBaseCount() + ((this.insertMap != null) ? this.insertMap.size() : 0) - ((this.deleteMap != null) ? this.deleteMap.size() : 0);
    }

    /**
     * The rows readable now: all rows (size) while getLimit is negative (no limit), else the rows
     * streamed so far with the pending inserts and deletes.
     */
    public int effectiveSize() {
        int limit = this.getLimit();
        if (limit < 0) {
            return this.size();
        }
        // Example: limit 4 with 1 insert and no deletes gives 5.
        return limit + ((this.insertMap != null) ? this.insertMap.size() : 0) - ((this.deleteMap != null) ? this.deleteMap.size() : 0);
    }

    public int getBaseCount() {
        return this.baseCount;
    }

    /**
     * Always -1 here, so effectiveSize equals size unless a subclass overrides this method.
     */
    public int getLimit() {
        return -1;
    }

    public void setRanges(Vector ranges) {
        this.ranges = ranges;
    }

    public void addRange(int first, int second) {
        // The arguments reach Range in reverse order, second then first, so the Range
        // constructor's parameter order decides their meaning.
        Range range = new Range(second, first);
        if (this.ranges == null) {
            this.ranges = new Vector();
        }
        this.ranges.add(range);
    }

    /**
     * Returns null for a row at or past baseCount or outside ranges. A negative idxRow is caught
     * only by the ranges check, and ranges must be non-null for a row below baseCount. The read
     * comes from a copy of the chunk file when openCopy returns one, otherwise from the chunk file
     * itself.
     */
    public OZByteArray readRange(int idxRow) throws IOException {
        if (idxRow >= this.baseCount) {
            return null;
        }
        if (idxRow < this.ranges.size() && idxRow >= 0) {
            Range range = (Range)this.ranges.get(idxRow);
            int offset = range.getOffset();
            int len = range.getLength();
            CellFormat temp = this.chunkFile.openCopy();
            OZByteArray result;
            if (temp != null) {
                result = temp.read(offset, len);
                temp = null;
            }
            else {
                result = this.chunkFile.read(offset, len);
            }
            return result;
        }
        return null;
    }

    public void setChunkFile(CellFormat cf) {
        this.chunkFile = cf;
    }

    public CellFormat getChunkFile() {
        return this.chunkFile;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return this.offset;
    }

    public ValueBuffers getJournal() {
        return this.journal;
    }

    public void setJournal(ValueBuffers journal) {
        this.journal = journal;
    }
    

    /**
     * Output order is the name, the journal values, the header, the chunk file's available count,
     * every range, then each base row's raw bytes. Both the journal and the chunk file must be
     * set. A row whose readRange gives null is skipped with no marker.
     */
    public void write(CJDataOutputStream out) throws IOException {
        out.writeUTF2(this.name);
        this.journal.writeValues(out);
        this.writeHeader(out);
        out.writeInt(this.chunkFile.available());
        this.writeRanges(out);
        for (int i = 0; i < this.baseCount; ++i) {
            OZByteArray bytes = this.readRange(i);
            if (bytes != null) {
                bytes.setPosition(0);
                out.write(bytes, 0, bytes.length());
            }
        }
    }
    
    public void writeHeader(CJDataOutputStream out) throws IOException {
        out.writeInt(this.offset);
        out.writeInt(this.baseCount);
        out.writeUTF2("");
    }

    /**
     * Writes ranges when cachedRows is null, otherwise the first baseCount entries of cachedRows.
     * No count is written, so a reader must know how many entries to expect.
     */
    public void writeRanges(CJDataOutputStream out) throws IOException {
        if (this.cachedRows == null) {
            for (int len = this.ranges.size(), i = 0; i < len; ++i) {
                ((Range)this.ranges.get(i)).write(out);
            }
        }
        else {
            for (int i = 0; i < this.baseCount; ++i) {
                Range range = (Range)this.cachedRows.get(i);
                range.write(out);
            }
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return this.dirty;
    }
    
    public void setError(BarcodeException e) {
        this.error = e;
    }

    /**
     * Reports whether any edit was pending, then drops all three maps, so an immediate second call
     * returns false.
     */
    public boolean checkAndReset() {
        boolean result = this.hasPendingEdits();
        this.clearMaps();
        return result;
    }

    public void clearMaps() {
        this.insertMap = null;
        this.replaceMap = null;
        this.deleteMap = null;
    }

    /**
     * Turns a visible row into a base row. From the entry picked by findEntry, or the last entry
     * when it finds none, one step lower when its key differs from idxRow, the first loop
     * subtracts one for that entry and each lower one. The second loop adds one for each delete at
     * or below the result, stepping past base rows that are themselves deleted. Example: inserts
     * at 2 and 5, delete at 3, idxRow 6: 6 - 2 = 4, then +1 for delete 3 gives 5.
     */
    public int mapPosition(int idxRow) {
        int idxBase = idxRow;
        if (this.insertMap != null && this.insertMap.isEmpty() == false) {
            IndexEntry entry = this.insertMap.findEntry(idxRow);
            if (entry == null) {
                entry = this.insertMap.lastEntry();
            }
            else if (entry.getKey() != idxRow) {
                entry = this.insertMap.lowerEntry(entry);
            }
            while (entry != null) {
                entry = this.insertMap.lowerEntry(entry);
                --idxBase;
            }
        }
        if (this.deleteMap != null && this.deleteMap.isEmpty() == false) {
            IndexEntry entry2 = this.deleteMap.findEntry(idxBase);
            if (entry2 == null) {
                entry2 = this.deleteMap.lastEntry();
            }
            else if (entry2.getKey() != idxBase) {
                entry2 = this.deleteMap.lowerEntry(entry2);
            }
            while (entry2 != null) {
                entry2 = this.deleteMap.lowerEntry(entry2);
                ++idxBase;
                while (this.deleteMap.containsKey(idxBase)) {
                    ++idxBase;
                }
            }
        }
        return idxBase;
    }

    /**
     * An inserted row has no base index, so it is reported as its negated uid (uid 7 gives -7).
     * Any other row goes through mapPosition.
     */
    public int mapRemovedPosition(int idxRow) {
        if (this.insertMap != null) {
            SequencedData seq = (SequencedData)this.insertMap.get(idxRow);
            if (seq != null) {
                return -1 * seq.uid;
            }
        }
        return this.mapPosition(idxRow);
    }

    /**
     * For an inserted row, the result is minus the count of entries walked down from
     * findEntry(rowDest), and the insert is dropped. For a stored row, the result is its base
     * index, any replacement for it is dropped, and the delete is recorded, unless isDeletable
     * refuses, which returns 0 early. isDeletable is false in this class.
     */
    public int deleteRow(int rowDest, ObjectList owner) {
        int idxFile = 0;
        if (this.insertMap != null && this.insertMap.containsKey(rowDest)) {
            IndexEntry entry = this.insertMap.findEntry(rowDest);
            while (entry != null) {
                entry = this.insertMap.lowerEntry(entry);
                --idxFile;
            }
            this.insertMap.remove(rowDest);
        }
        else {
            idxFile = this.mapPosition(rowDest);
            if (!this.isDeletable(idxFile)) {
                return 0;
            }
            if (this.replaceMap != null && this.replaceMap.containsKey(idxFile)) {
                this.replaceMap.remove(idxFile);
            }
            if (this.deleteMap == null) {
                this.deleteMap = new IndexedStrings();
            }
            this.deleteMap.put(idxFile, owner);
        }
        if (this.insertMap != null) {
            // shift the following inserted rows down by one
            IndexEntry entry = this.insertMap.findEntry(rowDest);
            // Moves the lowest entry first, so each put to key - 1 lands on a key that is already
            // free.
            while (entry != null) {
                IndexEntry next = entry;
                entry = this.insertMap.higherEntry(entry);
                this.insertMap.put(next.getKey() - 1, next.getValue());
                this.insertMap.remove(next.getKey());
            }
        }
        return idxFile;
    }

    /**
     * Moves inserted rows at or after iRow up by one, starting from the highest so no key is
     * overwritten, then stores blocks at iRow with uid 0. Example: inserts at 2 and 5, then
     * insertRow(3): 5 becomes 6, 2 stays, and the new row sits at 3. The method always returns
     * true.
     */
    public boolean insertRow(int iRow, ObjectList blocks) {
        if (this.insertMap == null) {
            this.insertMap = new IndexedStrings();
        }
        // shift the inserted rows at or after iRow up by one
        IndexEntry entry = this.insertMap.lastEntry();
        while (entry != null) {
            IndexEntry next = entry;
            entry = this.insertMap.lowerEntry(entry);
            if (next.getKey() < iRow) {
                break;
            }
            this.insertMap.put(next.getKey() + 1, next.getValue());
            this.insertMap.remove(next.getKey());
        }
        this.insertMap.put(iRow, new SequencedData(0, blocks));
        return true;
    }

    /**
     * Refused whenever isDeletable(rowDest) is false, which holds for every row in this class.
     * Otherwise it stores two copies of owner's array that share the same DataItem references:
     * element 0 has src put at index row, and element 1 is left as a plain copy. Any existing
     * entry for rowDest is replaced.
     */
    public boolean replaceRow(int rowDest, int row, DataItem src, ObjectList owner) {
        if (!this.isDeletable(rowDest)) {
            return false;
        }
        if (this.replaceMap == null) {
            this.replaceMap = new IndexedStrings();
        }
        ObjectList values = new ObjectList(ObjectList.class, 2);
        values.put(0, new ObjectList(DataItem.class, owner.length()));
        System.arraycopy(owner.array(), 0, ((ObjectList)values.elementAt(0)).array(), 0, owner.length());
        ((ObjectList)values.elementAt(0)).put(row, src);
        values.put(1, new ObjectList(DataItem.class, owner.length()));
        System.arraycopy(owner.array(), 0, ((ObjectList)values.elementAt(1)).array(), 0, owner.length());
        this.replaceMap.put(rowDest, values);
        return true;
    }

    public boolean hasPendingEdits() {
        return (this.insertMap != null && !this.insertMap.isEmpty()) || (this.replaceMap != null && !this.replaceMap.isEmpty()) || (this.deleteMap != null && !this.deleteMap.isEmpty());
    }

    public boolean isDeletable(int iRow) {
        return false;
    }
    
    /**
     * The maps are written in the order insert, replace, delete. Each map starts with an int
     * count, which is 0 when the map is null, followed by each entry's key and values. Inserts add
     * the uid before their value count, and replaces write two counted value lists. readEdits
     * reads exactly this layout.
     */
    public void writeEdits(CJDataOutputStream out, int version) throws IOException {
        if (this.insertMap != null) {
            out.writeInt(this.insertMap.size());
            for (IndexEntry entry : (Set<IndexEntry>)this.insertMap.entrySet()) {
                out.writeInt(entry.getKey());
                SequencedData val = (SequencedData)entry.getValue();
                out.writeInt(val.uid);
                out.writeInt(val.data.count());
                for (int i = 0; i < val.data.count(); ++i) {
                    this.writeProperty((DataItem)val.data.elementAt(i), out, version);
                }
            }
        }
        else {
            out.writeInt(0);
        }
        if (this.replaceMap != null) {
            out.writeInt(this.replaceMap.size());
            for (IndexEntry entry : (Set<IndexEntry>)this.replaceMap.entrySet()) {
                out.writeInt(entry.getKey());
                ObjectList vals = (ObjectList)entry.getValue();
                out.writeInt(((ObjectList)vals.elementAt(0)).count());
                for (int j = 0; j < ((ObjectList)vals.elementAt(0)).count(); ++j) {
                    this.writeProperty((DataItem)((ObjectList)vals.elementAt(0)).elementAt(j), out, version);
                }
                out.writeInt(((ObjectList)vals.elementAt(1)).count());
                for (int j = 0; j < ((ObjectList)vals.elementAt(1)).count(); ++j) {
                    this.writeProperty((DataItem)((ObjectList)vals.elementAt(1)).elementAt(j), out, version);
                }
            }
        }
        else {
            out.writeInt(0);
        }
        if (this.deleteMap != null) {
            out.writeInt(this.deleteMap.size());
            for (IndexEntry entry : (Set<IndexEntry>)this.deleteMap.entrySet()) {
                out.writeInt(entry.getKey());
                ObjectList vals2 = (ObjectList)entry.getValue();
                out.writeInt(vals2.count());
                for (int k = 0; k < vals2.count(); ++k) {
                    this.writeProperty((DataItem)vals2.elementAt(k), out, version);
                }
            }
        }
        else {
            out.writeInt(0);
        }
    }

    
    /**
     * Clears all maps first. A count of zero or less leaves that map null, so an empty map written
     * by writeEdits reads back as null.
     */
    public void readEdits(CJDataInputStream in, int version)
        throws IOException {
        this.clearMaps();
        int insertCnt = in.readInt();
        if (insertCnt > 0) {
            this.insertMap = new IndexedStrings();
            for (int i = 0; i < insertCnt; ++i) {
                int idx = in.readInt();
                int uid = in.readInt();
                ObjectList ar = new ObjectList(DataItem.class);
                int children = in.readInt();
                for (int x = 0; x < children; ++x) {
                    ar.append(this.readProperty(in, version));
                }
                this.insertMap.put(idx, new SequencedData(uid, ar));
            }
        }
        int replaceCnt = in.readInt();
        if (replaceCnt > 0) {
            this.replaceMap = new IndexedStrings();
            for (int i = 0; i < replaceCnt; ++i) {
                int idx = in.readInt();
                ObjectList ar = new ObjectList(ObjectList.class);
                ar.append((Object)new ObjectList(DataItem.class));
                ar.append((Object)new ObjectList(DataItem.class));
                int oldValues = in.readInt();
                for (int y = 0; y < oldValues; ++y) {
                    DataItem val = this.readProperty(in, version);
                    ((ObjectList)ar.get(0)).append(val);
                }
                int newValues = in.readInt();
                for (int z = 0; z < newValues; ++z) {
                    DataItem val = this.readProperty(in, version);
                    ((ObjectList)ar.get(1)).append(val);
                }
                this.replaceMap.put(idx, ar);
            }
        }
        int deleteCnt = in.readInt();
        if (deleteCnt > 0) {
            this.deleteMap = new IndexedStrings();
            for (int i = 0; i < deleteCnt; ++i) {
                int idx = in.readInt();
                ObjectList ar = new ObjectList(DataItem.class);
                int children = in.readInt();
                for (int x = 0; x < children; ++x) {
                    ar.append(this.readProperty(in, version));
                }
                this.deleteMap.put(idx, ar);
            }
        }
    }

    /**
     * Writes the SQL type int and an empty flag. A non-empty value follows as a length-prefixed
     * byte array for types -4, -3, -2 and 2004, and as raw text through writeString for any other
     * type.
     */
    private void writeProperty(DataItem item, CJDataOutputStream out, int version) throws IOException {
        out.writeInt(item.getSqlType());
        out.writeBoolean(item.isEmpty());
        if (!item.isEmpty()) {
            switch (item.getSqlType()) {
                case -4:
                case -3:
                case -2:
                case 2004: {
                    byte[] bytes = item.getBytes();
                    out.writeInt(bytes.length);
                    out.write(bytes, 0, bytes.length);
                    break;
                }
                default: {
                    out.writeString(item.getRaw());
                    break;
                }
            }
        }
    }

    private DataItem readProperty(CJDataInputStream in, int version)
        throws IOException {
        // The item's class comes from the stored type through ValueBuffers.createByType.
        DataItem item = ValueBuffers.createByType(1, in.readInt());
        if (in.readBoolean()) {
            item.setEmpty(true);
        }
        else {
            item.setEmpty(false);
            switch (item.getSqlType()) {
                case -4:
                case -3:
                case -2:
                case 2004: {
                    int len = in.readInt();
                    // A negative length is rejected before any buffer is allocated.
                    if (len < 0) {
                        throw new IOException("Invalid field length: " + len);
                    }
                    OZByteArray bytes = new OZByteArray(len);
                    in.read(bytes);
                    item.readFrom(bytes, len);
                    break;
                }
                default: {
                    String tmp = in.readString();
                    item.setRaw(tmp);
                    break;
                }
            }
        }
        return item;
    }
}
