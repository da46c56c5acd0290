/*
 * Holds a picture's anchor, line format and effects, together with its image path, relationship id
 * and alt text.
 */
package app.export.excel.model;

public class Picture {

	private Anchor anchor;

	private LineFormat line;

	private Effects effects;

	private String path = "";

	private String name;

	private int column = 0;

	private int row = 0;

	private boolean keepAspect = false;

	private boolean locked = false;

	private String altText = "";
 
	/**
	 * Stays -1 until a relationship id is given.
	 */
	private int relId = -1;

	/**
	 * rowOffset sets the anchor's left and colOffset its top; the name argument is stored as the
	 * path, while the display name is "Picture 1" and keepAspect is true.
	 */
	public Picture(int rowOffset, int colOffset, int width, int height, String name, int relId) {
		this.anchor = new Anchor();
		this.line = new LineFormat();
		this.effects = new Effects();

		this.anchor.setLeft(rowOffset);
		this.anchor.setTop(colOffset);
		this.anchor.setWidth(width);
		this.anchor.setHeight(height);

		this.name = "Picture 1";
		this.path = name;

		this.column = 0;
		this.row = 0;

		this.keepAspect = true;

		this.locked = false;
		this.altText = "";
		this.relId = relId;
	}

	/**
	 * Creates an empty anchor, line format and effects; path stays "", relId stays -1 and
	 * keepAspect is false.
	 */
	public Picture() {
		this.anchor = new Anchor();
		this.line = new LineFormat();
		this.effects = new Effects();

		this.name = "Picture 1";
		this.column = 0;
		this.row = 0;

		this.keepAspect = false;
		this.locked = false;
		this.altText = "";
		this.relId = -1;
	}

	public Anchor getAnchor() {
		return anchor;
	}

	public LineFormat getLine() {
		return line;
	}

	public Effects getEffects() {
		return effects;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	public void setPath(String value) {
		this.path = value;
	}

	public void setRow(int i) {
		this.row = i;
	}

	public String getAltText() {
		return altText;
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * Setting alt text also marks the picture locked, and no method here clears that flag.
	 */
	public void setAltText(String value) {
		this.locked = true;
		this.altText = value;
	}
	
	public int getRelId() {
		return relId;
	}

	public void setRelId(int relId) {
		this.relId = relId;
	}
}
