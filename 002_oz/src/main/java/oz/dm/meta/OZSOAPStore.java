package oz.dm.meta;

/** A SOAP service store: as a web service store, its sets posting SOAP envelopes. */
public class OZSOAPStore extends OZWSStore {

    @Override
    public int getODI_ClassID() {
        return 111;
    }
}
