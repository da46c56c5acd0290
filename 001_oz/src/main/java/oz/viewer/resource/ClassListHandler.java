/*
 * Reads an XML class list with SAX and feeds it to a ResourceCatalog. Opening a class element
 * starts a catalog entry from its NAME and TYPE attributes. Each type element sets the name and
 * image that its text is filed under, and the text reaches the catalog through store when the TYPE
 * element closes. Closing the class element calls commit, so begin, store and commit reach the
 * catalog in document order.
 */
package oz.viewer.resource;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.core.OZ;

public class ClassListHandler extends DefaultHandler {
    /**
     * Receives every begin, store and commit call; the handler keeps no entries of its own.
     */
    private ResourceCatalog registry;
    /**
     * Name and image from the latest type element; they stay set until the next type element
     * replaces them.
     */
    private String name;
    private String image;
    /**
     * Characters gathered since the last store; cleared only after a store, so blanks between
     * elements pile up here and are removed by trim when stored.
     */
    private String text = "";
    private boolean hasText = false;

    public ClassListHandler(ResourceCatalog registry) {
        this.registry = registry;
    }

    /**
     * Any failure, from building the parser to malformed XML, is caught here and reported through
     * OZ.SEND_ERROR with its message, so the caller gets no exception and the catalog keeps
     * whatever calls ran before the failure.
     */
    public void parse(byte[] bytes, int offset) {
        ByteArrayInputStream stream = null;
        SAXParserFactory factory = null;
        try {
            stream = new ByteArrayInputStream(bytes);
            factory = SAXParserFactory.newInstance();
            // Keep the parser from resolving external entities where it allows it
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            SAXParser parser = factory.newSAXParser();
            // The parser calls back into startElement, characters and endElement on this object,
            // so the fields above change during this call.
            parser.parse(stream, this);
        } catch (Throwable e) {
            OZ.SEND_ERROR(e.getMessage());
        } finally {
            // Closed in finally, so the stream is released after a parse error as well as after
            // success.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ex) {
                }
                stream = null;
            }

            factory = null;
        }

    }

    @Override
    public void startElement(String uri, String localName, String tag,
            Attributes attribs) {
        // SAX getValue returns null for a missing attribute, so begin can receive null for NAME or
        // TYPE.
        if (OZ.compareIgnoreCase(tag, "class") == 0) {
            registry.begin(attribs.getValue("NAME"), attribs.getValue("TYPE"));
        } else if (OZ.compareIgnoreCase(tag, "type") == 0) {
            this.name = attribs.getValue("NAME");
            this.image = attribs.getValue("IMAGE");
        }
    }

    @Override
    public void endElement(String uri, String localName, String tag) {
        if (OZ.compareIgnoreCase(tag, "class") == 0) {
            registry.commit();
        } else if (OZ.compareIgnoreCase(tag, "TYPE") == 0 && hasText) {
            // Example: <type NAME="a" IMAGE="b"> x </type> results in store("a", "b", "x").
            registry.store(this.name, this.image, this.text.trim());
            text = "";
        }
    }

    @Override
    public void characters(char[] chars, int offset, int length) {
        // The parser may split one text node across several calls, so the text is appended each
        // time and trimmed only when it is stored.
        this.text = this.text + new String(chars, offset, length);
        // hasText tells whether the text gathered so far holds more than blanks.
        if (!OZ.isNullOrEmpty(this.text.trim())) {
            hasText = true;
        } else {
            hasText = false;
        }
    }
}
