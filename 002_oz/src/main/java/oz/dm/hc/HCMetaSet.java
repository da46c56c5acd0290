package oz.dm.hc;

import java.io.IOException;
import java.util.ArrayList;

import oz.framework.cp.io.OZDataOutputStream;

/**
 * The header of a data set's table as the client reads it (oz.cell.DataTable.readFrom on the 001
 * side): the table name, the row protocol, a note, the columns (primary), the secondary columns
 * and the count of child headers. Each column is its kind (1, a plain column), its SQL type
 * (java.sql.Types), its name and its empty flag.
 */
public class HCMetaSet {

    /** The row encoding RowDataSet writes (ValueBuffers.createByType on the client). */
    public static final String PROTOCOL_BYTEARRAY = "ByteArraySet";

    private String name;
    private String protocolName = PROTOCOL_BYTEARRAY;
    private String note = "";
    private final ArrayList columnNames = new ArrayList();
    private final ArrayList columnTypes = new ArrayList();

    public HCMetaSet(String name) {
        this.name = name;
    }

    public String GetName() {
        return name;
    }

    public void AddColumn(String columnName, int type) {
        columnNames.add(columnName);
        columnTypes.add(Integer.valueOf(type));
    }

    public int GetColumnCount() {
        return columnNames.size();
    }

    public String GetColumnName(int i) {
        return (String) columnNames.get(i);
    }

    public int GetColumnType(int i) {
        return ((Integer) columnTypes.get(i)).intValue();
    }

    public void SetNote(String note) {
        this.note = note == null ? "" : note;
    }

    /** Writes the header in the order the client's DataTable.readFrom reads it, with no child headers. */
    public void Write(OZDataOutputStream out) throws IOException {
        WriteColumns(out);
        out.writeInt(0);    // no child headers
    }

    /** The header up to its child headers: name, protocol, note, the columns and secondary columns. */
    public void WriteColumns(OZDataOutputStream out) throws IOException {
        out.writeUTF2(name);
        out.writeUTF2(protocolName);
        out.writeUTF2(note);
        int n = columnNames.size();
        out.writeInt(n);
        for (int i = 0; i < n; i++) {
            out.writeInt(1);
            out.writeInt(GetColumnType(i));
            out.writeUTF2(GetColumnName(i));
            out.writeBoolean(true);
        }
        out.writeInt(0);    // no secondary columns
    }
}
