/*
 * A base shape that keeps line, fill and text colors, a double behind the opacity accessors, a
 * string under key 0x220604, two integer offsets and a user class name in the inherited props map.
 * New shapes get fixed defaults. Stream construction either reads the values positionally under
 * version gates or, with an attribute map, fills in only the keys that are missing. writeTo emits
 * the positional form in the order the newest reader expects.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.core.OZ;

public class StyledShape extends ShapeComponent {
	/**
	 * Defaults: black line and text, white fill, 1.0 through setOpacity, an empty string under key
	 * 0x220604, offsets of 255, and an empty user class name.
	 */
	public StyledShape(ShapeContext root) {
		super(root);
		setLineColor(OZ.rgb(0, 0, 0));
		setFillColor(OZ.rgb(255, 255, 255));
		setTextColor(OZ.rgb(0, 0, 0));
		setOpacity(1.0);
		props = props.with(0x220604, "");
		setOffsetX(255);
		setOffsetY(255);
		setUserClassName("");
	}
	
	public StyledShape(StyledShape origin, ShapeContext root) {
		super(origin, root);
	}

	public StyledShape(ShapeContext root, CJDataInputStream in, int version) throws IOException {
		this(root, in, version, null);
	}
	
	public StyledShape(ShapeContext root, CJDataInputStream in, int version, IntObjectMap attrs) throws IOException {
		super(root, in, version, attrs);
		// Positional order is fill, line, text, opacity, the 0x220604 string, both offsets and the
		// class name, the same order writeTo uses.
		if (attrs == null) {
			setFillColor(OZ.normalizeRgb(in.readInt()));
			setLineColor(OZ.normalizeRgb(in.readInt()));
			setTextColor(OZ.normalizeRgb(in.readInt()));
			setOpacity(OZ.readFloatOrNan(in));
			// Below version 5025 key 0x220604 gets the empty-string default, as in a new
			// shape.
			if (version >= 5025) {
				props = props.with(0x220604, in.readUTF2());
			} else {
				props = props.with(0x220604, "");
			}
			// Offsets are stored from version 8061 on and the class name from 9021; older streams
			// get 255 and the empty string, as new shapes do.
			if (version >= 8061) {
				setOffsetX(in.readInt());
				setOffsetY(in.readInt());
			} else {
				setOffsetX(255);
				setOffsetY(255);
			}
			if (version >= 9021) {
				setUserClassName(in.readUTF2());
			} else {
				setUserClassName("");
			}
		} else {
			// With an attribute map, defaults fill only absent keys; colors and opacity get no
			// defaults here.
			if (!props.has(0x220604)) {
				props = props.with(0x220604, "");
			}
			if (!props.has(0x220402)) {
				setOffsetX(255);
			}
			if (!props.has(0x220403)) {
				setOffsetY(255);
			}
			if (!props.has(0x1000B)) {
				setUserClassName("");
			}			
		}
	}

	/** Sets the HIDDEN property read by isHidden. */
	/** Called as the band places the shape; its OnEndBind (key 0x220604) runs once, in the page's pass (ReportPage.setPageNumberRef). */
	public void applyStyle() {
	}

	/** The frame is drawn unless NOFRAME is set. */
	public void setFrameEnabled(boolean enabled) {
		// The key stores the negation, so enabling the frame stores false, and isFrameEnabled
		// inverts the stored value back.
		props = props.withBoolean(1179654, !enabled);
	}

	public boolean isFrameEnabled() {
		return !props.getBoolean(1179654);
	}

	public void setHidden(boolean hidden) {
		props = props.withBoolean(2229587, hidden);
	}

	/** Repaints the page showing the shape (its area), without marking anything modified. */
	public void redraw() {
		// Refreshes only when the shape has a page and the viewer and its session both exist;
		// otherwise nothing happens.
		if (page != null && document.getViewer() != null && document.getViewer().getSession() != null)
			document.getViewer().getSession().refreshPage(page, false);
	}
	
	@Override
	public void writeTo(CJDataOutputStream out, int version) throws IOException {
		// Writes every field unconditionally, so its layout matches the reader only for version
		// 9021 and later.
		super.writeTo(out, version);
		out.writeInt(OZ.toOpaqueRgb(getFillColor()));
		out.writeInt(OZ.toOpaqueRgb(getLineColor()));
		out.writeInt(OZ.toOpaqueRgb(getTextColor()));
		// The double is narrowed to float for the stream.
		OZ.writeFloatOrNan(out, (float)getOpacity());
		out.writeUTF2(props.getString(0x220604));
		out.writeInt(getOffsetX());
		out.writeInt(getOffsetY());
		out.writeUTF2(getUserClassName());
	}
	
	/** Pen thickness (THICKNESS); stored through the opacity accessors. */
	public double getLineWidth() {
		return getOpacity();
	}

	/**
	 * getLineWidth returns this same stored value.
	 */
	public void setOpacity(double opacity) {
		props = props.with(0x220401, opacity);
	}
	
	public double getOpacity() {
		return props.getDouble(0x220401);
	}
	
	/**
	 * Text, line and fill colors are stored with withColor and read with getColor under their own
	 * keys.
	 */
	@Override
	public void setTextColor(int textColor) {
		props = props.withColor(0x12000A, textColor);
	}

	@Override
	public int getTextColor() {
		return props.getColor(0x12000A);
	}

	public void setLineColor(int lineColor) {
		props = props.withColor(0x120008, lineColor);
	}

	public int getLineColor() {
		return props.getColor(0x120008);
	}

	@Override
	public void setFillColor(int fillColor) {
		props = props.withColor(0x120009, fillColor);
	}

	@Override
	public int getFillColor() {
		return props.getColor(0x120009);
	}

	public void setOffsetX(int offsetX) {
		props = props.with(0x220402, offsetX);
	}

	public int getOffsetX() {
		return props.getInt(0x220402);
	}

	public void setOffsetY(int offsetY) {
		props = props.with(0x220403, offsetY);
	}

	public int getOffsetY() {
		return props.getInt(0x220403);
	}
}
