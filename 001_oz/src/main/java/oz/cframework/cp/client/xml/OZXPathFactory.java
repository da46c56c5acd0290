package oz.cframework.cp.client.xml;

import java.io.ByteArrayInputStream;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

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
			return new OZXPath(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source));
		} catch (Exception e) {
			throw new BarcodeException(e);
		}
	}
}
