package oz.dm.meta;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.framework.policy.ExceptionFactory;
import oz.uds.rs.RowsResultSet;
import oz.framework.errorcode.OZErrorCode;

/**
 * A set of XML data: its text, with the module's parameters put in, names the file or URL in its
 * file or HTTP store. Each element found by ROWPATH (an XPath) is a row; a field's value is the
 * text of the row's child element of the field's name, else the row's attribute of that name.
 */
public class OZXMLSet extends OZRSDataSet {

    protected String rowPath = "/*/*";

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        if (atts.getValue("ROWPATH") != null && atts.getValue("ROWPATH").length() > 0)
            rowPath = atts.getValue("ROWPATH");
    }

    /** The source of the set's XML: the file or URL its text names. */
    protected InputStream source(String text) throws OZBindException {
        return OZCSVSet.open(this, text);
    }

    /** The value of a field in a row element. */
    protected String value(XPath xp, Element row, OZField field) throws Exception {
        NodeList children = row.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
            if (children.item(i) instanceof Element && children.item(i).getNodeName().equals(field.getFieldName()))
                return children.item(i).getTextContent();
        return row.hasAttribute(field.getFieldName()) ? row.getAttribute(field.getFieldName()) : null;
    }

    @Override
    public ResultSet getResultSet() throws OZBindException {
        String text = getExecuteQuery();
        try (InputStream in = source(text)) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setExpandEntityReferences(false);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = f.newDocumentBuilder().parse(in);
            XPath xp = XPathFactory.newInstance().newXPath();
            NodeList nodes = (NodeList) xp.evaluate(rowPath, doc, XPathConstants.NODESET);
            OZField[] fields = getDataFields();
            List rows = new ArrayList();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node n = nodes.item(i);
                if (!(n instanceof Element))
                    continue;
                Object[] row = new Object[fields.length];
                for (int c = 0; c < fields.length; c++)
                    row[c] = value(xp, (Element) n, fields[c]);
                rows.add(row);
            }
            return new RowsResultSet(getName(), OZCSVSet.fieldNames(this), null, rows);
        } catch (OZBindException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "Fail to read the XML of " + getName() + " : " + e.getMessage(), e);
        }
    }

    @Override
    public void releaseResultSet(ResultSet rst) {
        try {
            if (rst != null)
                rst.close();
        } catch (SQLException e) {
        }
    }

    @Override
    public int getODI_ClassID() {
        return 204;
    }
}
