package oz.util.form;

import java.util.ArrayList;

/**
 * An array of a JSON tree.
 */
public class FormArray extends FormNode {
	private final ArrayList<FormNode> items = new ArrayList<FormNode>();

	public int getType() {
		return TYPE_ARRAY;
	}

	public void add(FormNode node) {
		items.add(node);
	}

	public int size() {
		return items.size();
	}

	public int getLength() {
		return items.size();
	}

	/** The node at the index, or null outside the array. */
	public FormNode get(int index) {
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return items.get(index);
	}

	public FormNode getNode(int index) {
		return get(index);
	}

	public FormNode item(int index) {
		return get(index);
	}

	public String toText() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			FormNode node = items.get(i);
			sb.append(node == null ? "null" : node.toText());
		}
		return sb.append(']').toString();
	}
}
