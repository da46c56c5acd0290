package oz.dm.convert;

import oz.dm.hc.HCAbstractDataSet;
import oz.dm.hc.HCDataSet;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.RowDataSet;

/**
 * Copies the rows a set has just bound (an IDataSet) into an in-memory set (HC) that a shadow set
 * reads.
 */
public class ConvertI2HC {

    /** A new in-memory set named setName holding the rows of ids. */
    public static HCDataSet Transe(IDataSet ids, IDataModule idm, String setName) {
        HCDataSet hc = new HCDataSet(setName, ids instanceof RowDataSet ? ((RowDataSet) ids).GetMetaSet() : null);
        copyRows(hc, ids);
        return hc;
    }

    /** Fills the in-memory set hc (emptied by Close) with the rows of ids and returns it. */
    public static HCDataSet Transe(HCAbstractDataSet hc, IDataSet ids, IDataModule idm) {
        if (ids instanceof RowDataSet && ((RowDataSet) ids).GetMetaSet() != null)
            hc.SetMetaSet(((RowDataSet) ids).GetMetaSet());
        copyRows(hc, ids);
        return (HCDataSet) hc;
    }

    private static void copyRows(HCAbstractDataSet hc, IDataSet ids) {
        if (ids instanceof RowDataSet) {
            Object[] row = ((RowDataSet) ids).GetRowData();
            if (row != null)
                hc.AddRow(row.clone());
        }
    }
}
