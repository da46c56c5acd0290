/*
 * Holds one page's setup (paper kind, margins, paper size, an orientation flag, page and band
 * indexes, and the `angle` and `border` values) and derives rounded, scaled and inset views of it.
 * Scaling is read from the owning ShapeDocument at this item's index, and is 1 when there is no
 * owner or the index is negative. writeTo, readFrom and load share one binary field order, and
 * appendJson emits a compact JSON fragment. checkDisplaced compares the stored size with the
 * owner's clientList entry at the same index.
 */
package oz.viewer.layout;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZ;
import app.core.Point2;
import app.core.Bounds;
import app.core.IntSize;
import app.core.SessionState;
import app.client.shape.ShapeDocument;
import oz.client.Dimensions;
import oz.client.Rect;
import oz.util.TextBuffer;

public class PageItem
{
	/**
	 * Paper kind code; getPaperType, getPaperKind and the JSON key "t" all report this value.
	 */
	private int                  kind;
	private Rect           bounds = new Rect();
	/**
	 * Serialized as a float, and returned by getIndent only while border is 0.
	 */
	private double                 angle;
	/**
	 * Changing it through setBorder also moves colorIndex: 0 for border 0 or 1, otherwise 1.
	 */
	private int                  border;
	/**
	 * Paper width and height before scaling and before margins are taken off.
	 */
	private Dimensions 		position = new Dimensions();
	/**
	 * Doubles as the orientation flag: true reads as portrait, false as landscape.
	 */
	private boolean              visible;
	private int                  index;
	private int                  bandIndex;
	private int                  colorIndex;
	private boolean              locked;
	private ShapeDocument              owner;
	/**
	 * Starts at all zeros in both constructors and is not part of the binary or JSON output.
	 */
	public Rect                  offset = new Rect();
	/**
	 * Reset to false by both constructors and not serialized.
	 */
	public boolean               dirty;

	/**
	 * Copies the given position so later changes to the caller's Dimensions do not reach this item;
	 * new items start with kind 1, no border, visible and unlocked.
	 */
	public PageItem(ShapeDocument owner, int index, int bandIndex, Dimensions position, double left, double top, double right, double bottom)
	{
		this.owner 				= owner;
		this.index             	= index;
		this.bandIndex			= bandIndex;
		this.position           = new Dimensions(position);
		this.bounds.left        = left;
		this.bounds.top         = top;
		this.bounds.right       = right;
		this.bounds.bottom      = bottom;
		this.angle              = 0;
		this.kind               = 1;
		this.border             = 0;
		this.colorIndex         = 0;
		this.visible            = true;
		this.locked             = false;
		this.offset.set(0, 0, 0, 0);
		this.dirty              = false;
	}

	/**
	 * Builds a duplicate of item under a new index and band index, taking every other setting from
	 * item. The offset and dirty values are reset rather than carried over.
	 */
	public PageItem(int index, int bandIndex, PageItem item)
	{
		this.owner 				= item.owner;
		this.index             	= index;
		this.bandIndex			= bandIndex;
		this.kind               = item.kind;
		this.bounds             = new Rect(item.bounds);
		this.angle              = item.angle;
		this.border             = item.border;
		this.colorIndex         = item.colorIndex;
		this.position           = new Dimensions(item.position);
		this.visible            = item.visible;
		this.locked             = item.locked;
		offset.set(0, 0, 0, 0);
		this.dirty              = false;
	}

	public ShapeDocument getOwner()
	{
		return this.owner;
	}

	public int getBandIndex()
	{
		return bandIndex;
	}

	public int getIndex()
	{
		return this.index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public void setPosition(Dimensions d)
	{
		this.position = new Dimensions(d);
	}

	/**
	 * With isScaled true, returns the stored Dimensions object itself, so changes made through it
	 * reach this item. With false, returns a new size with the margins subtracted; for example,
	 * width 210 with left 10 and right 15 gives 185.
	 */
	public Dimensions getPosition(boolean isScaled)
	{
		if (isScaled) return this.position;

		Dimensions p = new Dimensions();
		p.width = this.position.width - this.bounds.left - bounds.right;
		p.height = this.position.height - this.bounds.top - bounds.bottom;

		return p;
	}

	public Dimensions getPositionCopy()
	{
		return new Dimensions(this.position);
	}

	public Dimensions getContentPosition()
	{
		Dimensions p = new Dimensions();
		p.width = this.position.width - this.bounds.left - bounds.right;
		p.height = this.position.height - this.bounds.top - bounds.bottom;

		return p;
	}
	
	/**
	 * Each side is rounded separately; a width of 209.6 becomes 210.
	 */
	public Point2 getRect()
	{
		Point2 p = new Point2();
		p.x = (int) OZ.roundToLong(this.position.width);
		p.y = (int) OZ.roundToLong(this.position.height);
		
		return p;
	}
	
	/**
	 * Multiplies both sides by getScale(); width 100 at scale 1.5 becomes 150. Without an owner or
	 * with a negative index, the unscaled size comes back.
	 */
	public Dimensions getScaledPosition()
	{
		if ((this.owner == null) || (this.index < 0)) return getPositionCopy();

		double scale = getScale();

		Dimensions p = new Dimensions();
		p.width = this.position.width * scale;
		p.height = this.position.height * scale;

		return p;
	}

	/**
	 * Rounds after scaling, so width 100.4 at scale 1.5 gives 150.6 and then 151.
	 */
	public Point2 getScaledRect()
	{
		if ((this.owner == null) || (this.index < 0)) return getRect();

		double scale = getScale();

		Point2 p = new Point2();
		p.x = (int) OZ.roundToLong(this.position.width * scale);
		p.y = (int) OZ.roundToLong(this.position.height * scale);

		return p;
	}

	/** The paper size (the stored position) and its orientation flag (the "o" of the page JSON). */
	public Dimensions getSize() { return getPositionCopy(); }
	public void setSize(Dimensions d) { setPosition(d); }
	public boolean isPortrait() { return isVisible(); }
	public void setPortrait(boolean portrait) { setVisible(portrait); }
	public boolean isLandscape() { return !isVisible(); }
	/** Orientation as java.awt.print.PageFormat codes: PORTRAIT 1, LANDSCAPE 0. */
	public int getOrientation() { return isVisible() ? 1 : 0; }
	/** The paper size rounded to whole units, as x (width) and y (height). */
	public Point2 getPageSize() { return getRect(); }
	/** The area inside the margins, in whole units. */
	public java.awt.Rectangle getClientArea() { Bounds m = getMargins(); Dimensions d = getSize();
		// The margins are already rounded by getMargins, and the resulting width and height are
		// truncated. A 210x297 page with margins 10, 10, 15 and 20 gives a rectangle at (10,10)
		// sized 185 by 267.
		return new java.awt.Rectangle((int) m.left, (int) m.top, (int) (d.width - m.left - m.right), (int) (d.height - m.top - m.bottom)); }
	public int getPaperType() { return getKind(); }
	public int getPaperKind() { return getKind(); }
	/** The paper size rounded to whole units. */
	public IntSize getPaperDimension() { Dimensions d = getSize(); return new IntSize((int) OZ.roundToLong(d.width), (int) OZ.roundToLong(d.height)); }
	public double scale() { return getScale(); }
	public void setMargins(Rect margins) { setBounds(margins); }

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
	public int getKind()
	{
		return this.kind;
	}

	public boolean isVisible()
	{
		return this.visible;
	}

	public void setKind(int kind)
	{
		this.kind = kind;
	}

	public Rect getBounds()
	{
		return new Rect(this.bounds);
	}
	
	/** The page margins, unrounded (the same rectangle as getBounds). */
	public Rect getMargin()
	{
		return getBounds();
	}

	/**
	 * Each margin is rounded independently to a whole number.
	 */
	public Bounds getMargins()
	{
		Bounds p = new Bounds();
		p.left = (int) OZ.roundToLong(this.bounds.left);
		p.top = (int) OZ.roundToLong(this.bounds.top);
		p.right = (int) OZ.roundToLong(this.bounds.right);
		p.bottom = (int) OZ.roundToLong(this.bounds.bottom);
		
		return p;
	}

	/** Top-left corner of the area inside the margins, in page units. */
	public app.core.DoublePoint getOrigin()
	{
		return new app.core.DoublePoint(this.bounds.left, this.bounds.top);
	}

	public app.core.DoublePoint origin() { return getOrigin(); }

	public void setBounds(Rect bounds)
	{
		this.bounds = new Rect(bounds);
	}

	public void setAngle(double angle)
	{
		this.angle = angle;
	}
	
	public double getAngle()
	{
		return this.angle;
	}

	/**
	 * load calls this after construction, so colorIndex follows the loaded border. readFrom
	 * assigns border directly and leaves colorIndex as it was.
	 */
	public void setBorder(int border)
	{
		this.border = border;
		if ((border == 0) || (border == 1))
		{
			setColorIndex(0);
		}
		else
		{
			setColorIndex(1);
		}
	}
	
	public int getBorder()
	{
		return this.border;
	}

	/** Gutter (book-binding margin) added on every page: the margin in gutter mode 0, else 0. */
	public double getIndent()
	{
		return this.border == 0 ? this.angle : 0;
	}

	public void setColorIndex(int index)
	{
		this.colorIndex = index;
	}
	
	public int getColorIndex()
	{
		return this.colorIndex;
	}
	
	/**
	 * Falls back to 1 when there is no owner or the index is negative; otherwise the owner's scale
	 * for this index.
	 */
	public double getScale()
	{
		if ((this.owner == null) || (this.index < 0)) return 1;

		return owner.getScaledValue(this.index);
	}
	
	/** the scale is the owner's page scale at this item's index */
	public double getZoom()
	{
		return getScale();
	}

	/**
	 * Writes only when the index lies inside owner.pageScales; otherwise the call has no effect.
	 */
	public void setZoom(double zoom)
	{
		if ((this.owner != null) && (this.index >= 0) && (this.index < owner.pageScales.count()))
			owner.pageScales.set(this.index, zoom);
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	/**
	 * The field order here must match readFrom and load exactly. Doubles are narrowed to float, so
	 * precision beyond float is lost on a round trip. colorIndex is not written and is derived
	 * again from border on load.
	 */
	public void writeTo(CJDataOutputStream stream, int fileVersion) throws IOException
	{
		stream.writeInt(this.kind);
		OZ.writeFloatOrNan(stream, (float) this.bounds.left);
		OZ.writeFloatOrNan(stream, (float) this.bounds.top);
		OZ.writeFloatOrNan(stream, (float) this.bounds.right);
		OZ.writeFloatOrNan(stream, (float) this.bounds.bottom);
		OZ.writeFloatOrNan(stream, (float) this.angle);
		stream.writeInt(this.border);

		OZ.writeFloatOrNan(stream, (float) this.position.width);
		OZ.writeFloatOrNan(stream, (float) this.position.height);
		stream.writeBoolean(this.visible);
		stream.writeInt(this.index);
		stream.writeInt(this.bandIndex);
		stream.writeBoolean(this.locked);
	}

	/**
	 * Reads the same order writeTo produces and always reads bandIndex, whatever fileVersion is.
	 * It fills the existing bounds and position objects in place.
	 */
	public void readFrom(CJDataInputStream stream, int fileVersion) throws IOException
	{
		kind = stream.readInt();
		bounds.left = OZ.readFloatOrNan(stream);
		bounds.top = OZ.readFloatOrNan(stream);
		bounds.right = OZ.readFloatOrNan(stream);
		bounds.bottom = OZ.readFloatOrNan(stream);
		angle = OZ.readFloatOrNan(stream);

		border = stream.readInt();
		position.width = OZ.readFloatOrNan(stream);
		position.height = OZ.readFloatOrNan(stream);

		visible = stream.readBoolean();
		index = stream.readInt();
		
		bandIndex = stream.readInt();
		locked = stream.readBoolean();
	}
	
	/**
	 * Only streams with fileVersion 1002 or higher carry the band index; older streams leave it at
	 * 0. A locked flag is read in both cases, so the field order differs between versions.
	 */
	public static PageItem load(ShapeDocument owner, CJDataInputStream stream, int fileVersion) throws IOException
	{
		int kind = stream.readInt();
		double left = OZ.readFloatOrNan(stream);
		double top = OZ.readFloatOrNan(stream);
		double right = OZ.readFloatOrNan(stream);
		double bottom = OZ.readFloatOrNan(stream);
		double angle = OZ.readFloatOrNan(stream);
		int border = stream.readInt();
		Dimensions position = new Dimensions();
		position.width = OZ.readFloatOrNan(stream);
		position.height = OZ.readFloatOrNan(stream);

		boolean visible = stream.readBoolean();
		int index = stream.readInt();
	
		int bandIndex = 0;
		if (fileVersion >= 1002)
		{
			bandIndex = stream.readInt();
		}
		boolean locked = stream.readBoolean();

		PageItem item = new PageItem(owner, index, bandIndex, position, left, top, right, bottom);
		
		item.setKind(kind);
		item.setBorder(border);
		item.setAngle(angle);
		item.setVisible(visible);
		item.setLocked(locked);
		
		return item;
	}
	
	/**
	 * Emits only the comma-separated key/value pairs without surrounding braces, so the caller
	 * supplies the enclosing object. Margins go under m_l/m_t/m_r/m_b, the size under cx/cy,
	 * border under bb and the orientation flag under o.
	 */
	public void appendJson(TextBuffer j)
	{
		j.append("\"t\":");
		j.appendInt(getKind());
		
		Rect bounds = getBounds();
		
		j.append(",\"m_l\":");
		j.appendFloat(bounds.left);

		j.append(",\"m_t\":");
		j.appendFloat(bounds.top);

		j.append(",\"m_r\":");
		j.appendFloat(bounds.right);

		j.append(",\"m_b\":");
		j.appendFloat(bounds.bottom);
		
		j.append(",\"bb\":");
		j.appendInt(getBorder());

		j.append(",\"cx\":");
		j.appendFloat(getPositionCopy().width);

		j.append(",\"cy\":");
		j.appendFloat(getPositionCopy().height);
		
		j.append(",\"o\":");
		j.append((this.isVisible()) ? "true" : "false");
		
		j.append(",\"i\":");
		j.appendInt(getIndex());
	}

	public boolean isDisplaced()
	{
		return checkDisplaced(true);
	}

	public boolean checkDisplaced(boolean checkLock)
	{
		// A locked session is checked first and suppresses the check entirely when checkLock is
		// true.
		if (checkLock && SessionState.current().locked) return false;

		if ((this.owner == null) || (this.index < 0)) return false;

		Dimensions d = null;

		// Assumes clientList holds a Dimensions at this index and that the entry is not null.
		d = (Dimensions) this.owner.clientList.get(this.index);

		// Sizes are compared with exact double equality. A stored 210x297 matches a client entry
		// of 210x297 or 297x210, and anything else counts as displaced.
		if ((d.width == this.position.width) && (d.height == this.position.height)) return false;

		// the same size rotated by 90 degrees also counts as not displaced
		if ((d.width == this.position.height) && (d.height == this.position.width)) return false;

		return true;
	}
}
