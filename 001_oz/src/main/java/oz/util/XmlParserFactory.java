package oz.util;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Makes SAX parsers for report templates, with external entities turned off where the parser
 * allows it (as CodeListHandler and ClassListHandler do).
 */
public class XmlParserFactory {
	private XmlParserFactory() {
	}

	public static SAXParser newParser() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignored) {
			// a parser without these features is used as it is
		}
		return factory.newSAXParser();
	}
}
