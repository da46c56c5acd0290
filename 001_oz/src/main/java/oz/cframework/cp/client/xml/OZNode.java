package oz.cframework.cp.client.xml;

import org.w3c.dom.Node;

/** A node an XPath expression selected. */
public class OZNode {
	private final Node node;

	public OZNode(Node node) {
		this.node = node;
	}

	public OZXPath getCurrentNode() {
		return new OZXPath(node);
	}
}
