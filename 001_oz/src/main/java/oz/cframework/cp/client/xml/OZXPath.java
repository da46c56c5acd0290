package oz.cframework.cp.client.xml;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.core.BarcodeException;

/** A node of an XML document (the document itself at first) that XPath expressions start from. */
public class OZXPath {
	private final Node node;
	private final XPath xpath = XPathFactory.newInstance().newXPath();

	public OZXPath(Node node) {
		this.node = node;
	}

	public Node getNode() {
		return node;
	}

	/** The first node the expression selects, or null. */
	public OZNode selectSingleNode(String expr) {
		Node n = (Node) evaluate(expr, XPathConstants.NODE);
		return n == null ? null : new OZNode(n);
	}

	/** The text of the first node the expression selects, or null when it selects none. */
	public String selectSingleNodeString(String expr) {
		Node n = (Node) evaluate(expr, XPathConstants.NODE);
		return n == null ? null : n.getTextContent();
	}

	public OZNodeList selectNodeList(String expr) {
		return new OZNodeList((NodeList) evaluate(expr, XPathConstants.NODESET));
	}

	private Object evaluate(String expr, javax.xml.namespace.QName type) {
		try {
			return xpath.evaluate(expr, node, type);
		} catch (XPathExpressionException e) {
			throw new BarcodeException(e);
		}
	}
}
