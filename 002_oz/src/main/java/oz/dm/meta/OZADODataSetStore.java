package oz.dm.meta;

/** A store of ADO recordsets persisted as XML, read at their URL relative to the store's URL. */
public class OZADODataSetStore extends OZHTTPStore {

    @Override
    public int getODI_ClassID() {
        return 112;
    }
}
