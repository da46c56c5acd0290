package oz.dm.hc;

import java.util.ArrayList;

/**
 * Rows of a data set kept in memory, with their table header: the copy of a set's rows that a
 * shadow set reads.
 */
public abstract class HCAbstractDataSet {

    protected String name;
    protected HCMetaSet meta;
    protected ArrayList rows = new ArrayList();

    protected HCAbstractDataSet(String name, HCMetaSet meta) {
        this.name = name;
        this.meta = meta;
    }

    public String GetDataSetName() {
        return name;
    }

    public HCMetaSet GetMetaSet() {
        return meta;
    }

    public void SetMetaSet(HCMetaSet meta) {
        this.meta = meta;
    }

    public void AddRow(Object[] row) {
        rows.add(row);
    }

    public int GetRowCount() {
        return rows.size();
    }

    /** The values of a row, in column order. */
    public Object[] GetRow(int index) {
        return (Object[]) rows.get(index);
    }

    /** Drops the rows kept; the set can then take new ones. */
    public void Close() {
        rows.clear();
    }
}
