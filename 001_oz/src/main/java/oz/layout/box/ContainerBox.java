/*
 * Box that keeps an ordered list of child boxes and sets each child's parent as it is added. It
 * also holds a line index and a text alignment, both starting at -1.
 */
package oz.layout.box;

import app.core.ObjectList;
import app.html.tree.CellDecoration;

public class ContainerBox extends Box {

	private int lineIndex;
	private int textAlign;
	private ObjectList children;

	public ContainerBox() {
		this(null);
	}

	public ContainerBox(CellDecoration style) {
		super(style, false);
		children = new ObjectList(Box.class);

		lineIndex = -1;
		textAlign = -1;
	}

	/**
	 * b must be a ContainerBox. Only lineIndex and textAlign are copied, not the children, so copy
	 * returns a box with no children.
	 */
	@Override
	protected void copyFrom(Box b) {
		super.copyFrom(b);

		lineIndex = ((ContainerBox) b).lineIndex;
		textAlign = ((ContainerBox) b).textAlign;
	}

	@Override
	public Box copy() {
		ContainerBox c = new ContainerBox(getStyle());
		c.copyFrom(this);
		return c;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public void setLineIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	public int getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
	}

	public boolean isEmpty() {
		return children.size() == 0;
	}

	public void addChild(Box child) {
		child.setParent(this);
		children.add(child);
	}

	public int childCount() {
		return children.size();
	}

	public Box getChild(int index) {
		return (Box) children.get(index);
	}	

}
