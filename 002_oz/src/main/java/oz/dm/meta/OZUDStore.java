package oz.dm.meta;

/** A user data store (OZUDSTORE): a multi-set store of the user's class. */
public class OZUDStore extends OZMSIDataStore {

    @Override
    public int getODI_ClassID() {
        return 102;
    }
}
