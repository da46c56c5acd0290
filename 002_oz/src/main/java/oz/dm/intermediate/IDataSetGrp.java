package oz.dm.intermediate;

import oz.dm.hc.HCMetaSet;

/**
 * The table of a data set name in a bound module: its header (meta set), whether it is hidden,
 * and the blocks (IDataSet) bound into it, one per bind of the set.
 */
public abstract class IDataSetGrp {

    /** Rows of the last real-time bind, kept for shadow sets. */
    public int rowCountForRealtimeShadow;

    public abstract String GetDataSetName();

    public abstract boolean GetHidden();

    public abstract HCMetaSet GetMetaSet();

    /** The set id for the next block: the table's position in the top byte, the block number below. */
    public abstract int GetSetIDIndex();

    public abstract void AddDataSet(IDataSet ids);
}
