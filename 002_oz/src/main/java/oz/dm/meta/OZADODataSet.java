package oz.dm.meta;

import javax.xml.xpath.XPath;

import org.w3c.dom.Element;

/**
 * A set of an ADO recordset persisted as XML: the rows are its z:row elements, each field the
 * attribute of its name.
 */
public class OZADODataSet extends OZXMLSet {

    public OZADODataSet() {
        rowPath = "//*[local-name()='row']";
    }

    @Override
    protected String value(XPath xp, Element row, OZField field) {
        return row.hasAttribute(field.getFieldName()) ? row.getAttribute(field.getFieldName()) : null;
    }

    @Override
    public int getODI_ClassID() {
        return 216;
    }
}
