package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.core.OZ;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import oz.client.data.FilterState;
import app.client.shape.chart.ChartElement;
import oz.script.builtin.IntValue;

import ozc.org.mozilla.javascript.Scriptable;

public class ChartLabelShape
		extends CellShape
		implements ChartTextShape {
	private int      labelType;
	private String   text4;
	private int      seriesIndex;
	public  boolean  flipped;
	private ChartContainer  group;
	/** Result of the last hit script run over this label; the chart keeps it here. */
	public ShapeProperties cachedHit;

	public ChartLabelShape(ShapeContext context) {
		this(context, null);
	}

	public ChartLabelShape(ShapeContext context, ChartContainer group) {
		super(context, false);
		this.group = group;
		flipped = false;
		setSelectable(true);
		setMovable(true);
		setChangeable(true);
		setAutoSize(true);
		labelType = 0;
		text4 = "";
		seriesIndex = 0;
		setTypeCode(62);
	}

	public ChartLabelShape(ChartLabelShape m_shape, ShapeContext rules) {
		this(m_shape, rules, null);
	}

	public ChartLabelShape(ChartLabelShape m_shape, ShapeContext rules, ChartContainer group) {
		super(m_shape, rules);
		this.group = group;
		// A copy joining a group marks the group's text or caption dirty so it rebuilds with this
		// label's content.
		if (this.group != null) {
			if (getBorder() != null)
				this.group.setTextDirty(true);
			if (this.getRawText().length() != 0)
				this.group.setCaptionDirty(true);
		}
		flipped   = false;
		labelType = m_shape.labelType;
		text4     = m_shape.text4;
		seriesIndex = m_shape.seriesIndex;
	}

	public ChartLabelShape(ShapeContext rules, CJDataInputStream in, int version)
			throws IOException {
		this(rules, in, version, null, null);
	}

	public ChartLabelShape(ShapeContext rules, CJDataInputStream in, int version, IntObjectMap props)
			throws IOException {
		this(rules, in, version, props, null);
	}

	public ChartLabelShape(ShapeContext rules, CJDataInputStream in, int version, IntObjectMap props, ChartContainer group)
			throws IOException {
		super(rules, in, version, props);
		this.group = group;
		flipped    = false;
		text4      = "";
		seriesIndex = 0;
		// The label type comes right after the base-class data; when props is null the stream also
		// carries the text, a hyperlink flag and, if that flag is set, two strings read only to
		// move past them.
		labelType  = in.readInt();
		if (props == null) {
			setText( in.readUTF2() );
			boolean hyperlinked = in.readBoolean();
			if (hyperlinked) {
				String hyperlinkUrl    = in.readUTF2();
				String hyperlinkTarget = in.readUTF2();
			}
			filterState = new FilterState();
		}
	}

	@Override
	public ShapeComponent copy(ShapeContext context) {
		return new ChartLabelShape(this, context);
	}

	public ChartLabelShape copy() { return (ChartLabelShape) copyWith(null, null); }

	public ChartTextShape copyWith(ShapeContext context, ChartContainer group) {
		// A null group keeps the group this label already belongs to.
		return new ChartLabelShape(this, context, (group == null ? this.group : group));
	}

	public String getText3() {
		return text4;
	}

	/** The label's text, set by setText: what the cell layout measures and draws. */
	@Override
	public String getText() {
		return text4;
	}

	/** A chart label wraps only when its painter sets auto wrap (setAutoWrap); otherwise it takes its text's width. */
	@Override
	public boolean isBold() {
		return isAutoWrap();
	}

	public void setText(String text) {
		text4 = text;
	}

	public void setSeriesIndex(int n) {
		seriesIndex = n;
	}

	public int getSeriesIndex() {
		return seriesIndex;
	}

	public void setLabelType(int n) {
		labelType = n;
	}


	public int getLabelType() {
		return labelType;
	}

	/**
	 * Always reports not selectable; isSelectable3 exposes the base setting that the constructor
	 * turns on.
	 */
	@Override
	public boolean isSelectable() {
		return false;
	}

	public boolean isSelectable3() {
		return super.isSelectable();
	}

	/* Hit test. Returns this label if the given point lies within its bounds.
	*/
	public ChartElement hitTest(double x, double y) {
		if (!isShown()) return null;
		Rect rect = new Rect(left,top, left+width ,top+height);
		if (rect.containsPoint(new Point2(x,y)))
			return this;
		return null;
	}

	public ChartElement hitTestLabel(double x, double y) {
		return null;
	}

	public boolean intersects(Rect rect) {
		if (!isShown()) return false;
		Rect bound = new Rect(left, top, left+width , top+height);
		// True only when the given rectangle wholly covers the label's bounds; partial overlap
		// returns false.
		if (bound.containsRect(rect))
			return true;
		return false;
	}

	public void paint(BaseCanvas can) {
		if (!isShown()) return;
		// the content only (no cell fill or border); the state keeps the chart's clip past the label's own
		can.saveState();
		paintContent(can, left, top);
		can.restoreState();
	}

	public void paintBackground(BaseCanvas can) { }

	public void measure(BaseCanvas can) {
		can.recordBounds(left, top, left + width, top + height);
	}

	@Override
	public boolean acceptUserInput(String value) {
		setCaptionText(value);
		return updateCaption();
	}


    @Override
    public boolean setProperty(String name, String value) {
        if (name.equals("CHARTLABELTYPE")) {
            setLabelType(OZ.parseIntLenient(value));
            return true;
        }
        return super.setProperty(name, value);
    }

	@Override
	public Object getProperty(String name) {
		if (name.equals("CHARTLABELTYPE")) {
			return new IntValue(getLabelType());
		}
        Object result = super.getProperty(name);
        if (result != OZ.lock) return result;
        return OZ.lock;
	}

	public boolean showLabels(boolean showLabels) {
		return super.toggleState(showLabels, false);
	}

	// Serialize

	@Override
	public void writeTo(CJDataOutputStream out, int version)
	throws IOException {
		super.writeTo(out, version);
		out.writeInt(labelType);
		// Keeps the layout read by the stream constructor: text, then a hyperlink flag that is
		// always false, so no URL strings follow.
		out.writeUTF2(getText3());
		boolean hyperlinked = false;
		out.writeBoolean(hyperlinked);
	}

	@Override
	public void writeTo(CJDataOutputStream out, IntObjectMap props, int version)
	throws IOException {
		// Context form carries only the label type, matching the constructor path where props is
		// non-null.
		super.writeTo(out, props, version);
		out.writeInt(labelType);
	}

	@Override public ShapeProperties getProperties() {
		return super.getBorder();
	}

	@Override
    public ShapeProperties createBorder(int propIndex) {
		if (group != null) {
			group.setTextDirty(true);
		}
		return super.createBorder(propIndex);
	}

	@Override
    public void setCaptionText(String val) {
		if (this.group != null) {
			this.group.setCaptionDirty(true);
		}
		super.setCaptionText(val);
	}

	public Scriptable toScriptable(boolean autoBreak, ChartContainer owningChart) {
		return super.getScriptObject(autoBreak);
	}

	// chart label placement: label alignment code, rich text and data value
	private int alignment;
	private boolean richText;
	private String data;

	/** Rotation in degrees; negative angles are stored as their positive equivalent. */
	public void setRotation(int degrees) { setRotationAngle(((degrees % 360) + 360) % 360); }
	public void setAlignment(int value) { alignment = value; }
	public int getAlignment() { return alignment; }
	public void setRichText(String html) { richText = true; setText(html); }
	public boolean isRichText() { return richText; }
	public void setCaption(String caption) { setCaptionText(caption == null ? "" : caption); }
	public void setData(String value) { data = value; }
	public String getData() { return data; }
	public void setVisible(boolean visible) { setVisibleBit(0, visible); }
	public ChartTextShape reset() { return copy(); }
	public void appendText(String text) { text4 = text4 + text; }
	public double getAnchorY() { return getY(); }
	public void setColorAlpha(int color, int alpha) { setTextColor((color & 0xFFFFFF) | (alpha << 24)); }
	public void drawText(BaseCanvas canvas) { paint(canvas); }
	private int labelStyle;
	public void applyStyle(int style) { labelStyle = style; }
	public int getLabelStyle() { return labelStyle; }

	// copies, grouping, tags, layer and description of the label among the chart's labels
	private int groupId, layerIndex;
	private String tagName = "", description = "";
	/** As a chart element a label is known by its label type (0 top title, 1 bottom title, 11 legend title ...). */
	public int getElementType() { return getLabelType(); }
	public String getValueText() { return getText3(); }
	public ChartTextShape duplicate() { return copyWith(null, null); }
	public ChartTextShape duplicateFor(ShapeContext context, ChartContainer cc) { return copyWith(context, cc); }
	/** Applies the selected (checked) state; forceApplyStyle restyles even when nothing changed. */
	public boolean applySelection(boolean forceApplyStyle) { return toggleState(true, forceApplyStyle); }
	public void setLayerIndex(int index) { layerIndex = index; }
	public int getGroupId() { return groupId; }
	public void setGroupId(int value) { groupId = value; }
	/** how the dialogs show the label: visibility mode (1 while its format dialog edits it) and display state (2 for a preview) */
	private int visibilityMode, displayState;
	public void setVisibilityMode(int mode) { visibilityMode = mode; }
	public int getVisibilityMode() { return visibilityMode; }
	public void setDisplayState(int state) { displayState = state; }
	public int getDisplayState() { return displayState; }
	public void setTagName(String value) { tagName = value == null ? "" : value; }
	public boolean hasTag(String value) { return tagName.equals(value); }
	public String getDescription() { return description; }
	public void setDescription(String value) { description = value == null ? "" : value; }
	/** The point of the label a hit lands on: its position in the chart. */
	public Point2 getHitTarget(BaseCanvas canvas, int modifiers) { return new Point2(getLeft(), getTop()); }
	public double getOffsetX() { return getLeft(); }
	public double getOffsetY() { return getTop(); }
	public double getBoundsWidth() { return getWidth(); }
	public double getBoundsHeight() { return getHeight(); }

	/** Binds the label to the document and sizes it to its content with the document's canvas. */
	public void attach(ShapeDocument document, int sizeFlags) {
		if (document != null && document.getState() != null) getOffset(document.getState(), sizeFlags);
	}
}
