/*
 * Holds a shape's cell and text styling in the inherited props map, lays its text out into lines,
 * draws and measures that text, and converts style codes to and from their names. Every setter
 * replaces props with the map returned by a with... call, and every getter reads one key, so
 * several getters that share a key always agree. Text work runs through layoutText, which fills
 * renderCache with CellValue lines. drawText, calculateSize and fitFontSize call it only when the
 * cache is null or empty, then hand the lines to TextLayout. A display format starting with @141@
 * switches each of these paths to a single string built by buildPowerOfTenText. The static
 * to...Name and parse... pairs are plain table lookups and share no state.
 */
package app.client.shape;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.BarcodeException;
import app.core.IntObjectMap;
import app.core.MutableBoolean;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.FontSpec;
import oz.client.NumberSeriesList;
import oz.client.Range;
import oz.client.Rect;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import game.client.util.CellValue;
import game.client.util.ClientTimeZone;
import game.client.util.TextLayout;
import oz.util.PatternNumberFormat;

/**
 * Abstract because subclasses supply createPainter and restorePainter, which drawText calls around
 * its text passes when clipping is on.
 */
public abstract class ShapeBase extends OffsetShape implements ShapeStyle {

	protected String						text				= "";
	/**
	 * Line list from the last layoutText call, an ObjectList of CellValue, or null after layout of
	 * empty text. drawText, calculateSize, fitFontSize and findLineAt all cast it back to
	 * ObjectList, so storing any other type here makes them fail with ClassCastException.
	 */
	public Object												renderCache;

	public ShapeBase(ShapeContext shapeContext) {
		// Delegates with isForEditor false, so the editor-only path of the parent is not taken.
		this(shapeContext, false);
	}

	public ShapeBase(ShapeContext shapeContext, boolean isForEditor) {
		super(shapeContext, isForEditor);
	}

	public ShapeBase(ShapeBase shapeBaseSource, ShapeContext shapeContext) {
		// Copy constructor: the parent copies from the source, while renderCache starts null, so
		// the copy lays out its own text the first time it is drawn or measured.
		super(shapeBaseSource, shapeContext);
	}

	public ShapeBase(ShapeContext shapeContext, CJDataInputStream inStream, int offsetX) throws IOException {
		// Reads the shape from the stream with no pattern-string map and isForEditor false,
		// through the five-argument constructor.
		this(shapeContext, inStream, offsetX, null);
	}

	public ShapeBase(ShapeContext shapeContext, CJDataInputStream inStream, int offsetX, IntObjectMap patternString) throws IOException {
		this(shapeContext, inStream, offsetX, patternString, false);
	}

	public ShapeBase(ShapeContext shapeContext, CJDataInputStream inStream, int offsetX, IntObjectMap patternString, boolean isForEditor)
			throws IOException {
		super(shapeContext, inStream, offsetX, patternString, isForEditor);
	}

	public ClientTimeZone getTimeZone() {
		// The time zone, render mode and flag tests read document.settings, not this shape's
		// props, so the setters in this class never change them.
		return document.settings.timeZone;
	}

	public int getRenderMode() {
		return document.settings.zoneOffset;
	}

	public int getRenderFlags() {
		// Masks the settings flags down to the 0x4 and 0x800000 bits; the result is 0 when neither
		// is set, and 0x800004 when both are.
		return document.settings.flags & 0x800004;
	}

	public boolean isFlag16Set() {
		// Each of the next four tests checks one bit of the same flags word: 0x10 must be set for
		// true here, while 0x200, 0x400 and 0x1000 must be clear for their tests to return true.
		return (document.settings.flags & 0x10) != 0;
	}

	public boolean isFlag512Clear() {
		return (document.settings.flags & 0x200) == 0;
	}

	public boolean isFlag1024Clear() {
		return (document.settings.flags & 0x400) == 0;
	}

	public boolean isFlag4096Clear() {
		return (document.settings.flags & 0x1000) == 0;
	}

	public void setTopSpacing(Spacing spacing) {
		// Setter pattern used throughout: the result of the with... call is assigned back to
		// props, and a call whose result is not assigned leaves the stored property unchanged.
		props = props.withObject(1179650, spacing);
	}

	public Spacing getTopSpacing() {
		return (Spacing) props.getObject(1179650);
	}

	public void setLeftSpacing(Spacing spacing) {
		props = props.withObject(1179649, spacing);
	}

	/** Border lines of the four sides: the line settings stored per side (DRAWLEFT..DRAWBOTTOM). */
	public Spacing getLeftBorder() {
		// Reads the same property as getLeftSpacing, so setLeftSpacing also changes what
		// getLeftBorder returns; the other three sides pair up the same way.
		return getLeftSpacing();
	}

	public Spacing getTopBorder() {
		return getTopSpacing();
	}

	public Spacing getRightBorder() {
		return getRightSpacing();
	}

	public Spacing getBottomBorder() {
		return getBottomSpacing();
	}

	/** Side frame colours (FRAMECOLORLEFT..FRAMECOLORBOTTOM). */
	public int getLeftBorderColor() {
		// Side colours reuse the diagonal, outline, highlight and shade colour keys, so
		// setDiagonalColor also sets the left border colour, setOutlineColor the top,
		// setHighlightColor the right and setShadeColor the bottom.
		return getDiagonalColor();
	}

	public int getTopBorderColor() {
		return getOutlineColor();
	}

	public int getRightBorderColor() {
		return getHighlightColor();
	}

	public int getBottomBorderColor() {
		return getShadeColor();
	}

	/** Alpha of the side frame colours. */
	public int getLeftBorderAlpha() {
		// Reads the alpha from the key that getDiagonalColor reads its colour from, so the left
		// border colour and its alpha come from one property.
		return props.getAlpha(1179681);
	}

	public int getTopBorderAlpha() {
		// Same key as getOutlineColor, which getTopBorderColor returns.
		return props.getAlpha(1179683);
	}

	public int getRightBorderAlpha() {
		// Same key as getHighlightColor, which getRightBorderColor returns.
		return props.getAlpha(1179682);
	}

	public int getBottomBorderAlpha() {
		// Same key as getShadeColor, which getBottomBorderColor returns.
		return props.getAlpha(1179684);
	}

	public Spacing getLeftSpacing() {
		return (Spacing) props.getObject(1179649);
	}

	public void setBottomSpacing(Spacing spacing) {
		props = props.withObject(1179652, spacing);
	}

	public Spacing getBottomSpacing() {
		return (Spacing) props.getObject(1179652);
	}

	public void setRightSpacing(Spacing spacing) {
		props = props.withObject(1179651, spacing);
	}

	public Spacing getRightSpacing() {
		return (Spacing) props.getObject(1179651);
	}

	public void setTopSeries(NumberSeriesList numberSeriesList) {
		// Per-side series are stored as plain objects; the getters cast them, so a value of
		// another type stored under these keys fails with ClassCastException only when it is read.
		props = props.withObject(1179666, numberSeriesList);
	}

	public NumberSeriesList getTopSeries() {
		return (NumberSeriesList) props.getObject(1179666);
	}

	public void setLeftSeries(NumberSeriesList numberSeriesList) {
		props = props.withObject(1179665, numberSeriesList);
	}

	public NumberSeriesList getLeftSeries() {
		return (NumberSeriesList) props.getObject(1179665);
	}

	public void setBottomSeries(NumberSeriesList numberSeriesList) {
		props = props.withObject(1179668, numberSeriesList);
	}

	public NumberSeriesList getBottomSeries() {
		return (NumberSeriesList) props.getObject(1179668);
	}

	public void setRightSeries(NumberSeriesList numberSeriesList) {
		props = props.withObject(1179667, numberSeriesList);
	}

	public NumberSeriesList getRightSeries() {
		return (NumberSeriesList) props.getObject(1179667);
	}

	public void setTopMargin(double d) {
		// Margins are stored as doubles under their own keys, apart from the spacing objects and
		// the padding values.
		props = props.withDouble(1179670, d);
	}

	public double getTopMargin() {
		return props.getDouble(1179670);
	}

	public void setLeftMargin(double d) {
		props = props.withDouble(1179669, d);
	}

	public double getLeftMargin() {
		return props.getDouble(1179669);
	}

	public void setBottomMargin(double d) {
		props = props.withDouble(1179672, d);
	}

	public double getBottomMargin() {
		return props.getDouble(1179672);
	}

	public void setRightMargin(double d) {
		props = props.withDouble(1179671, d);
	}

	public double getRightMargin() {
		return props.getDouble(1179671);
	}

	public Range getTopRange() {
		return (Range) props.getObject(2230018);
	}

	public void setTopRange(Range range) {
		props = props.withObject(2230018, range);
	}

	public Range getLeftRange() {
		return (Range) props.getObject(2230021);
	}

	public void setLeftRange(Range range) {
		props = props.withObject(2230021, range);
	}

	public Range getBottomRange() {
		return (Range) props.getObject(2230020);
	}

	public void setBottomRange(Range range) {
		props = props.withObject(2230020, range);
	}

	public Range getRightRange() {
		return (Range) props.getObject(2230019);
	}

	public void setRightRange(Range range) {
		props = props.withObject(2230019, range);
	}

	public void setDiagonalColor(int mode) {
		// Colours are written with withValue and read with getColor, unlike the int properties,
		// which use withInt and getInt.
		props = props.withValue(1179681, mode);
	}

	public int getDiagonalColor() {
		return props.getColor(1179681);
	}

	public void setOutlineColor(int mode) {
		props = props.withValue(1179683, mode);
	}

	public int getOutlineColor() {
		return props.getColor(1179683);
	}

	public void setHighlightColor(int mode) {
		props = props.withValue(1179682, mode);
	}

	public int getHighlightColor() {
		return props.getColor(1179682);
	}

	public void setShadeColor(int mode) {
		props = props.withValue(1179684, mode);
	}

	public int getShadeColor() {
		return props.getColor(1179684);
	}

	@Override
	public void setFontColor(int mode) {
		props = props.withValue(1179657, mode);
	}

	@Override
	public int getFontColor() {
		return props.getColor(1179657);
	}

	@Override
	public void setAlternateFontColor(int mode) {
		props = props.withValue(1179658, mode);
	}

	@Override
	public int getAlternateFontColor() {
		return props.getColor(1179658);
	}

	public void setOverlayLevel(int mode) {
		// drawText uses this as its last argument when the caller passes none; a value above 0
		// turns on the second text pass.
		props = props.withInt(1179687, mode);
	}

	public int getOverlayLevel() {
		return props.getInt(1179687);
	}

	public void setAlternateLineWidth(int mode) {
		// Stored and read like a colour; drawText sets it as the canvas line height when isFill is
		// true.
		props = props.withValue(1179686, mode);
	}

	public int getAlternateLineWidth() {
		return props.getColor(1179686);
	}

	@Override
	public void setClipping(boolean visible) {
		// When true, drawText wraps its text passes in createPainter and restorePainter.
		props = props.withBoolean(1179653, visible);
	}

	@Override
	public boolean isClipping() {
		return props.getBoolean(1179653);
	}

	public void setPrintable(boolean show) {
		props = props.withBoolean(1179654, show);
	}

	public boolean isPrintable() {
		return props.getBoolean(1179654);
	}

	/** NOFRAME: the cell draws no border. */
	public boolean isBorderHidden() {
		return props.getBoolean(1179654);
	}

	public void setSelectable(boolean show) {
		props = props.withBoolean(1179655, show);
	}

	public boolean isSelectable() {
		return props.getBoolean(1179655);
	}

	public void setDisplayFormat(String action) {
		// A value starting with @141@ makes buildPowerOfTenText return text, and that text then
		// replaces the laid-out lines in drawing, measuring and font fitting.
		props = props.withString(1179659, action);
	}

	public String getDisplayFormat() {
		return props.getString(1179659);
	}

	public int getDiagonalType() {
		// drawText reads this only when there are no lines to draw: 2, 3 and 4 draw one diagonal,
		// the other or both, and other values draw nothing.
		return props.getInt(1179660);
	}

	public void setDiagonalType(int autoResize) {
		props = props.withInt(1179660, autoResize);
	}

	public void setHorizontalAlignment(int align) {
		props = props.withInt(1245445, align);
	}

	public int getHorizontalAlignment() {
		return props.getInt(1245445);
	}

	public void setVerticalAlignment(int align) {
		props = props.withInt(1245446, align);
	}

	public int getVerticalAlignment() {
		return props.getInt(1245446);
	}

	public void setFitMode(int align) {
		// The fit mode codes 1 to 6 are the ones applyFillRule and mapFillMode translate; getFont
		// and calculateSize also test 1, 3 and 6 directly.
		props = props.withInt(1245447, align);
	}

	public int getFitMode() {
		return props.getInt(1245447);
	}

	public void setStretchVertical(boolean show) {
		props = props.withBoolean(1245443, show);
	}

	public boolean isStretchVertical() {
		return props.getBoolean(1245443);
	}

	public void setStretchHorizontal(boolean show) {
		props = props.withBoolean(1245444, show);
	}

	public boolean isStretchHorizontal() {
		return props.getBoolean(1245444);
	}

	public void setOrientation(int orientation) {
		props = props.withInt(1245448, orientation);
	}

	public int getOrientation() {
		return props.getInt(1245448);
	}

	public void applyFitMode(int fillMode) {
		// Runs the requested mode through applyFillRule with the current stretch flags as in-out
		// holders, then stores the returned fit mode and both flags. For example, fillMode 3
		// stores fit mode 3, horizontal stretch false and vertical stretch true; a mode outside 1
		// to 6 stores fit mode 1 and writes both flags back unchanged.
		MutableBoolean underline = new MutableBoolean(isStretchHorizontal());
		MutableBoolean strikeout = new MutableBoolean(isStretchVertical());
		setFitMode(applyFillRule(fillMode, underline, strikeout));
		setStretchHorizontal(underline.value);
		setStretchVertical(strikeout.value);
	}

	public int getMappedFitMode() {
		// A non-zero layout mode always yields 2. Otherwise mapFillMode swaps 1 and 2 and keeps 3
		// to 6, so applyFitMode(1) stores 2, which reads back here as 1.
		if (getLayoutMode() != 0)
			return 2;

		boolean underline = isStretchHorizontal();
		boolean strikeout = isStretchVertical();
		int verticalAlign = getFitMode();
		return mapFillMode(verticalAlign, underline, strikeout);
	}

	public void setPaddingTop(double d) {
		props = props.withDouble(1245454, d);
	}

	public double getPaddingTop() {
		return props.getDouble(1245454);
	}

	public void setPaddingBottom(double d) {
		props = props.withDouble(1245456, d);
	}

	public double getPaddingBottom() {
		return props.getDouble(1245456);
	}

	public void setPaddingLeft(double d) {
		props = props.withDouble(1245453, d);
	}

	public double getPaddingLeft() {
		return props.getDouble(1245453);
	}

	public void setPaddingRight(double d) {
		props = props.withDouble(1245455, d);
	}

	public double getPaddingRight() {
		return props.getDouble(1245455);
	}

	/** Sets top and bottom padding together. */
	public void setVerticalPadding(double d) {
		setPaddingTop(d);
		setPaddingBottom(d);
	}

	/** Sets left and right padding together. */
	public void setHorizontalPadding(double d) {
		setPaddingLeft(d);
		setPaddingRight(d);
	}

	public Rect getPadding() {
		// Arguments go in left, top, right, bottom order; calculateSize reads them back as
		// rect.left, rect.top, rect.right and rect.bottom.
		return new Rect(props.getDouble(1245453), props.getDouble(1245454), props.getDouble(1245455), props.getDouble(1245456));
	}

	public void setLineSpacing(double d) {
		props = props.withDouble(1245451, d);
	}

	public double getLineSpacing() {
		return props.getDouble(1245451);
	}

	public void setCharacterSpacing(double d) {
		props = props.withDouble(1245452, d);
	}

	public double getCharacterSpacing() {
		return props.getDouble(1245452);
	}

	public void setIndent(double d) {
		props = props.withDouble(1245457, d);
	}

	public double getIndent() {
		return props.getDouble(1245457);
	}

	public void setLayoutMode(int mode) {
		props = props.withInt(1245459, mode);
	}

	public int getLayoutMode() {
		return props.getInt(1245459);
	}

	public void setAutoWrap(boolean autoWrap) {
		props = props.withBoolean(1245458, autoWrap);
	}

	public boolean isAutoWrap() {
		return props.getBoolean(1245458);
	}

	public void setSingleLine(boolean singleLine) {
		props = props.withBoolean(1245441, singleLine);
	}

	public boolean isSingleLine() {
		return props.getBoolean(1245441);
	}

	public void setSkipEmpty(boolean skipEmpty) {
		props = props.withBoolean(1245460, skipEmpty);
	}

	public boolean isSkipEmpty() {
		return getSkipEmpty(false);
	}

	public boolean getSkipEmpty(boolean defaultValue) {
		return props.getBoolean(1245460);
	}

	public void setVerticalText(boolean vertical) {
		props = props.withBoolean(1245442, vertical);
	}

	public boolean isVerticalText() {
		return props.getBoolean(1245442);
	}

	public void setFixedSizeMode(int hAlign) {
		props = props.withInt(1245450, hAlign);
	}

	public int getFixedSizeMode() {
		return props.getInt(1245450);
	}

	public void setVerticalAnchor(int vAlign) {
		props = props.withInt(1245449, vAlign);
	}

	public int getVerticalAnchor() {
		return props.getInt(1245449);
	}


	public void setFont(FontSpec font) {
		// Splits the FontSpec over four keys: family, size, the style value into text decoration
		// and the alpha into font style. getFont reverses this mapping, so a set-then-get round
		// trip keeps those four parts.
		String fontName = font.getFamily();
		int fontSize = font.getSize();
		int fontOptions = font.getStyle();
		int fontStyle = font.getAlpha();

		setFontName(fontName);
		setFontSize(fontSize);
		setTextDecoration(fontOptions);
		setFontStyle(fontStyle);
	}

	public FontSpec getFont() {
		String fontFamily = getFontName();
		int fontOption = getTextDecoration();
		int fontSize = getFontSize();
		int fontStyle = getFontStyle();
		int verticalAlign = getFitMode();
		// The fit flag passed to FontSpec is derived, not stored: it is true for fit mode 3, or
		// for fit mode 6 while layout mode is 0. Fit mode 6 with layout mode 1 gives false.
		boolean isFitLayout = ((getLayoutMode() == 0 && verticalAlign == 6) || (verticalAlign == 3));
		return new FontSpec(fontFamily, fontOption, fontSize, isFitLayout).withAlpha(fontStyle);
	}

	public void setFontName(String fontFamily) {
		props = props.withString(1179661, fontFamily);
	}

	public String getFontName() {
		return props.getString(1179661);
	}

	public void setFontSize(int fontSize) {
		props = props.withInt(1179662, fontSize);
	}

	public int getFontSize() {
		return props.getInt(1179662);
	}

	public void setFontStyle(int fontStyle) {
		props = props.withInt(1179685, fontStyle);
	}

	public int getFontStyle() {
		return props.getInt(1179685);
	}

	// Low nibble holds the line flags, high nibble the script mode.
	public void setTextDecoration(int style) {
		props = props.withInt(1179663, style);
	}

	public int getTextDecoration() {
		return props.getInt(1179663);
	}

	public void setDecorationFlags(int underline) {
		// Rebuilds the byte from the current script mode and the new flags, keeping 4 bits of
		// each: script mode 2 with flags 1 stores 0x21, that is 33. Bits above the low byte of the
		// old value are dropped.
		setTextDecoration(((getScriptMode() & 0xF) << 4) | ((underline & 0xF) << 0));
	}

	public int getDecorationFlags() {
		return (getTextDecoration() >>> 0) & 0xF;
	}

	public void setScriptMode(int strikeout) {
		// Mirror of setDecorationFlags: the new mode goes to bits 4 to 7 and the existing flags
		// stay in bits 0 to 3, so a mode of 16 or more wraps and 18 stores 2.
		setTextDecoration(((strikeout & 0xF) << 4) | ((getDecorationFlags() & 0xF) << 0));
	}

	public int getScriptMode() {
		return (getTextDecoration() >>> 4) & 0xF;
	}

	public boolean isSuperscript() {
		// Modes 2 and 4 count as superscript, 3 and 5 as subscript, and 1, 4 and 5 as emphasis, so
		// modes 4 and 5 report two states at once.
		int strikeout = getTextDecoration() >>> 4 & 0xF;
		return strikeout == 2 || strikeout == 4;
	}

	public boolean isSubscript() {
		int strikeout = getTextDecoration() >>> 4 & 0xF;
		return strikeout == 3 || strikeout == 5;
	}

	public boolean isEmphasis() {
		int strikeout = getTextDecoration() >>> 4 & 0xF;
		return strikeout == 1 || strikeout == 4 || strikeout == 5;
	}

	// Script modes 4 and 5 combine the emphasis mode (1) with mode 2 or 3.
	public void setSuperscript(boolean yes) {
		// Turning on picks 4 when only emphasis (1) is set and 2 for any other mode, so a
		// subscript mode is replaced. Turning off maps 4 back to 1, keeps 1, 3 and 5, which hold
		// no superscript, and clears 0, 2 and unknown modes to 0.
		int type = getScriptMode();
		if (yes) {
			if (type == 1)
				type = 4;
			else
				type = 2;
		}
		else {
			if (type == 4)
				type = 1;
			else if (type == 1 || type == 5 || type == 3)
				;
			else
				type = 0;
		}
		setScriptMode(type);
	}

	public void setSubscript(boolean yes) {
		// Same scheme as setSuperscript with 3 and 5 in place of 2 and 4: on gives 5 after
		// emphasis and 3 otherwise; off maps 5 to 1, keeps 1, 2 and 4, and clears the rest to 0.
		int type = getScriptMode();
		if (yes) {
			if (type == 1)
				type = 5;
			else
				type = 3;
		}
		else {
			if (type == 5)
				type = 1;
			else if (type == 1 || type == 4 || type == 2)
				;
			else
				type = 0;
		}
		setScriptMode(type);
	}

	public void setEmphasis(boolean yes) {
		// On adds emphasis to a script mode (2 becomes 4, 3 becomes 5), keeps 4 and 5, and sets 1
		// otherwise. Off strips it (4 becomes 2, 5 becomes 3), keeps 2 and 3, and clears the rest
		// to 0.
		int type = getScriptMode();
		if (yes) {
			if (type == 2)
				type = 4;
			else if (type == 3)
				type = 5;
			else if (type != 4 && type != 5)
				type = 1;
		}
		else {
			if (type == 4)
				type = 2;
			else if (type == 5)
				type = 3;
			else if (type == 2 || type == 3)
				;
			else
				type = 0;
		}
		setScriptMode(type);
	}

	public void setDiagonalEnabled(boolean isFill) {
		props = props.withBoolean(2162700, isFill);
	}

	public boolean isDiagonalEnabled() {
		return props.getBoolean(2162700);
	}

	protected void drawText(BaseCanvas canvas, double x, double y, double width, double height, double halign, double valign, boolean isFill) {
		// Uses the stored overlay level as the switch for the second text pass.
		drawText(canvas, x, y, width, height, halign, valign, isFill, getOverlayLevel());
	}

	protected void drawText(BaseCanvas canvas, double x, double y, double width, double height, double halign, double valign, boolean isFill,
			int t) {
		// Keeps the font that canvas.setFont returns and passes it back to setFont on both exit
		// paths, so the font the caller set on the canvas is put back.
		FontSpec fontSpec = canvas.setFont(getFont());

		ObjectList lines = (ObjectList) renderCache;
		// Lays out only when the cache is null or empty, so a cache left by an earlier call with
		// other bounds is reused as is; after changing size or text, call layoutText or clear
		// renderCache first.
		if (lines == null || lines.size() == 0) {
			layoutText(canvas, width, height, halign, valign);
			lines = (ObjectList) renderCache;
		}

		if (lines != null && lines.size() != 0) {
			int shadowOffset = getShadowOffset();
			// Nothing is drawn unless the shadow offset or t is positive. The first pass, with
			// false, runs for a positive shadow offset, the second, with true, for a positive t,
			// and both run when both are positive.
			if (shadowOffset > 0 || t > 0) {
				int oldLineWidth = canvas.getLineHeight();
				int oldColor = (!isFill) ? canvas.colorWithAlpha(getFontColor(), t) : canvas.colorWithAlpha(getAlternateFontColor(), t);
				canvas.setLineHeight(!isFill ? getFontColor() : getAlternateLineWidth());
				// The canvas fill colour, stroke colour and line height are saved here and set
				// back after both passes.
				int oldFillColor = canvas.getFillColor();
				int oldStrokeColor = canvas.getStrokeColor();
				canvas.setFillColor(getTextFillColor());
				canvas.setStrokeColor(shadowOffset);

				Object pattern = null;
				// With clipping the passes run inside the subclass painter, and restorePainter
				// runs only when createPainter returned non-null.
				if (isClipping())
					pattern = createPainter(canvas, x, y);

				String text = buildPowerOfTenText();
				// An empty string means the normal lines are drawn; a power-of-ten string is drawn
				// as one string in place of the cached lines.
				if (text.length() == 0) {
					if (shadowOffset > 0) {

						TextLayout.drawShapeTextAligned(canvas, x, y, this, lines, isClipping(), width, height, halign, valign, false,
								getSkipEmpty(true));
					}
					if (t > 0) {

						TextLayout.drawShapeTextAligned(canvas, x, y, this, lines, isClipping(), width, height, halign, valign, true,
								getSkipEmpty(true));
					}
				}
				else {
					if (shadowOffset > 0) {
						TextLayout.drawShapeString(canvas, x, y, this, text, width, height, halign, valign, false);
					}
					if (t > 0) {
						TextLayout.drawShapeString(canvas, x, y, this, text, width, height, halign, valign, true);
					}
				}
				if (pattern != null) {
					restorePainter(pattern, canvas);
				}
				canvas.setColor(oldColor);
				canvas.setLineHeight(oldLineWidth);
				canvas.setFillColor(oldFillColor);
				canvas.setStrokeColor(oldStrokeColor);
			}
			canvas.setFont(fontSpec);
		}
		else {
			// With no lines the cell may draw diagonals in the diagonal colour: type 2 runs from
			// bottom-left to top-right, 3 from top-left to bottom-right, 4 draws both, and 1, 5
			// and any other type draw nothing.
			if (isDiagonalEnabled() && getDiagonalType() != 1) {
				if (getDiagonalType() == 2) {
					canvas.drawLine(x, y + height, x + width, y, 0.125, 0, 0, getDiagonalColor());
				}
				else if (getDiagonalType() == 3) {
					canvas.drawLine(x, y, x + width, y + height, 0.125, 0, 0, getDiagonalColor());
				}
				else if (getDiagonalType() == 4) {
					canvas.drawLine(x, y + height, x + width, y, 0.125, 0, 0, getDiagonalColor());
					canvas.drawLine(x, y, x + width, y + height, 0.125, 0, 0, getDiagonalColor());
				}
				else if (getDiagonalType() == 5) {
				}
			}

			canvas.setFont(fontSpec);
		}
	}

	public Dimensions calculateSize(BaseCanvas canvas, int options, boolean excludeBorder) {
		// The result starts as the current width and height; a non-zero fixed size mode with
		// excludeBorder returns it before any font or layout work.
		Dimensions dimensions = new Dimensions(getWidth(), getHeight());

		int lineSpace = getFixedSizeMode();
		if (excludeBorder && lineSpace != 0) {
			return dimensions;
		}

		Rect rect = getPadding();

		FontSpec fontSpec = canvas.setFont(getFont());

		ObjectList lines = (ObjectList) renderCache;
		if (lines == null || lines.size() == 0) {
			// The four padding values fill the x, y, width and height arguments of layoutText
			// here, and the same four go to the TextLayout size calls below.
			layoutText(canvas, rect.left, rect.top, rect.right, rect.bottom);
			lines = (ObjectList) renderCache;
		}

		if (lines != null && lines.size() != 0) {
			String text = buildPowerOfTenText();
			Dimensions dim;
			if (text.length() == 0) {
				dim = TextLayout.computeLinesSize(canvas, this, lines, options, rect.left, rect.top, rect.right, rect.bottom);
			}
			else {
				dim = TextLayout.computeStringSize(canvas, this, text, options, rect.left, rect.top, rect.right, rect.bottom);
			}

			canvas.setFont(fontSpec);
			// markDirty is empty in this class, so marking 0xF000 here has an effect only in a
			// subclass that overrides it.
			markDirty(61440);

			return dim;
		}
		else
			canvas.setFont(fontSpec);

		// With no text, options bit 1 asks for a width and bit 2 for a height. The new size is the
		// padding sum, raised to the current size unless bit 0x10 (width) or 0x20 (height) is set.
		// With padding 3 left and 4 right and a width of 50, options 1 gives 50 and options 0x11
		// gives 7.
		int verticalAlign = getFitMode();
		boolean autoSuffix = isSingleLine();

		// With layout mode 0 and fit mode 1 or 6 the single-line setting blocks the width change;
		// in every other case it blocks the height change instead.
		if (getLayoutMode() == 0 && (verticalAlign == 1 || verticalAlign == 6)) {
			if (!autoSuffix && (options & 1) != 0) {
				double w = rect.left + rect.right;

				if ((options & 0x10) == 0) {
					if (w - getWidth() > 0) {
						dimensions.width = w;
					}
					else {
						dimensions.width = getWidth();
					}
				}
				else {
					dimensions.width = w;
				}
			}

			if ((options & 2) != 0) {
				double h = (rect.top + rect.bottom);
				if ((options & 32) == 0) {
					if (h - getHeight() > 0) {
						dimensions.height = h;
					}
					else {
						dimensions.height = getHeight();
					}
				}
				else {
					dimensions.height = h;
				}

			}

		}
		else {
			if ((options & 1) != 0) {
				double w = (rect.left + rect.right);
				if ((options & 16) == 0) {
					if (w - getWidth() > 0) {
						dimensions.width = w;
					}
					else {
						dimensions.width = getWidth();
					}
				}
				else {
					dimensions.width = w;
				}
			}
			if (!autoSuffix && (options & 2) != 0) {
				double h = (rect.top + rect.bottom);
				if ((options & 32) == 0) {
					if (h - getHeight() > 0) {
						dimensions.height = h;
					}
					else {
						dimensions.height = getHeight();
					}
				}
				else {
					dimensions.height = h;
				}
			}
		}

		return dimensions;
	}

	// Scales the font by 1.7 until the overflow state flips, then narrows the size by bisection.
	protected int fitFontSize(int fitToBoundsMode, int fitMinFontSize, FontSpec m_font, BaseCanvas canvas, double x, double y, double width,
			double height) {
		// fitToBoundsMode 1, 2 and 4 may shrink the font and 1 and 3 may grow it; any other mode
		// leaves the loop on its first test and returns the starting size. A minimum above the
		// starting size is first lowered to it.
		int fontSize = m_font.getSize();
		if (fontSize < fitMinFontSize) {
			fitMinFontSize = fontSize;
		}
		FontSpec oldFont = canvas.setFont(m_font);

		ObjectList lines = (ObjectList) renderCache;
		if (lines == null || lines.size() == 0) {
			layoutText(canvas, x, y, width, height);
			lines = (ObjectList) renderCache;
		}

		if (lines != null && lines.size() != 0) {
			String text = buildPowerOfTenText();
			double w = getWidth();
			double h = getHeight();
			// o is 51, that is 0x33, so its 1 and 2 bits are both set and the width and height
			// checks always run.
			int o = 51;
			boolean isWidthOverflow = true;
			boolean isHeightOverflow = true;
			if ((o & 1) != 0) {
				// A side overflows when the measured text plus x plus the passed width is larger
				// than the shape's own width; the height check adds y and the passed height the
				// same way.
				isWidthOverflow = (text.length() == 0 ? TextLayout.textWidth(canvas, this, lines, y, height) : TextLayout.stringWidth(canvas,
						this, text)) + x + width > w;
			}

			if ((o & 2) != 0) {
				isHeightOverflow = (text.length() == 0 ? TextLayout.textHeight(canvas, this, lines, y, height) : TextLayout.stringHeight(
						canvas, this, text)) + y + height > h;
			}
			boolean previousOverflow = isWidthOverflow || isHeightOverflow;
			int currentFontSize = fontSize;
			int minFontSize = 1;
			// The floor is 1, or fitMinFontSize when it is positive and the mode can shrink.
			if (fitMinFontSize > 0 && (fitToBoundsMode == 2 || fitToBoundsMode == 1 || fitToBoundsMode == 4)) {
				minFontSize = fitMinFontSize;
			}

			for (;;) {
				boolean currentOverflow;
				// Compound assignment truncates to int: shrinking 20 by 1.7 gives 11, and growing
				// 10 gives 17.
				if (previousOverflow && (fitToBoundsMode == 2 || fitToBoundsMode == 1 || fitToBoundsMode == 4)) {
					currentFontSize /= 1.7;

				}
				else if (!previousOverflow && (fitToBoundsMode == 3 || fitToBoundsMode == 1)) {
					currentFontSize *= 1.7;
				}
				else {
					break;
				}

				// Stops when the step changes nothing, as when size 1 is grown by 1.7 and
				// truncated back to 1.
				if (fontSize == currentFontSize) {
					break;
				}

				if (currentFontSize < minFontSize) {
					currentFontSize = minFontSize;
				}

				m_font = m_font.withSize(currentFontSize);
				FontSpec currentFont = canvas.setFont(m_font);

				// Each trial size lays the text out again into renderCache, so the caller's cache
				// is replaced; the canvas font is set back at the end but the cache is not.
				layoutText(canvas, x, y, width, height);

				ObjectList laTemp = (ObjectList) renderCache;

				if ((o & 1) != 0) {
					isWidthOverflow = (text.length() == 0 ? TextLayout.textWidth(canvas, this, laTemp, y, height) : TextLayout.stringWidth(
							canvas, this, text)) + x + width > w;
				}

				if ((o & 2) != 0) {
					isHeightOverflow = (text.length() == 0 ? TextLayout.textHeight(canvas, this, laTemp, y, height) : TextLayout
							.stringHeight(canvas, this, text)) + y + height > h;
				}

				currentOverflow = isWidthOverflow || isHeightOverflow;
				// When the overflow state flips between the last two sizes, the answer lies
				// between them and bisection narrows it: an overflowing midpoint becomes the upper
				// bound, a fitting one the lower bound.
				if (previousOverflow != currentOverflow) {

					int i, j;
					int large;
					if (fontSize < currentFontSize) {
						i = fontSize;
						j = currentFontSize;
					}
					else {
						i = currentFontSize;
						j = fontSize;
					}
					FontSpec tempFont = m_font;
					// For example 20 overflows and 11 fits: 15 fits, leaving 15 to 20; 17
					// overflows, leaving 15 to 17; 16 fits, leaving 16 to 17; the next midpoint 16
					// repeats the last one and the search ends at 16.
					for (;;) {
						large = (i + j) / 2;
						currentFontSize = large;
						// fontSize holds the previous midpoint here, so a repeated midpoint ends
						// the search.
						if (currentFontSize == fontSize) {
							break;
						}

						if (currentFontSize < minFontSize) {
							currentFontSize = minFontSize;
						}
						tempFont = tempFont.withSize(currentFontSize);
						FontSpec tFont = canvas.setFont(tempFont);

						layoutText(canvas, x, y, width, height);

						ObjectList laTemp_1 = (ObjectList) renderCache;

						if ((o & 1) != 0) {
							isWidthOverflow = (text.length() == 0 ? TextLayout.textWidth(canvas, this, laTemp_1, y, height) : TextLayout
									.stringWidth(canvas, this, text)) + x + width > w;
						}

						if ((o & 2) != 0) {
							isHeightOverflow = (text.length() == 0 ? TextLayout.textHeight(canvas, this, laTemp_1, y, height) : TextLayout
									.stringHeight(canvas, this, text)) + y + height > h;
						}

						boolean middleOverflow = isWidthOverflow || isHeightOverflow;

						// Reaching the floor ends the search at that size, whatever it measured.
						if (currentFontSize <= minFontSize) {
							canvas.setFont(tFont);
							break;
						}
						else if (middleOverflow) {
							j = large;
						}
						else {
							i = large;
						}

						fontSize = large;
						canvas.setFont(tFont);
					}
				}

				canvas.setFont(currentFont);
				// After a single step or a bisection, a change of at most 1 or a size at the floor
				// ends the loop; otherwise the new size becomes the base and its overflow state
				// picks the next step.
				if (Math.abs(fontSize - currentFontSize) <= 1 || currentFontSize <= minFontSize) {
					fontSize = currentFontSize;
					break;
				}
				fontSize = currentFontSize;
				previousOverflow = currentOverflow;
			}

			// Only the canvas font is restored; the returned size is not stored on the shape.
			canvas.setFont(oldFont);
			return fontSize;
		}
		else {
			canvas.setFont(oldFont);
		}

		return fontSize;
	}

	public void layoutText(BaseCanvas canvas, double x, double y, double width, double height) {
		// Overload with calcForSize false.
		layoutText(canvas, x, y, width, height, false);
	}


	public void layoutText(BaseCanvas canvas, double x, double y, double width, double height, boolean calcForSize) {

		// Empty text leaves renderCache null, which drawText, calculateSize and fitFontSize treat
		// as having no lines.
		if (getText().length() == 0) {
			if (renderCache != null) {
				renderCache = null;
			}
			return;
		}

		// The list object is kept across calls and only truncated, so anyone holding the earlier
		// cache sees the new lines.
		if (renderCache == null)
		{
			renderCache = new ObjectList(CellValue.class);
		}
		else {
			((ObjectList) renderCache).setSize(0);
		}

		String pt = buildPowerOfTenText();

		// In power-of-ten mode the raw suffix text is stored as one CellValue; drawing, measuring
		// and fitting use the power-of-ten string itself, so this entry mainly makes the cache
		// non-empty.
		if (pt.length() == 0) {
			TextLayout.splitLinesWithWrapOption(canvas, this, (ObjectList) renderCache, document.getTabCount(), x, y, width, height, calcForSize);
		}
		else {
			((ObjectList) renderCache).add(new CellValue(getSuffixText()));
		}
	}

	public int findLineAt(BaseCanvas canvas, int horizontalAlign, double y) {
		// Counts against the current cache, so layoutText must have run first; with no text the
		// cache is null and is passed on as null.
		return TextLayout.countFittingLines(canvas, horizontalAlign, y, this, (ObjectList) renderCache);
	}

	public static String toHorizontalAlignName(int horizontalAlign) {
		// Horizontal codes put Center at 0 and Left at 1, the reverse of the text-align codes
		// below; unknown codes give an empty string.
		String dest = "";
		switch (horizontalAlign) {

			case 0:
				dest = "Center";
				break;
			case 1:
				dest = "Left";
				break;
			case 2:
				dest = "Right";
				break;
			case 3:
				dest = "Distributed";
				break;
			case 4:
				dest = "Justify";
				break;
			default:
				dest = "";
				break;
		}

		return dest;
	}

	public static int parseHorizontalAlign(String s) {

		// Matching is case-insensitive through OZ.compareIgnoreCase and an unknown name gives -1,
		// so this and toHorizontalAlignName round-trip for codes 0 to 4.
		int j = -1;
		if ((OZ.compareIgnoreCase(s, "Left") == 0))
			j = 1;
		else if ((OZ.compareIgnoreCase(s, "Center") == 0)) {
			j = 0;
		}
		else if ((OZ.compareIgnoreCase(s, "Right") == 0)) {
			j = 2;
		}
		else if ((OZ.compareIgnoreCase(s, "Distributed") == 0)) {
			j = 3;
		}
		else if ((OZ.compareIgnoreCase(s, "Justify") == 0)) {
			j = 4;
		}

		return j;
	}

	public static String toTextAlignName(int textAlign) {
		// Text-align codes: 0 Left, 1 Center, 2 Right; any other code gives an empty string.
		String dest = "";
		switch (textAlign) {
			case 0:
				dest = "Left";
				break;
			case 1:
				dest = "Center";
				break;
			case 2:
				dest = "Right";
				break;
			default:
				dest = "";
				break;
		}
		return dest;
	}

	public static int parseTextAlign(String s) {
		// Case-insensitive inverse of toTextAlignName; an unknown name gives -1.
		int j = -1;
		if ((OZ.compareIgnoreCase(s, "Left") == 0)) {
			j = 0;
		}
		else if ((OZ.compareIgnoreCase(s, "Center") == 0)) {
			j = 1;
		}
		else if ((OZ.compareIgnoreCase(s, "Right") == 0)) {
			j = 2;
		}
		return j;
	}

	public static String toVerticalAlignName(int verticalAlign) {
		// Codes 0 to 2 are named and others give an empty string; toVerticalAlignNameAlt holds the
		// same table.
		switch (verticalAlign) {
			case 0:
				return "None";

			case 1:
				return "Top";

			case 2:
				return "Bottom";
			default:

				break;
		}
		return "";
	}

	public static int parseVerticalAlign(String s) {
		// Case-insensitive; an unknown name gives -1, as in parseVerticalAlignAlt, which holds the
		// same table.
		int i = -1;
		if ((OZ.compareIgnoreCase(s, "None") == 0)) {
			i = 0;
		}

		else if (OZ.compareIgnoreCase(s, "Top") == 0) {
			i = 1;
		}
		else if ((OZ.compareIgnoreCase(s, "Bottom") == 0)) {
			i = 2;
		}
		return i;
	}

	public static String toVerticalAlignNameAlt(int verticalAlign) {
		switch (verticalAlign) {
			case 0:
				return "None";

			case 1:
				return "Top";

			case 2:
				return "Bottom";
			default:

				break;
		}
		return "";
	}

	public static int parseVerticalAlignAlt(String s) {
		int i = -1;
		if ((OZ.compareIgnoreCase(s, "None") == 0)) {
			i = 0;
		}

		else if (OZ.compareIgnoreCase(s, "Top") == 0) {
			i = 1;
		}
		else if ((OZ.compareIgnoreCase(s, "Bottom") == 0)) {
			i = 2;
		}
		return i;
	}

	public static String toObjectTypeName(int shapeType) {
		// Unlisted codes such as 0, 6 and 11 to 19 have no name and give an empty string.
		switch (shapeType) {
			case 1:
				return "LABEL";

			case 2:
				return "IMAGE";

			case 3:
				return "BARCODE";

			case 4:
				return "BARCODE2";

			case 5:
				return "USER";

			case 9:
				return "QRBARCODE";

			case 7:
				return "PDF417";

			case 10:
				return "DATAMATRIXBARCODE";

			case 8:
				return "HTML";

			case 20:
				return "BUTTON";

			case 21:
				return "RADIO";

			case 22:
				return "CHECKBOX";

			case 23:
				return "TEXTBOX";

			case 24:
				return "COMBO";

		}
		return "";
	}

	public static String toFitModeName(int fitMode) {
		// Codes 4 and 18 or more, and negatives, have no name and give an empty string.
		switch (fitMode) {
			case 0:
				return "TopLeft";

			case 1:
				return "MiddleCenter";

			case 2:
				return "Fit";

			case 3:
				return "Tile";

			case 8:
				return "TopCenter";

			case 5:
				return "FitByWidth";

			case 6:
				return "FitByHeight";

			case 7:
				return "Isotropic";

			case 9:
				return "TopRight";

			case 10:
				return "MiddleLeft";

			case 11:
				return "MiddleRight";

			case 12:
				return "BottomLeft";

			case 13:
				return "BottomCenter";

			case 14:
				return "BottomRight";

			case 15:
				return "FitByWidth_Center";

			case 16:
				return "FitByHeight_Center";

			case 17:
				return "Isotropic_Center";

		}
		return "";
	}

	public static int parseFitMode(String s) {

		// Case-insensitive; an unknown name gives -1. The names are distinct ignoring case, so the
		// order of the tests does not change the result.
		int i = -1;
		if ((OZ.compareIgnoreCase(s, "MiddleCenter") == 0))
			i = 1;
		else if ((OZ.compareIgnoreCase(s, "TopLeft") == 0))
			i = 0;
		else if ((OZ.compareIgnoreCase(s, "Fit") == 0)) {
			i = 2;
		}
		else if (OZ.compareIgnoreCase(s, "Tile") == 0) {
			i = 3;
		}
		else if ((OZ.compareIgnoreCase(s, "TopCenter") == 0)) {
			i = 8;
		}
		else if ((OZ.compareIgnoreCase(s, "FitByWidth") == 0)) {
			i = 5;
		}
		else if ((OZ.compareIgnoreCase(s, "FitByHeight") == 0)) {
			i = 6;
		}
		else if ((OZ.compareIgnoreCase(s, "Isotropic") == 0)) {
			i = 7;
		}
		else if ((OZ.compareIgnoreCase(s, "FitByWidth_Center") == 0)) {
			i = 15;
		}
		else if ((OZ.compareIgnoreCase(s, "FitByHeight_Center") == 0)) {
			i = 16;
		}
		else if ((OZ.compareIgnoreCase(s, "Isotropic_Center") == 0)) {
			i = 17;
		}

		else if ((OZ.compareIgnoreCase(s, "TopRight") == 0)) {
			i = 9;
		}
		else if ((OZ.compareIgnoreCase(s, "MiddleLeft") == 0)) {
			i = 10;
		}
		else if ((OZ.compareIgnoreCase(s, "MiddleRight") == 0)) {
			i = 11;
		}
		else if ((OZ.compareIgnoreCase(s, "BottomLeft") == 0)) {
			i = 12;
		}
		else if ((OZ.compareIgnoreCase(s, "BottomCenter") == 0)) {
			i = 13;
		}
		else if ((OZ.compareIgnoreCase(s, "BottomRight") == 0)) {
			i = 14;
		}
		return i;
	}

	public static String toVerticalPosName(int verticalPos) {
		// Vertical positions put Middle at 0, unlike the vertical-align codes where 0 is None.
		switch (verticalPos) {
			case 0:
				return "Middle";
			case 1:
				return "Top";
			case 2:
				return "Bottom";

			case 3:
				return "Distributed";
			case 4:
				return "Justify";
		}

		return "";
	}

	public static int parseVerticalPos(String s) {
		// Case-insensitive; an unknown name gives -1.
		int i = -1;
		if ((OZ.compareIgnoreCase(s, "Top") == 0))
			i = 1;
		else if ((OZ.compareIgnoreCase(s, "Middle") == 0)) {
			i = 0;
		}
		else if ((OZ.compareIgnoreCase(s, "Bottom") == 0)) {
			i = 2;
		}
		else if ((OZ.compareIgnoreCase(s, "Distributed") == 0)) {
			i = 3;
		}
		else if ((OZ.compareIgnoreCase(s, "Justify") == 0)) {
			i = 4;
		}
		return i;
	}

	public static String toFontOptionsName(int fontOptions) {
		// The value means Default only when it is exactly 1. Other values list the 2 and 4 bits
		// separated by a comma, so 6 gives IgnoreSpace,NonAsciiWord, 3 gives IgnoreSpace and 0
		// gives an empty string.
		if (fontOptions == 1) {
			return "Default";
		}
		else {
			String dest = "";
			if ((fontOptions & 2 ) != 0) {
				dest += "IgnoreSpace";
			}
			if ((fontOptions & 4 ) != 0) {
				if (dest.length() != 0)
					dest += ',';
				dest += "NonAsciiWord";
			}
			return dest;
		}
	}

	public static int parseFontOptions(String s) {

		// Lower-cases the input and looks for substrings, so any text holding both words gives 6;
		// with neither word found the result falls back to 1, the Default value.
		String sl = s.toLowerCase();

		if (sl.equals("default")) {
			return 1;
		}

		int dest = 0;

		if (sl.indexOf("ignorespace") >= 0) {
			dest |= 2;
		}

		if (sl.indexOf("nonasciiword") >= 0) {
			dest |= 4;
		}

		if (dest == 0) {
			dest = 1;
		}

		return dest;
	}

	public static String toOrientationName(int orientation) {
		// Code 0 and codes above 6 have no name; parseOrientation maps unknown names back to 0.
		String dest = "";
		switch (orientation) {
			case 1:
				dest = "Horizontal";
				break;

			case 2:
				dest = "Vertical";
				break;

			case 6:
				dest = "Horizontal2";
				break;

			case 3:
				dest = "Vertical2";
				break;

			case 4:
				dest = "ClockWise";
				break;

			case 5:
				dest = "CountClockWise";
				break;

			default:
				break;

		}
		return dest;
	}

	public static int parseOrientation(String s) {
		int orientation = 0;
		if (OZ.compareIgnoreCase(s, "Horizontal") == 0)
			orientation = 1;
		else if (OZ.compareIgnoreCase(s, "Vertical") == 0)
			orientation = 2;
		else if (OZ.compareIgnoreCase(s, "Vertical2") == 0)
			orientation = 3;
		else if (OZ.compareIgnoreCase(s, "ClockWise") == 0)
			orientation = 4;
		else if (OZ.compareIgnoreCase(s, "CountClockWise") == 0)
			orientation = 5;
		else if (OZ.compareIgnoreCase(s, "Horizontal2") == 0)
			orientation = 6;
		return orientation;
	}

	public static String toShadowStyleName(int shadowStyle) {
		// Unknown codes give an empty string, and parseShadowStyle maps unknown names to 0.
		switch (shadowStyle) {
			case 1:
				return "Basic";

			case 3:
				return "Engrave";

			case 4:
				return "Outline";

			case 2:
				return "Shadow";

			case 5:
				return "Hollow";

			case 6:
				return "Segments";

			case 7:
				return "3D";

		}
		return "";
	}

	public static int parseShadowStyle(String s) {

		int i = 0;
		if ((OZ.compareIgnoreCase(s, "Basic") == 0))
			i = 1;
		else if ((OZ.compareIgnoreCase(s, "Engrave") == 0))
			i = 3;
		else if ((OZ.compareIgnoreCase(s, "Hollow") == 0))
			i = 5;
		else if ((OZ.compareIgnoreCase(s, "Segments") == 0)) {
			i = 6;
		}
		else if ((OZ.compareIgnoreCase(s, "Shadow") == 0)) {
			i = 2;
		}
		else if ((OZ.compareIgnoreCase(s, "Outline") == 0)) {
			i = 4;
		}
		else if ((OZ.compareIgnoreCase(s, "3D") == 0)) {
			i = 7;
		}
		return i;
	}

	public static String toErrorLevelName(int errorLevel) {
		// Error levels L, M, Q and H are codes 0 to 3.
		switch (errorLevel) {
			case 0:
				return "L";
			case 1:
				return "M";
			case 2:
				return "Q";
			case 3:
				return "H";
			default:
				return "";
		}
	}

	public static int parseErrorLevel(String s) {
		// Case-insensitive; an unknown name gives -1.
		int i = -1;
		if ((OZ.compareIgnoreCase(s, "L") == 0))
			i = 0;
		else if ((OZ.compareIgnoreCase(s, "M") == 0)) {
			i = 1;
		}
		else if ((OZ.compareIgnoreCase(s, "Q") == 0)) {
			i = 2;
		}
		else if ((OZ.compareIgnoreCase(s, "H") == 0)) {
			i = 3;
		}
		return i;
	}

	
	public static String toBarcodeTypeName(int barcodeType) {
		// Each variant code adds a bit above the low 16 bits to its base code: 65538 is 0x10000
		// plus 2 for CODE 39 (MOD43), and 1114114 is 0x110002, EXTENDED CODE 39 with the same bit.
		switch (barcodeType) {

			case 1:
				return "CODE 11";

			case 2:
				return "CODE 39";

			case 3:
				return "CODE 93";

			case 5:
				return "EAN8";

			case 6:
				return "EAN13";

			case 10:
				return "UPCA";

			case 11:
				return "UPCE";

			case 13:
				return "MSI";

			case 14:
				return "CODABAR";

			case 16:
				return "STANDARD 2OF5";

			case 17:
				return "INDUSTRIAL 2OF5";

			case 18:
				return "INTERLEAVED 2OF5";

			case 19:
				return "POSTNET";

			case 20:
				return "OPC";

			case 21:
				return "CODE128A";

			case 22:
				return "CODE128B";

			case 23:
				return "CODE128C";

			case 24:
				return "CODE128AUTO";

			case 65537:
				return "CODE 11 (MOD11)";

			case 65538:
				return "CODE 39 (MOD43)";

			case 65539:
				return "CODE 93 (MOD47)";

			case 65549:
				return "MSI (MOD10)";

			case 65550:
				return "CODABAR (MOD16)";

			case 65552:
				return "STANDARD 2OF5 (MOD10)";

			case 65553:
				return "INDUSTRIAL 2OF5 (MOD10)";

			case 65554:
				return "INTERLEAVED 2OF5 (MOD10)";

			case 65556:
				return "OPC (212 MOD10)";

			case 65569:
				return "CODE128A(MOD103)";

			case 65570:
				return "CODE128B(MOD103)";

			case 65571:
				return "CODE128C(MOD103)";

			case 65572:
				return "CODE128AUTO(MOD103)";

			case 131073:
				return "CODE 11 (MOD11/11)";

			case 131085:
				return "MSI (MOD11)";

			case 262157:
				return "MSI (MOD10/10)";

			case 524301:
				return "MSI (MOD10/11)";

			case 1048578:
				return "EXTENDED CODE 39";

			case 1114114:
				return "EXTENDED CODE 39 (MOD43)";

			case 1048579:
				return "FULL CODE 93";

			case 1114115:
				return "FULL CODE 93 (MOD47)";

			case 2097157:
				return "EAN8 + 2";

			case 2097158:
				return "EAN13 + 2";

			case 2097162:
				return "UPCA + 2";

			case 2097163:
				return "UPCE + 2";

			case 4194309:
				return "EAN8 + 5";

			case 4194310:
				return "EAN13 + 5";

			case 4194314:
				return "UPCA + 5";

			case 4194315:
				return "UPCE + 5";


		}
		return "";
	}

	public static int parseBarcodeType(String s) {
		// Case-insensitive; an unknown name gives 0, which toBarcodeTypeName turns into an empty
		// string.
		if (OZ.compareIgnoreCase(s, "CODABAR") == 0) {
			return 14;
		}
		else if (OZ.compareIgnoreCase(s, "CODABAR (MOD16)") == 0) {
			return 65550;
		}
		else if (OZ.compareIgnoreCase(s, "CODE 11") == 0) {
			return 1;
		}
		else if (OZ.compareIgnoreCase(s, "CODE 11 (MOD11)") == 0) {
			return 65537;
		}
		else if (OZ.compareIgnoreCase(s, "CODE 11 (MOD11/11)") == 0) {
			return 131073;
		}

		else if (OZ.compareIgnoreCase(s, "CODE 39") == 0) {
			return 2;
		}
		else if (OZ.compareIgnoreCase(s, "CODE 39 (MOD43)") == 0) {
			return 65538;
		}
		else if (OZ.compareIgnoreCase(s, "EXTENDED CODE 39") == 0) {
			return 1048578;
		}
		else if (OZ.compareIgnoreCase(s, "EXTENDED CODE 39 (MOD43)") == 0) {
			return 1114114;
		}

		else if (OZ.compareIgnoreCase(s, "CODE 93") == 0) {
			return 3;
		}
		else if (OZ.compareIgnoreCase(s, "CODE 93 (MOD47)") == 0) {
			return 65539;
		}
		else if (OZ.compareIgnoreCase(s, "FULL CODE 93") == 0) {
			return 1048579;
		}
		else if (OZ.compareIgnoreCase(s, "FULL CODE 93 (MOD47)") == 0) {
			return 1114115;
		}

		else if (OZ.compareIgnoreCase(s, "EAN8") == 0) {
			return 5;
		}
		else if (OZ.compareIgnoreCase(s, "EAN8 + 2") == 0) {
			return 2097157;
		}
		else if (OZ.compareIgnoreCase(s, "EAN8 + 5") == 0) {
			return 4194309;
		}

		else if (OZ.compareIgnoreCase(s, "EAN13") == 0) {
			return 6;
		}
		else if (OZ.compareIgnoreCase(s, "EAN13 + 2") == 0) {
			return 2097158;
		}
		else if (OZ.compareIgnoreCase(s, "EAN13 + 5") == 0) {
			return 4194310;
		}

		else if (OZ.compareIgnoreCase(s, "STANDARD 2OF5") == 0) {
			return 16;
		}
		else if (OZ.compareIgnoreCase(s, "STANDARD 2OF5 (MOD10)") == 0) {
			return 65552;
		}

		else if (OZ.compareIgnoreCase(s, "INDUSTRIAL 2OF5") == 0) {
			return 17;
		}
		else if (OZ.compareIgnoreCase(s, "INDUSTRIAL 2OF5 (MOD10)") == 0) {
			return 65553;
		}

		else if (OZ.compareIgnoreCase(s, "INTERLEAVED 2OF5") == 0) {
			return 18;
		}
		else if (OZ.compareIgnoreCase(s, "INTERLEAVED 2OF5 (MOD10)") == 0) {
			return 65554;
		}

		else if (OZ.compareIgnoreCase(s, "MSI") == 0) {
			return 13;
		}
		else if (OZ.compareIgnoreCase(s, "MSI (MOD10)") == 0) {
			return 65549;
		}
		else if (OZ.compareIgnoreCase(s, "MSI (MOD11)") == 0) {
			return 131085;
		}
		else if (OZ.compareIgnoreCase(s, "MSI (MOD10/10)") == 0) {
			return 262157;
		}
		else if (OZ.compareIgnoreCase(s, "MSI (MOD10/11)") == 0) {
			return 524301;
		}

		else if (OZ.compareIgnoreCase(s, "OPC") == 0) {
			return 20;
		}
		else if (OZ.compareIgnoreCase(s, "OPC (212 MOD10)") == 0) {
			return 65556;
		}

		else if (OZ.compareIgnoreCase(s, "POSTNET") == 0) {
			return 19;
		}

		else if (OZ.compareIgnoreCase(s, "UPCA") == 0) {
			return 10;
		}
		else if (OZ.compareIgnoreCase(s, "UPCA + 2") == 0) {
			return 2097162;
		}
		else if (OZ.compareIgnoreCase(s, "UPCA + 5") == 0) {
			return 4194314;
		}

		else if (OZ.compareIgnoreCase(s, "UPCE") == 0) {
			return 11;
		}
		else if (OZ.compareIgnoreCase(s, "UPCE + 2") == 0) {
			return 2097163;
		}
		else if (OZ.compareIgnoreCase(s, "UPCE + 5") == 0) {
			return 4194315;
		}

		else if (OZ.compareIgnoreCase(s, "CODE128A") == 0) {
			return 21;
		}
		else if (OZ.compareIgnoreCase(s, "CODE128A(MOD103)") == 0) {
			return 65569;
		}

		else if (OZ.compareIgnoreCase(s, "CODE128B") == 0) {
			return 22;
		}
		else if (OZ.compareIgnoreCase(s, "CODE128B(MOD103)") == 0) {
			return 65570;
		}

		else if (OZ.compareIgnoreCase(s, "CODE128C") == 0) {
			return 23;
		}
		else if (OZ.compareIgnoreCase(s, "CODE128C(MOD103)") == 0) {
			return 65571;
		}

		else if (OZ.compareIgnoreCase(s, "CODE128AUTO") == 0) {
			return 24;
		}
		else if (OZ.compareIgnoreCase(s, "CODE128AUTO(MOD103)") == 0) {
			return 65572;
		}
		return 0;
	}

	public static String toErrorFlagsText(int errorFlags) {
		// Collects the set 1, 2 and 4 bits into a list and joins the names with commas; 0 gives an
		// empty string and 5 gives ShowErrorData,ShowEmptyData.
		String dest = "";
		ObjectList list = new ObjectList(String.class);

		if ((errorFlags & 1) != 0) {
			list.add("ShowErrorData");
		}
		if ((errorFlags & 2) != 0) {
			list.add("ShowErrorSize");
		}

		if ((errorFlags & 4) != 0) {
			list.add("ShowEmptyData");
		}

		int size = list.size();

		for (int i = 0; i < size; i++) {
			if (i != 0)
				dest = dest + ',';
			dest = dest + (String) list.get(i);
		}

		return dest;
	}

	public static int parseErrorFlags(String s) {
		// Case-sensitive substring tests, so ShowErrorData,ShowEmptyData gives 5, while lowercase
		// names give 0.
		int i = 0;
		if (s.indexOf("ShowErrorData") >= 0) {
			i |= 1;
		}

		if (s.indexOf("ShowErrorSize") >= 0) {
			i |= 2;
		}

		if (s.indexOf("ShowEmptyData") >= 0) {
			i |= 4;
		}
		return i;
	}

	public static int parseLineStyle(String s) {

		// Exact, case-sensitive matches; any other string gives 1, the Basic code, so the result
		// is always 1 to 8.
		if (s.equals("Basic")) {
			return 1;
		}

		if (s.equals("Shadow")) {
			return 2;
		}

		if (s.equals("Engrave")) {
			return 3;
		}

		if (s.equals("Outline")) {
			return 4;
		}

		if (s.equals("Hollow")) {
			return 5;
		}

		if (s.equals("Segments")) {
			return 6;
		}

		if (s.equals("Dimention")) {
			return 7;
		}

		if (s.equals("Motion")) {
			return 8;
		}
		return 1;
	}

	public static String toLineStyleName(int t) {
		// Unknown codes also print as Basic, matching the fallback of parseLineStyle.
		switch (t) {
			case 1:
				return "Basic";

			case 2:
				return "Shadow";

			case 3:
				return "Engrave";

			case 4:
				return "Outline";

			case 5:
				return "Hollow";

			case 6:
				return "Segments";

			case 7:
				return "Dimention";

			case 8:
				return "Motion";

		}
		return "Basic";
	}

	public static String toGradientName(int t) {
		String dest = "";
		// Base directions are 1 to 8 and 0 is Default; the 0x10000 bit names the reverse
		// direction, so 0x10002 is Right_Left. Unknown codes give an empty string.
		switch (t) {

			case 0:
				dest = "Default";
				break;

			case 2:
				dest = "Left_Right";
				break;
			case 0x10000 | 2:
				dest = "Right_Left";
				break;

			case 6:
				dest = "Left_Center_Right";
				break;
			case 0x10000 | 6:
				dest = "Right_Center_Left";
				break;

			case 1:
				dest = "Top_Bottom";
				break;
			case 0x10000 | 1:
				dest = "Bottom_Top";
				break;

			case 5:
				dest = "Top_Center_Bottom";
				break;
			case 0x10000 | 5:
				dest = "Bottom_Center_Top";
				break;

			case 4:
				dest = "LeftTop_BottomRight";
				break;
			case 0x10000 | 4:
				dest = "BottomRight_LeftTop";
				break;

			case 8:
				dest = "LeftTop_Center_BottomRight";
				break;
			case 0x10000 | 8:
				dest = "BottomRight_Center_LeftTop";
				break;

			case 3:
				dest = "LeftBottom_RightTop";
				break;
			case 0x10000 | 3:
				dest = "RightTop_LeftBottom";
				break;

			case 7:
				dest = "LeftBottom_Center_RightTop";
				break;
			case 0x10000 | 7:
				dest = "RightTop_Center_LeftBottom";
				break;

		}

		return dest;
	}

	public static int parseGradientName(String s) {

		// Exact, case-sensitive matches; an unknown name returns -1.
		int i = -1;

		if (s.equals("Default")) {
			i = 0;
		}
		else if (s.equals("Left_Right")) {
			i = 2;
		}
		else if (s.equals("Right_Left")) {
			i = 0x10000 | 2;
		}

		else if (s.equals("Left_Center_Right")) {
			i = 6;
		}
		else if (s.equals("Right_Center_Left")) {
			i = 0x10000 | 6;
		}

		else if (s.equals("Top_Bottom")) {
			i = 1;
		}
		else if (s.equals("Bottom_Top")) {
			i = 0x10000 | 1;
		}

		else if (s.equals("Top_Center_Bottom")) {
			i = 5;
		}
		else if (s.equals("Bottom_Center_Top")) {
			i = 0x10000 | 5;
		}

		else if (s.equals("LeftTop_BottomRight")) {
			i = 4;
		}
		else if (s.equals("BottomRight_LeftTop")) {
			i = 0x10000 | 4;
		}
		else if (s.equals("LeftTop_Center_BottomRight")) {
			i = 8;
		}
		else if (s.equals("BottomRight_Center_LeftTop")) {
			i = 0x10000 | 8;
		}

		else if (s.equals("LeftBottom_RightTop")) {
			i = 3;
		}
		else if (s.equals("RightTop_LeftBottom")) {
			i = 0x10000 | 3;
		}
		else if (s.equals("LeftBottom_Center_RightTop")) {
			i = 7;
		}
		else if (s.equals("RightTop_Center_LeftBottom")) {
			i = 0x10000 | 7;
		}

		else {
			return -1;
		}

		return i;

	}

	public static String toFontStyleName(int fontStyle) {
		// Any code other than 1, 2 or 3 prints as PLAIN, and PLAIN or an unknown name parses back
		// to 0.
		if (fontStyle == 2) {
			return "ITALIC";
		}
		else if (fontStyle == 1) {
			return "BOLD";
		}
		else if (fontStyle == 3) {
			return "BOLD_ITALIC";
		}

		return "PLAIN";
	}

	public static int parseFontStyle(String s) {
		// Case-insensitive; unknown names give 0, the PLAIN code.
		int i = 0;
		if ((OZ.compareIgnoreCase(s, "ITALIC") == 0))
			i = 2;
		else if ((OZ.compareIgnoreCase(s, "BOLD") == 0))
			i = 1;
		else if ((OZ.compareIgnoreCase(s, "BOLD_ITALIC") == 0)) {
			i = 3;
		}

		return i;
	}

	public static int applyFillRule(int verticalAlign, MutableBoolean underline, MutableBoolean strikeout) {
		// Turns a requested fill mode into a stored fit mode and sets both flags. 1 and 2 swap (1
		// gives 2, 2 gives 1) and 3 to 6 keep their number; 1, 2 and 5 set both flags true, while
		// 3, 4 and 6 set the first false and the second true. Other inputs return 1 and leave the
		// flags as they were.
		int pos = 1;
		switch (verticalAlign) {
			case 1:
				pos = 2;

				underline.value = true;
				strikeout.value = true;
				break;

			case 2:
				pos = 1;

				underline.value = true;
				strikeout.value = true;
				break;

			case 3:
				pos = 3;

				underline.value = false;
				strikeout.value = true;
				break;

			case 4:
				pos = 4;

				underline.value = false;
				strikeout.value = true;
				break;

			case 5:
				pos = 5;

				underline.value = true;
				strikeout.value = true;
				break;

			case 6:
				pos = 6;

				underline.value = false;
				strikeout.value = true;
				break;
		}

		return pos;

	}

	public static int mapFillMode(int verticalAlign, boolean underline, boolean strikeout) {
		// Reverse of applyFillRule for the stored fit mode: 1 and 2 swap back, 3 to 6 pass
		// through, and any other value gives 2.
		int pos = 2;
		switch (verticalAlign) {
			case 1:
				return 2;

			case 2:
				return 1;

			case 3:
				return 3;

			case 4:
				return 4;

			case 5:
				return 5;

			case 6:
				return 6;
		}

		return pos;

	}

	// the shape's text is getText (a cell's caption); the field text is never filled
	public String getFormatText() {
		return getText();
	}

	public String getSuffixText() {
		return getText();
	}

	@Override
	public void resetFlags() {
		// Marks all 16 low bits; markDirty is empty here, so this has an effect only in a subclass
		// that overrides it.
		markDirty(0xffff);
	}

	@Override
	public void markDirty(int mode) {
	}

	// With a display format starting with "@141@", renders the value as mantissa and power of ten;
	// the rest of the format is the mantissa pattern.
	protected String buildPowerOfTenText() {
		// Returns an empty string unless the format starts with @141@, and every caller reads
		// empty as use the normal lines.
		String iedata = getDisplayFormat();
		if (iedata.indexOf("@141@") != 0)
			return "";
		else {
			String strValue = getSuffixText();
			iedata = iedata.substring(5);
			try {
				double d = OZ.toDouble(strValue);
				int j = 0;
				// Zero returns 0 at once, before the logarithm, which would be negative infinity
				// for zero.
				if (d == 0) {
					return "0";
				}
				// A negative value is made positive and marked with a leading _ in the result.
				if (d < 0) {
					j = 1;
					d = -1 * d;
				}
				// The exponent is floor(log10 of the value): 12345 gives 4, 0.05 gives -2.
				int i = (int) Math.floor(Math.log10(d));

				StringBuffer a = new StringBuffer();

				// Without a mantissa pattern the text is 10 followed by each character of the
				// exponent's text, each prefixed with ^; for 12345 that follows 10 with ^ and the
				// characters of 4.
				if (iedata.length() == 0) {
					if (j != 0)
						a.append('_');
					a.append("10");

					String t = OZ.toText(Integer.valueOf(i));
					for (int k = 0; k < t.length(); k++) {
						a.append('^');
						a.append(t.charAt(k));
					}
				}
				else {

					// The mantissa is the value divided by 10 to the exponent, so 12345 gives
					// 1.2345, which the remaining pattern formats before the same 10 and ^
					// sequence; a pattern that applyPattern rejects gives empty text.
					double out = d / Math.pow(10, i);

					PatternNumberFormat fmt = new PatternNumberFormat();

					if (!fmt.applyPattern(iedata)) {
						return "";
					}
					strValue = fmt.formatDouble(out);

					if (j != 0)
						a.append('_');
					a.append(strValue);
					a.append("10");
					String t = OZ.toText(Integer.valueOf(i));
					for (int k = 0; k < t.length(); k++) {
						a.append('^');
						a.append(t.charAt(k));
					}
				}

				return a.toString();

			} catch (Throwable e) {
				// Any exception from parsing or formatting is logged and turns into empty text, so
				// the shape falls back to its normal lines.
				BarcodeException.printStackTrace_Debug(e);
				return "";
			}
		}
	}

	/**
	 * createPainter returns a token that drawText hands back to restorePainter after drawing;
	 * returning null skips the restore.
	 */
	public abstract Object createPainter(BaseCanvas canvas, double x, double y);

	public abstract void restorePainter(Object pattern, BaseCanvas canvas);

	public void setTextFillColor(int shadowOffsetLevel) {
		// drawText sets this colour as the canvas fill colour during its text passes.
		props = props.withValue(1179688, shadowOffsetLevel);
	}

	// ---- ShapeStyle: the text layout reads the shape's text settings under these names

	public String getFontFamily() {
		// Reads the same key as getFontName.
		return props.getString(1179661);
	}

	public FontSpec getBrush() {
		// Returns getFont, so the result carries the fit flag derived from fit mode and layout
		// mode.
		return getFont();
	}

	/** Width of the text area. */
	public double getScaleX() {
		return getWidth();
	}

	/** Height of the text area. */
	public double getScaleY() {
		return getHeight();
	}

	/** Word wrap (WORDWRAP). */
	public boolean isBold() {
		return isSingleLine();
	}

	public boolean isItalic() {
		// Reads the vertical-text setting.
		return isVerticalText();
	}

	/** Lines run left to right (VSTRETCH). */
	public boolean isStrikeout() {
		return isStretchVertical();
	}

	/** Columns run top to bottom (HSTRETCH). */
	public boolean isUnderline() {
		return isStretchHorizontal();
	}

	/** Horizontal alignment (HALIGN). */
	public int getCharset() {
		return getHorizontalAlignment();
	}

	/** Vertical alignment (VALIGN). */
	public int getBorderWidth() {
		return getVerticalAlignment();
	}

	/** Writing mode (STRETCHTYPE). */
	public int getStyleIndex() {
		return getFitMode();
	}

	/** Text effect. */
	public int getFillMode() {
		return getOrientation();
	}

	/** Word wrap flags (WORDWRAPTYPE). */
	public int getPattern() {
		return getVerticalAnchor();
	}

	/** Character spacing (SPACING). */
	public double getOpacity() {
		return getLineSpacing();
	}

	/** Gap between lines (WRAPSPACE). */
	public double getRotation() {
		return getCharacterSpacing();
	}

	/** First line indent (TEXTINDENT). */
	public double getOffset() {
		return getIndent();
	}

	/** Text continues over lines (kept apart from the shape's own isVisible, its visibility). */
	public boolean isContinued() {
		return isAutoWrap();
	}

	public boolean isClip() {
		return isClipping();
	}

	/** Word wrap (WORDWRAP), as isBold. */
	public boolean isWrap() {
		return isSingleLine();
	}

	/** Padding of the text box, taken from the left padding. */
	public int getTextPadding() {
		// The cast truncates, so a left padding of 2.7 gives 2; right, top and bottom padding are
		// not consulted.
		return (int) getPaddingLeft();
	}

	public ClientTimeZone getFormat() {
		// Returns the document's time zone, not a value stored on this shape.
		return getTimeZone();
	}

	public int getTextFillColor() {
		// Read by drawText as the fill colour for its passes.
		return props.getColor(1179688);
	}

	public void setShadowOffset(int barCodeScaleInfo) {
		// drawText runs its first text pass only while this is positive, and passes the value to
		// canvas.setStrokeColor.
		props = props.withInt(1179689, barCodeScaleInfo);
	}

	public int getShadowOffset() {
		return props.getInt(1179689);
	}

}
