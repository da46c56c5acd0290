/*
 * Holds a drawn shape's anchors, line settings, arrowheads, geometry and flags as integer codes,
 * and turns each code into its name string. An unknown code gives "ERROR", or "NOT SUPPORT" for
 * geometry, rather than throwing.
 */
package app.export.excel.model;

public class Shape {

	private int id = 0;

	private String name = "Shape 1";

	private Anchor primaryAnchor;

	private Anchor secondaryAnchor;

	private int offset = 0;

	private int compoundType = 0;

	private int dashType = 0;

	/**
	 * Line width in EMU, set only through setWidthPoints.
	 */
	private int widthEmu = 0;

	private int rotation = 0;

	private int anchor = 0;

	/**
	 * Stays -1 until setConnectorId is called.
	 */
	private int connectorId = -1;

	/**
	 * 0 matches no geometry name, so geometry() returns "NOT SUPPORT" until setGeometryType gives
	 * 1, 2, 3 or 20.
	 */
	private int geometryType = 0;

	/**
	 * A new shape is visible and locked but not hidden.
	 */
	private boolean visible = true;
	private boolean locked = true;
	private boolean hidden = false;

	private int startType;

	private int startWidth;

	private int startLength;

	private int endType;

	private int endWidth;

	private int endLength;

	private int zOrder;

	/** Set when the shape was stored with its y values swapped. */
	private boolean flipped = false;

	/**
	 * The row and column offsets set the left and top of the primary anchor. The type argument is stored as
	 * the z-order. Both arrows start as "none", with medium width and length.
	 */
	public Shape(int rowOffset, int colOffset, int width, int height, int type) {
		this.primaryAnchor = new Anchor();
		// The secondary anchor is created empty; only the primary one gets the constructor's
		// position and size.
		this.secondaryAnchor = new Anchor();

		this.primaryAnchor.setLeft(rowOffset);
		this.primaryAnchor.setTop(colOffset);
		this.primaryAnchor.setWidth(width);
		this.primaryAnchor.setHeight(height);

		startType = 0;
		startWidth = 1;
		startLength = 1;

		endType = 0;
		endWidth = 1;
		endLength = 1;

		this.zOrder = type;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Anchor getPrimaryAnchor() {
		return primaryAnchor;
	}

	public Anchor getSecondaryAnchor() {
		return secondaryAnchor;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int value) {
		offset = value;
	}

	public void setDashType(int value) {
		dashType = value;
	}

	/**
	 * Stores EMU at 12700 per point, truncated: 1.5 points gives 19050 and 0.75 gives 9525.
	 */
	public void setWidthPoints(double widthPts) {
		widthEmu = (int) (widthPts * 12700D);
	}

	public int getWidthEmu() {
		return widthEmu;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getConnectorId() {
		return this.connectorId;
	}

	public void setConnectorId(int value) {
		this.connectorId = value;
	}

	public int getGeometryType() {
		return this.geometryType;
	}

	public void setGeometryType(int value) {
		this.geometryType = value;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * value sets the arrowhead type, pt its width code and ln its length code; getArrowType,
	 * getArrowWidth and getArrowLength decode them.
	 */
	public void setStartArrow(int value, int pt, int ln) {
		this.startType = value;
		this.startWidth = pt;
		this.startLength = ln;
	}

	public void setEndArrow(int value, int pt, int ln) {
		this.endType = value;
		this.endWidth = pt;
		this.endLength = ln;
	}

	/**
	 * Codes 0 to 10 name preset dash styles, with 0 giving "solid"; for example 6 gives "dash" and
	 * 11 gives "ERROR".
	 */
	public String dashStyle() {
		switch (dashType) {
		case 0:
			return "solid";
		case 1:
			return "sysDash";
		case 2:
			return "sysDot";
		case 3:
			return "sysDashDot";
		case 4:
			return "sysDashDotDot";
		case 5:
			return "dot";
		case 6:
			return "dash";
		case 7:
			return "lgDash";
		case 8:
			return "dashDot";
		case 9:
			return "lgDashDot";
		case 10:
			return "lgDashDotDot";
		default:
		}
		return "ERROR";
	}

	/**
	 * compoundType starts at 0, which gives "sng"; codes 1 to 4 give the other names.
	 */
	public String compoundStyle() {
		switch (compoundType) {
		case 0:
			return "sng";
		case 1:
			return "dbl";
		case 2:
			return "thickThin";
		case 3:
			return "thinThick";
		case 4:
			return "tri";
		default:
			break;
		}
		return "ERROR";
	}

	public String geometry() {
		switch (geometryType) {
		case 1:
			return "rect";
		case 2:
			return "roundRect";
		case 3:
			return "ellipse";
		case 20:
			return "line";
		default:
			break;
		}
		return "NOT SUPPORT";
	}

	/**
	 * end true reads the end arrow and false the start one; a new shape gives "none" for both.
	 */
	public String getArrowType(boolean end) {
		switch (end ? endType : startType) {
		case 0:
			return "none";
		case 1:
			return "triangle";
		case 2:
			return "stealth";
		case 3:
			return "diamond";
		case 4:
			return "oval";
		case 5:
			return "arrow";
		default:
			break;
		}
		return "ERROR";
	}

	/**
	 * Width and length share the codes 0, 1 and 2 for sm, med and lg, and a new shape starts both
	 * arrows at 1, med.
	 */
	public String getArrowWidth(boolean end) {
		switch (end ? endWidth : startWidth) {
		case 0:
			return "sm";
		case 1:
			return "med";
		case 2:
			return "lg";
		default:
			break;
		}
		return "ERROR";
	}

	/**
	 * Uses the same codes as getArrowWidth.
	 */
	public String getArrowLength(boolean end) {
		switch (end ? endLength : startLength) {
		case 0:
			return "sm";
		case 1:
			return "med";
		case 2:
			return "lg";
		default:
			break;
		}
		return "ERROR";
	}

	/**
	 * Holds the constructor's type argument until setZOrder replaces it.
	 */
	public int getZOrder() {
		return zOrder;
	}


	public void setZOrder(int zOrder) {
		this.zOrder = zOrder;
	}

	public boolean isFlipped() {
		return flipped;
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}
}
