/*
 * Reads an XML message list with SAX and fills an ErrorMessages table. Every opening element sets
 * the current code from its code attribute, and characters gather the text. Any closing element
 * that comes after non-blank text stores that text under the current code and starts the text
 * over. Parse errors are reported through OZ.SEND_ERROR instead of being thrown.
 */
package oz.viewer.resource;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.core.OZ;

public class CodeListHandler extends DefaultHandler {
    private ErrorMessages registry;
    private String code;
    private String text = "";
    private boolean hasText = false;

    public CodeListHandler(ErrorMessages registry) {
        this.registry = registry;
    }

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
            // The parser calls startElement, characters and endElement on this object, which
            // update code, text and hasText while parse runs.
            parser.parse(stream, this);
        } catch (Throwable e) {
            OZ.SEND_ERROR(e.getMessage());
        } finally {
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
        // Runs for every element, nested or not, so text is filed under the code of the element
        // opened last before it ends.
        this.code = attribs.getValue("code");
        this.code = OZ.trimStart(this.code);
        this.code = OZ.trimEnd(this.code);
    }

    @Override
    public void endElement(String uri, String localName, String tag) {
        // A closing element that follows only blanks stores nothing, so wrapper elements add no
        // empty entries. Example: <msg code="E1"> Not found </msg> stores "Not found" under "E1".
        if (hasText) {
            registry.putMessage(this.code, this.text.trim());
            text = "";
            hasText = false;
        }
    }

    @Override
    public void characters(char[] chars, int start, int length) {
        // Text can arrive in several chunks for one node, so it is accumulated and trimmed only
        // when it is stored.
        this.text = this.text + new String(chars, start, length);
        if (!OZ.isNullOrEmpty(this.text.trim())) {
            hasText = true;
        } else {
            hasText = false;
        }
    }
}
