/*
 * Holds a cell's horizontal and vertical alignment codes, its indent and rotation, and its wrap
 * and shrink flags. hashValue and sameAs both read all six fields, so equal settings can be
 * recognised as one style, and alignmentName turns the codes into names.
 */
package app.export.excel.model;

import oz.export.ExportUtil;

public class CellAlignment {

	private int horizontal;

	private int vertical;

	private int indent;

	private int rotation;

	private boolean wrapped;

	private boolean shrink;

	/**
	 * Horizontal 0 and vertical 1 are what alignmentName reports as "general" and "center".
	 */
	public CellAlignment() {
		this.horizontal = 0;
		this.vertical = 1;
		this.rotation = 0;
		this.indent = 0;
		this.wrapped = false;
		this.shrink = false;
	}

	public CellAlignment(CellAlignment other) {
		this.horizontal = other.horizontal;
		this.vertical = other.vertical;
		this.rotation = other.rotation;
		this.indent = other.indent;
		this.wrapped = other.wrapped;
		this.shrink = other.shrink;
	}

	public int getHorizontal() {
		return horizontal;
	}

	public void setHorizontal(int value) {
		this.horizontal = value;
	}

	public int getVertical() {
		return vertical;
	}

	public void setVertical(int value) {
		this.vertical = value;
	}

	public int getRotation() {
		return rotation;
	}

	public boolean isWrapped() {
		return wrapped;
	}

	public void setWrapped(boolean value) {
		this.wrapped = value;
	}

	public boolean isShrink() {
		return shrink;
	}

	public void setShrink(boolean value) {
		this.shrink = value;
	}

	public int getIndent() {
		return indent;
	}

	// -90 and 360 are stored as special codes
	public void setIndent(int degrees) {
		// So -90 is stored as 90 - (-90) = 180 and 360 as 255; any other value, including 90, is
		// kept as given.
		if (degrees == -90) {
			this.indent = 90 - degrees;
		} else if (degrees == 360) {
			this.indent = 255;
		} else {
			this.indent = degrees;
		}
	}

	/**
	 * Horizontal takes codes 0 to 7 and vertical takes 0 to 4; any other code, such as vertical 5,
	 * returns "none".
	 */
	public static String alignmentName(boolean horizontal, int name) {
		if (horizontal) {
			switch (name) {
			case 0:
				return "general";
			case 1:
				return "left";
			case 2:
				return "center";
			case 3:
				return "right";
			case 4:
				return "fill";
			case 5:
				return "justify";
			case 6:
				return "centerContinuous";
			case 7:
				return "distributed";
			default:
				break;
			}
		} else {
			switch (name) {
			case 0:
				return "top";
			case 1:
				return "center";
			case 2:
				return "bottom";
			case 3:
				return "justify";
			case 4:
				return "distributed";
			default:
				break;
			}
		}
		return "none";
	}

	/**
	 * XORs the four ints, each passed to ExportUtil.rotateLeft with its own distance (3, 7, 19,
	 * 25), with bit 12 for wrapped and bit 21 for shrink; instances that sameAs accepts get equal
	 * values.
	 */
	public int hashValue() {
		return ExportUtil.rotateLeft(horizontal, 3) ^ ExportUtil.rotateLeft(vertical, 7)
				^ ExportUtil.rotateLeft(rotation, 19) ^ ExportUtil.rotateLeft(indent, 25) ^ (wrapped ? 4096 : 0)
				^ (shrink ? 2097152 : 0);
	}

	/**
	 * A null argument gives false, and the same object gives true without reading any fields.
	 */
	public boolean sameAs(CellAlignment that) {
		if (this == that) {
			return true;
		}
		if (that == null) {
			return false;
		}
		CellAlignment other = that;
		if (this.horizontal != other.horizontal) {
			return false;
		}
		if (this.vertical != other.vertical) {
			return false;
		}
		if (this.rotation != other.rotation) {
			return false;
		}
		if (this.indent != other.indent) {
			return false;
		}
		if (this.wrapped != other.wrapped) {
			return false;
		}
		if (this.shrink != other.shrink) {
			return false;
		}
		return true;
	}

}
