package oz.dm.meta;

import org.xml.sax.AttributeList;

/**
 * A query set of a multi data set group (OZRDBMULTISET): it runs its query as a query set does;
 * INDEX orders it in its group, the lowest being the host.
 */
public class OZRDBMultiDataSet extends OZDBQuerySet implements IMultiDataSet {

    private int index;

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        try {
            index = Integer.parseInt(atts.getValue("INDEX").trim());
        } catch (RuntimeException e) {
            index = 0;
        }
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int getODI_ClassID() {
        return 213;
    }
}
