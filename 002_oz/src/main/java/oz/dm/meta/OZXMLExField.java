package oz.dm.meta;

import org.xml.sax.AttributeList;

/** A field whose value stands at XPATH in the row's element (its field name when none is given). */
public class OZXMLExField extends OZBasicDataField {

    private String xpath;

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        xpath = atts.getValue("XPATH");
    }

    public String getXPath() {
        return xpath == null || xpath.length() == 0 ? getFieldName() : xpath;
    }
}
