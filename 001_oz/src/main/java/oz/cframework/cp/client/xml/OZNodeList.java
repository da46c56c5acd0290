package oz.cframework.cp.client.xml;

import org.w3c.dom.NodeList;

/** The nodes an XPath expression selected, walked with next() from before the first. */
public class OZNodeList {
	private final NodeList nodes;
	private int index = -1;

	public OZNodeList(NodeList nodes) {
		this.nodes = nodes;
	}

	public int getSize() {
		return nodes.getLength();
	}

	/** Moves back to before the first node. */
	public void first() {
		index = -1;
	}

	public boolean next() {
		if (index + 1 < nodes.getLength()) {
			index++;
			return true;
		}
		return false;
	}

	/** The text of the current node. */
	public String getValue() {
		return nodes.item(index).getTextContent();
	}

	public OZXPath getCurrentNode() {
		return new OZXPath(nodes.item(index));
	}
}
