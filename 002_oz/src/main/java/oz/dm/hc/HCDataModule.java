package oz.dm.hc;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;

import oz.dm.intermediate.DataSetGrp;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.dm.intermediate.RowDataSet;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * A bound data module kept in memory, written as the client reads it (001
 * oz.datamodule.model.DataModule.readFrom): the header ("OZBINDEDDATAMODULE", version, name,
 * options), the tables (each its header and one section per bind of its set), the size of the row
 * data, the (position, length) of every row by section, then the row data. Hidden sets bind as
 * the others but stay out of what is written. A module read with Read is written again as it was.
 */
public class HCDataModule implements IDataModule {

    public static final String MAGIC = "OZBINDEDDATAMODULE";
    public static final int VERSION = 2040;

    private final int type;
    private String name = "";
    private final LinkedHashMap groups = new LinkedHashMap();
    /** The bytes behind each stream GetOutputStream gave. */
    private final IdentityHashMap sections = new IdentityHashMap();
    private final HashMap shadowSources = new HashMap();
    private final ByteArrayOutputStream rtCache = new ByteArrayOutputStream();
    private OZDataOutputStream rtStream;
    private byte[] read;

    public HCDataModule(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public OZDataOutputStream GetOutputStream(boolean hidden, String setName) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OZDataOutputStream out = new OZDataOutputStream(bytes);
        sections.put(out, bytes);
        return out;
    }

    public OZDataOutputStream GetRTOutputStream() throws IOException {
        if (rtStream == null)
            rtStream = new OZDataOutputStream(rtCache);
        return rtStream;
    }

    public OZDataOutputStream GetShadowSourceStream(String setName) throws IOException {
        OZDataOutputStream out = (OZDataOutputStream) shadowSources.get(setName);
        if (out == null)
            shadowSources.put(setName, out = new OZDataOutputStream(new ByteArrayOutputStream()));
        return out;
    }

    public void WriteRTCache(byte[] b, int off, int len) throws IOException {
        rtCache.write(b, off, len);
    }

    public void WriteRTCacheByte(byte b) throws IOException {
        rtCache.write(b);
    }

    public void WriteRTCacheInt(int v) throws IOException {
        GetRTOutputStream().writeInt(v);
        rtStream.flush();
    }

    /** What the real-time binds sent, as the real-time cache keeps it. */
    public byte[] GetRTCache() {
        return rtCache.toByteArray();
    }

    public IDataSetGrp GetIDataSetGrp(String setName) {
        return (IDataSetGrp) groups.get(setName);
    }

    public IDataSetGrp AddIDataSetGrp(String setName, boolean hidden, HCMetaSet meta) {
        DataSetGrp grp = new DataSetGrp(setName, hidden, meta, groups.size());
        groups.put(setName, grp);
        return grp;
    }

    public void Write(OZDataOutputStream out) throws IOException {
        if (read != null) {
            out.write(read);
            out.flush();
            return;
        }
        List tables = new ArrayList();
        for (Object g : groups.values())
            if (!((DataSetGrp) g).GetHidden())
                tables.add(g);
        out.writeUTF2(MAGIC);
        out.writeInt(VERSION);
        out.writeUTF2(name);
        out.writeInt(0);
        out.writeInt(tables.size());
        // the row data: every section of every table, one after the other
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        List ranges = new ArrayList();
        for (int t = 0; t < tables.size(); t++) {
            DataSetGrp grp = (DataSetGrp) tables.get(t);
            IDataSet[] blocks = grp.GetDataSets();
            grp.GetMetaSet().WriteColumns(out);
            out.writeInt(blocks.length);
            for (int b = 0; b < blocks.length; b++) {
                RowDataSet rows = (RowDataSet) blocks[b];
                int[] ends = rows.GetRowEnds();
                int base = page.size();
                ByteArrayOutputStream bytes = (ByteArrayOutputStream) sections.get(rows.GetOutputStream());
                if (bytes != null)
                    bytes.writeTo(page);
                out.writeInt(base);
                out.writeInt(ends.length);
                out.writeUTF2(grp.GetDataSetName());
                int[] r = new int[ends.length * 2];
                for (int i = 0, start = 0; i < ends.length; start = ends[i++]) {
                    r[i * 2] = base + start;
                    r[i * 2 + 1] = ends[i] - start;
                }
                ranges.add(r);
            }
        }
        out.writeInt(page.size());
        for (Object o : ranges)
            for (int v : (int[]) o)
                out.writeInt(v);
        page.writeTo(out);
        out.flush();
    }

    /** The size in bytes of the module as Write writes it. */
    public int GetSize() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Write(new OZDataOutputStream(bytes));
        return bytes.size();
    }

    /** The names of the tables that are written (those of sets that are not hidden). */
    public String[] GetDataSetNames() {
        List names = new ArrayList();
        for (Object g : groups.values())
            if (!((DataSetGrp) g).GetHidden())
                names.add(((DataSetGrp) g).GetDataSetName());
        return (String[]) names.toArray(new String[names.size()]);
    }

    /** The rows bound into a table, each its column values (RowDataSet.readValue). */
    public List GetRows(String setName) throws IOException {
        List rows = new ArrayList();
        DataSetGrp grp = (DataSetGrp) groups.get(setName);
        if (grp == null)
            return rows;
        HCMetaSet meta = grp.GetMetaSet();
        IDataSet[] blocks = grp.GetDataSets();
        for (int b = 0; b < blocks.length; b++) {
            RowDataSet block = (RowDataSet) blocks[b];
            ByteArrayOutputStream bytes = (ByteArrayOutputStream) sections.get(block.GetOutputStream());
            if (bytes == null)
                continue;
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()));
            for (int r = block.GetRowEnds().length; r > 0; r--) {
                Object[] row = new Object[meta.GetColumnCount()];
                for (int c = 0; c < row.length; c++)
                    row[c] = RowDataSet.readValue(in, meta.GetColumnType(c));
                rows.add(row);
            }
        }
        return rows;
    }

    /** Reads a module as Write writes it, keeping its bytes to be written again, and its tables with their rows. */
    public void Read(OZDataInputStream in) throws IOException {
        final ByteArrayOutputStream copy = new ByteArrayOutputStream();
        OZDataInputStream tee = new OZDataInputStream(new FilterInputStream(in) {
            public int read() throws IOException {
                int b = super.read();
                if (b >= 0)
                    copy.write(b);
                return b;
            }

            public int read(byte[] buf, int off, int len) throws IOException {
                int n = super.read(buf, off, len);
                if (n > 0)
                    copy.write(buf, off, n);
                return n;
            }
        });
        if (!MAGIC.equals(tee.readUTF2()))
            throw new IOException("It's not a bound data module.");
        tee.readInt();
        name = tee.readUTF2();
        tee.readInt();
        int tables = tee.readInt(), rows = 0;
        List blocks = new ArrayList();
        for (int t = 0; t < tables; t++) {
            HCMetaSet meta = new HCMetaSet(tee.readUTF2());
            tee.readUTF2();
            meta.SetNote(tee.readUTF2());
            for (int list = 0; list < 2; list++)
                for (int c = tee.readInt(); c > 0; c--) {
                    int kind = tee.readInt();
                    int columnType = tee.readInt();
                    String column = tee.readUTF2();
                    tee.readBoolean();
                    if (kind == 2)
                        tee.readUTF2();
                    if (list == 0)
                        meta.AddColumn(column, columnType);
                }
            DataSetGrp grp = (DataSetGrp) AddIDataSetGrp(meta.GetName(), false, meta);
            for (int s = tee.readInt(); s > 0; s--) {
                tee.readInt();
                int count = tee.readInt();
                rows += count;
                tee.readUTF2();
                RowDataSet block = new RowDataSet();
                block.SetMetaSet(meta);
                block.SetOutputStream(GetOutputStream(false, meta.GetName()));
                grp.AddDataSet(block);
                blocks.add(new Object[] { block, Integer.valueOf(count) });
            }
        }
        int pageSize = tee.readInt();
        int[] ranges = new int[rows * 2];
        for (int i = 0; i < rows * 2; i++)
            ranges[i] = tee.readInt();
        byte[] page = new byte[pageSize];
        tee.readFully(page);
        // each block's rows, (position, length) in the row data, back into the block's stream
        for (int b = 0, r = 0; b < blocks.size(); b++) {
            RowDataSet block = (RowDataSet) ((Object[]) blocks.get(b))[0];
            for (int n = ((Integer) ((Object[]) blocks.get(b))[1]).intValue(); n > 0; n--, r += 2) {
                block.GetOutputStream().write(page, ranges[r], ranges[r + 1]);
                block.next();
            }
        }
        read = copy.toByteArray();
    }

    public void Close() throws IOException {
        if (rtStream != null)
            rtStream.flush();
    }

    public void CleanUp() {
        groups.clear();
        sections.clear();
        shadowSources.clear();
        rtCache.reset();
        read = null;
    }
}
