package oz.dm.meta;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** An XML set whose fields (OZXMLEXFIELD) name their value by an XPath relative to the row element. */
public class OZXMLExDataSet extends OZXMLSet {

    @Override
    protected String value(XPath xp, Element row, OZField field) throws Exception {
        if (!(field instanceof OZXMLExField))
            return super.value(xp, row, field);
        Node n = (Node) xp.evaluate(((OZXMLExField) field).getXPath(), row, XPathConstants.NODE);
        return n == null ? null : n.getTextContent();
    }

    @Override
    public int getODI_ClassID() {
        return 209;
    }
}
