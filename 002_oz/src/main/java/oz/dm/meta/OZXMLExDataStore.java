package oz.dm.meta;

/** An XML store: the XML of its sets is read at their URL (or file:) relative to the store's URL. */
public class OZXMLExDataStore extends OZHTTPStore {

    @Override
    public int getODI_ClassID() {
        return 105;
    }
}
