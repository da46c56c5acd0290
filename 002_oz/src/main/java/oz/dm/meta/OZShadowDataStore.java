package oz.dm.meta;

import oz.dm.OZBindException;

/**
 * The store of an OZSHADOWDATAGROUP element: its shadow sets read the rows of another set of the
 * module instead of querying a source of their own. The source set hands its result set out
 * already moved to its first row (getOZResultSet(OZShadowDataStore)) and records here whether
 * there was none.
 */
public class OZShadowDataStore extends OZAbstractDataStore {

    /** True when the source set's result set has no (more) rows. */
    private boolean endUp = false;

    public OZShadowDataStore() {
    }

    public boolean isEndUp() {
        return endUp;
    }

    public void setEndUp(boolean endUp) {
        this.endUp = endUp;
    }

    /** Starts a bind: no row of the source has been read yet. */
    @Override
    public void init() throws OZBindException {
        endUp = false;
    }

    /** The store holds nothing of its own to release. */
    @Override
    public void free() {
    }

    @Override
    public int getODI_ClassID() {
        return 107;
    }
}
