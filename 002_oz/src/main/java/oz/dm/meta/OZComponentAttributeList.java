package oz.dm.meta;

import org.xml.sax.AttributeList;
import org.xml.sax.helpers.AttributeListImpl;

/**
 * The attributes of an ODI element as the component received them, kept so they can be written
 * back (to a client or a copy of the module). put replaces the value of a name or adds it at the end.
 */
@SuppressWarnings("deprecation")
public class OZComponentAttributeList extends AttributeListImpl {

    public OZComponentAttributeList() {
        super();
    }

    public OZComponentAttributeList(AttributeList atts) {
        super(atts);
    }

    public void put(String name, String value) {
        String type = getType(name);
        removeAttribute(name);
        addAttribute(name, type == null ? "CDATA" : type, value);
    }
}
