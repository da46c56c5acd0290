package oz.dm.meta;

/** A web service store: its sets post their request to the service at the store's URL. */
public class OZWSStore extends OZHTTPStore {

    @Override
    public int getODI_ClassID() {
        return 110;
    }
}
