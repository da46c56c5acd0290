/*
 * Contract for objects that save themselves into a DOM element and load from SAX attributes.
 */
package oz;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.AttributeList;

public interface OZPersistent extends OZBean
{
	Element xmlSave(Document doc, Element parent) throws OZException ;
	void setAttr(AttributeList attrList) throws OZException;

}
