package oz.dm.meta;

/** A set of a user data store (OZUDSET). */
public class OZUDSet extends OZMSIDataSet {

    @Override
    public int getODI_ClassID() {
        return 202;
    }
}
