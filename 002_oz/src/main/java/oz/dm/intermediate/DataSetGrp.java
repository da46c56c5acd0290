package oz.dm.intermediate;

import java.util.ArrayList;

import oz.dm.hc.HCMetaSet;

/**
 * The table of a data set name in a bound module: its header, whether it is hidden, its position
 * among the module's tables and the blocks bound into it.
 */
public class DataSetGrp extends IDataSetGrp {

    private final String name;
    private final boolean hidden;
    private final HCMetaSet meta;
    private final int position;
    private final ArrayList dataSets = new ArrayList();
    private int binds;

    public DataSetGrp(String name, boolean hidden, HCMetaSet meta, int position) {
        this.name = name;
        this.hidden = hidden;
        this.meta = meta;
        this.position = position;
    }

    public String GetDataSetName() {
        return name;
    }

    public boolean GetHidden() {
        return hidden;
    }

    public HCMetaSet GetMetaSet() {
        return meta;
    }

    public int GetPosition() {
        return position;
    }

    /** The id of the next real-time bind of the set: its table's position and the bind's number. */
    public int GetSetIDIndex() {
        return (position << 24) | (binds++ & 0xFFFFFF);
    }

    public void AddDataSet(IDataSet ids) {
        dataSets.add(ids);
    }

    public IDataSet[] GetDataSets() {
        return (IDataSet[]) dataSets.toArray(new IDataSet[dataSets.size()]);
    }
}
