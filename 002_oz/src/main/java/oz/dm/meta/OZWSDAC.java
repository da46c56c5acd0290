package oz.dm.meta;

import org.xml.sax.AttributeList;

/**
 * The service access of a web service store (OZWSDAC): where the store posts (URL), set on the
 * store it stands in.
 */
public class OZWSDAC extends OZAbstractComponent {

    public void setParent(OZComponent parent) {
        AttributeList atts = getAttr();
        if (parent instanceof OZHTTPStore && atts != null && atts.getValue("URL") != null)
            ((OZHTTPStore) parent).base = atts.getValue("URL");
    }
}
