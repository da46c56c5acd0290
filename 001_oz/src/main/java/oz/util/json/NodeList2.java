package oz.util.json;

import java.util.ArrayList;

/**
 * A JSON array.
 */
public class NodeList2 extends FormNode {
	private final ArrayList items = new ArrayList();

	public int getType() {
		return TYPE_ARRAY;
	}

	public void add(FormNode node) {
		items.add(node);
	}

	public int size() {
		return items.size();
	}

	public FormNode get(int index) {
		return (FormNode) items.get(index);
	}

	public String serialize() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) sb.append(',');
			FormNode n = (FormNode) items.get(i);
			sb.append(n == null ? "null" : n.serialize());
		}
		return sb.append(']').toString();
	}
}
