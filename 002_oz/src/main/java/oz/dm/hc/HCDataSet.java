package oz.dm.hc;

/**
 * The rows of a data set kept in memory (see HCAbstractDataSet).
 */
public class HCDataSet extends HCAbstractDataSet {

    public HCDataSet(String name, HCMetaSet meta) {
        super(name, meta);
    }
}
