/*
 * Base tree node holding the parent element link. asElement returns the node cast to ParserRule
 * only when isElement reports true.
 */
package markup.tree;

public class Node {

	private ParserRule parent;
	
	public ParserRule getParent() {
		return parent;
	}

	public void setParent(ParserRule parent) {
		this.parent = parent;
	}
	
	@Override
	public String toString() {
		return "";
	}

	public boolean isElement() {
		return false;
	}

	public ParserRule asElement() {
		if (this.isElement())	return (ParserRule)this;
		return null;
	}
	

}
