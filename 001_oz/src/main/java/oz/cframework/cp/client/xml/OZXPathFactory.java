package oz.cframework.cp.client.xml;

import java.io.ByteArrayInputStream;
import java.io.Reader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;

import app.core.BarcodeException;

/** Parses an XML document into an OZXPath over the document node. */
public class OZXPathFactory {

	public static OZXPath createXPathDocument(byte[] data) {
		return parse(new InputSource(new ByteArrayInputStream(data)));
	}

	public static OZXPath createXPathDocument(Reader reader) {
		return parse(new InputSource(reader));
	}

	private static OZXPath parse(InputSource source) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			setFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
			setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
			setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return new OZXPath(factory.newDocumentBuilder().parse(source));
		} catch (Exception e) {
			throw new BarcodeException(e);
		}
	}

	private static void setFeature(DocumentBuilderFactory factory, String name, boolean value) {
		try {
			factory.setFeature(name, value);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}
}
