/*
 * Reports parser setup failures under the XML-Parser-Configurator component; the message-only form
 * uses code -1905.
 */
package oz.xml;

import oz.dm.OZBindException;

public class XmlParserException extends OZBindException {
	public XmlParserException(int err, String msg, Throwable t) {
		super(err, "XML-Parser-Configurator", msg, t);
	}
	
	public XmlParserException(String msg) {
		this(-1905, msg, null);
	}
}
