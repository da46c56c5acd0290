/*
 * Wraps a ChartShapeView and its ChartContainer model in a bordered, margined group shape.
 * Margins, fonts, insets, edge border ranges, the sticky flag and the border width and color live
 * in the inherited props map. Visibility, the four edge colors, the fill value (held in textColor)
 * and the model live in fields. There are three ways to build one: from a view (optionally copying
 * another group's settings), as a copy of another group with its own copied model, or from a
 * stream in either a positional layout (attrs null) or an attribute-map layout. paint runs
 * drawFill, drawContents and drawBorder in that order, and drawContents brackets the view's
 * drawing between prepareRender and applyRender. Each writeTo overload writes fields in the order
 * its matching reader branch expects, so reading and writing must change together.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.core.IntPoint;
import app.core.OZ;
import app.core.StringRef;
import oz.client.NumberSeriesList;
import oz.client.Range;
import oz.client.Rect;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;

public class GroupShape extends ShapeComponent {
	/**
	 * Static, so it is shared by every GroupShape; while it is false, paintPart, paint(IntPoint)
	 * and paintOverlay return without touching the view.
	 */
	public static boolean enabled;
	protected ChartShapeView view;
	/**
	 * Held here rather than in props; prepareRender reads it through isVisible to decide whether
	 * to try the border-frame clip at all.
	 */
	protected boolean visible;
	/**
	 * The four edge colors go only to drawSeriesChart in drawBorder. Stream versions below 5027
	 * carry just one of them, which is then copied to all four.
	 */
	protected int topColor;
	protected int leftColor;
	protected int rightColor;
	protected int bottomColor;
	/**
	 * Backs getFillColor and setFillColor, and drawFill uses it as the fill or border color, so
	 * despite its name it carries the group's fill value.
	 */
	protected int textColor;
	/**
	 * Owns the labels list; both readers add exactly 13 ChartLabelShape entries to it, and both
	 * writers write that many back.
	 */
	protected ChartContainer model;
	
	/**
	 * 그룹 객체를 생성한다.
	 */
	public GroupShape(ChartShapeView view, GroupShape source, ShapeContext root, boolean flag) {
		// The model is taken from the view, so group and view share one ChartContainer rather than
		// each holding a copy.
		super(root);
		this.view = view;
		this.model = this.view.getStyle();
		// a chart just built from its data is marked: its first draw builds it and runs
		// OnPostChartBuild (drawContents)
		if (flag)
			this.view.select();
		// Every props-backed setting gets a default first, so later getters (for example the
		// margin sums used in the final moveBy) find a value even when source is null; a non-null
		// source then overwrites most of them.
		setRightMargin(new Spacing(1.0));
		setLeftMargin(new Spacing(1.0));
		setBottomMargin(new Spacing(1.0));
		setTopMargin(new Spacing(1.0));
		setTitleFont(new NumberSeriesList(""));
		setHeaderFont(new NumberSeriesList(""));
		setFooterFont(new NumberSeriesList(""));
		setCaptionFont(new NumberSeriesList(""));
		// 0.0 / 0.0 evaluates to NaN, the same inset value that stream versions below 3025
		// receive; writeTo stores it through writeFloatOrNan.
		setLeftInset(0.0 / 0.0);
		setTopInset(0.0 / 0.0);
		setRightInset(0.0 / 0.0);
		setBottomInset(0.0 / 0.0);
		setTopBorder(Range.getZero());
		setRightBorder(Range.getZero());
		setBottomBorder(Range.getZero());
		setLeftBorder(Range.getZero());
		setUserClassName("");
		setSticky(false);
		setBorderWidth(6);
		// Border width 6 and white border color match the defaults the stream reader uses below
		// version 3026.
		setBorderColor(OZ.rgb(255, 255, 255));
		visible = true;
		topColor = OZ.rgb(0, 0, 0);
		bottomColor = OZ.rgb(0, 0, 0);
		leftColor = OZ.rgb(0, 0, 0);
		rightColor = OZ.rgb(0, 0, 0);
		textColor = OZ.rgb(255, 255, 255);
		// Copies position, colors, margins, fonts, insets, borders and border settings from
		// source. The user class name is not copied and stays at the empty string set above.
		if (source != null) {
			setName(source.getName());
			setLeft(source.getLeft());
			setTop(source.getTop());
			setTopColor(source.getTopColor());
			setBottomColor(source.getBottomColor());
			setLeftColor(source.getLeftColor());
			setRightColor(source.getRightColor());
			// setFillColor and getFillColor are overridden to use textColor, so this copies the
			// source's textColor.
			setFillColor(source.getFillColor());
			setTransparent(source.isTransparent());
			setVisible(source.isVisible());
			setRightMargin(source.getRightMargin());
			setLeftMargin(source.getLeftMargin());
			setBottomMargin(source.getBottomMargin());
			setTopMargin(source.getTopMargin());
			setTitleFont(source.getTitleFont());
			setHeaderFont(source.getHeaderFont());
			setFooterFont(source.getFooterFont());
			setCaptionFont(source.getCaptionFont());
			setLeftInset(source.getLeftInset());
			setTopInset(source.getTopInset());
			setRightInset(source.getRightInset());
			setBottomInset(source.getBottomInset());
			setTopBorder(source.getTopBorder());
			setRightBorder(source.getRightBorder());
			setBottomBorder(source.getBottomBorder());
			setLeftBorder(source.getLeftBorder());
			setSticky(source.isSticky());
			setBorderWidth(source.getBorderWidth());
			setBorderColor(source.getBorderColor());
			// A parameter entry stored under the source's serial is shared under this shape's
			// serial too; if the source has none, nothing is added.
			if (document.paramStore.containsKey(source.getSerial())) {
				document.paramStore.put(getSerial(), document.paramStore.get(source.getSerial()));
			}
		}
		// 위치 보정.
		this.view.moveBy(width - getLeftMargin().getSum() - getTopMargin().getSum() + 1.0,
				height - getRightMargin().getSum() - getBottomMargin().getSum() + 1.0);
	}
	
	/**
	 * super copies the inherited state, and the model is copied with copy(root) so the new group
	 * does not share it with origin. The view is whatever origin's view returns from setStyle when
	 * handed the copied model.
	 */
	public GroupShape(GroupShape origin, ShapeContext root) {
		super(origin, root);
		visible = origin.visible;
		topColor = origin.topColor;
		bottomColor = origin.bottomColor;
		leftColor = origin.leftColor;
		rightColor = origin.rightColor;
		textColor = origin.textColor;
		model = origin.model.copy(root);
		view = origin.view.setStyle(model);
	}
	
	/**
	 * A null attribute map selects the positional layout in the four-argument constructor.
	 */
	public GroupShape(ShapeContext root, CJDataInputStream in, int version) throws IOException {
		this(root, in, version, null);
	}
	
	/**
	 * With attrs null every field is read positionally under version gates. Otherwise super has
	 * already filled props from the attribute map, so only missing keys get defaults, and the
	 * fields outside props are still read positionally. Both routes end with view null, so
	 * drawOverlay, drawContents, setWidth, setHeight, setLocked, setVisualIndex and the
	 * view-forwarding paint methods throw NullPointerException until view is assigned.
	 */
	public GroupShape(ShapeContext root, CJDataInputStream in, int version, IntObjectMap attrs) throws IOException {
		super(root, in, version, attrs);
		if (attrs == null) {
			visible = in.readBoolean();
			// From version 3025 on, margins, fonts and insets are stored as full objects; older
			// streams hold only four margin floats, and the fonts and insets get the constructor
			// defaults.
			if (version >= 3025) {
				setRightMargin(new Spacing(in, version));
				setLeftMargin(new Spacing(in, version));
				setBottomMargin(new Spacing(in, version));
				setTopMargin(new Spacing(in, version));
				setTitleFont(new NumberSeriesList(in, version));
				setHeaderFont(new NumberSeriesList(in, version));
				setFooterFont(new NumberSeriesList(in, version));
				setCaptionFont(new NumberSeriesList(in, version));
				setLeftInset(OZ.readFloatOrNan(in));
				setTopInset(OZ.readFloatOrNan(in));
				setRightInset(OZ.readFloatOrNan(in));
				setBottomInset(OZ.readFloatOrNan(in));
			} else {
				setRightMargin(new Spacing(OZ.readFloatOrNan(in)));
				setLeftMargin(new Spacing(OZ.readFloatOrNan(in)));
				setBottomMargin(new Spacing(OZ.readFloatOrNan(in)));
				setTopMargin(new Spacing(OZ.readFloatOrNan(in)));
				setTitleFont(new NumberSeriesList(""));
				setHeaderFont(new NumberSeriesList(""));
				setFooterFont(new NumberSeriesList(""));
				setCaptionFont(new NumberSeriesList(""));
				setLeftInset(0.0 / 0.0);
				setTopInset(0.0 / 0.0);
				setRightInset(0.0 / 0.0);
				setBottomInset(0.0 / 0.0);				
			}
			// Versions 3026 and later store sticky, width and color here; older streams fall back
			// to false, 6 and white, as a new group does.
			if (version >= 3026) {
				setSticky(in.readBoolean());
				setBorderWidth(in.readInt());
				setBorderColor(OZ.normalizeRgb(in.readInt()));
			} else {
				setSticky(false);
				setBorderWidth(6);
				setBorderColor(OZ.rgb(255, 255, 255));
			}
			// For a version below 5027 a single stored color, such as black, becomes the top,
			// bottom, left and right color alike.
			if (version >= 5027) {
				topColor = OZ.normalizeRgb(in.readInt());
				bottomColor = OZ.normalizeRgb(in.readInt());
				leftColor = OZ.normalizeRgb(in.readInt());
				rightColor = OZ.normalizeRgb(in.readInt());				
			} else {
				topColor = OZ.normalizeRgb(in.readInt());
				bottomColor = topColor;
				leftColor = topColor;
				rightColor = topColor;
			}
			textColor = OZ.normalizeRgb(in.readInt());
			
			// 새 그룹 객체 스타일 생성
			model = new ChartContainer(document, document.viewer, document.settings, root, in, version);

			// 새 그룹 객체 라벨 생성
			for (int i = 0; i < 13; i++) {
				// Exactly 13 labels follow the model data, and each gets the model as its owner.
				// The count must equal the one in both writeTo loops, or the stream position
				// drifts.
				model.labels.add(new ChartLabelShape(root, in, version, attrs, model));
			}
			
			// 3010 이전 버전에만 저장된 차트 설정
			if (version < 3010) {
				// Legacy chart settings exist only before 3010 and were added in steps: for
				// example, version 3007 reads type, ratio, flag, start, end, step, format and
				// precision, but not order, which starts at 3008.
				if (version >= 3003) {
					model.setLegacyType(in.readInt());
					model.setLegacyRatio(OZ.readFloatOrNan(in));
				}
				if (version >= 3007) {
					model.setLegacyFlag(in.readBoolean());
					model.setLegacyStart(in.readInt());
					model.setLegacyEnd(in.readInt());
					model.setLegacyStep(in.readInt());
					model.getLegacyFormat().setPattern(in.readUTF2());
					model.setLegacyPrecision(in.readInt());
				}
				if (version >= 3008) {
					model.setLegacyOrder(in.readInt());
				}
			}
			// Border ranges appear from 6087 on; older groups get zero ranges, which drawFill and
			// prepareRender treat as no frame clip.
			if (version >= 6087) {
				setTopBorder(new Range(in, version));
				setRightBorder(new Range(in, version));
				setBottomBorder(new Range(in, version));
				setLeftBorder(new Range(in, version));
			} else {
				setTopBorder(Range.getZero());
				setRightBorder(Range.getZero());
				setBottomBorder(Range.getZero());
				setLeftBorder(Range.getZero());
			}
			if (version >= 9021) {
				setUserClassName(in.readUTF2());
			} else {
				setUserClassName("");
			}
		} else {
			// Only the four border ranges and the user class name are defaulted when the map lacks
			// them; the other props-backed settings depend on what super read from the map.
			if (!props.has(0x220702)) {
				setTopBorder(Range.getZero());
			}
			if (!props.has(0x220703)) {
				setRightBorder(Range.getZero());
			}
			if (!props.has(0x220704)) {
				setBottomBorder(Range.getZero());
			}
			if (!props.has(0x220705)) {
				setLeftBorder(Range.getZero());
			}
			if (!props.has(0x1000B)) {
				setUserClassName("");
			}
			// The non-props fields follow in the same order as in the positional branch, starting
			// with visible, then the version-gated colors.
			visible = in.readBoolean();
			if (version >= 5027) {
				topColor = OZ.normalizeRgb(in.readInt());
				bottomColor = OZ.normalizeRgb(in.readInt());
				leftColor = OZ.normalizeRgb(in.readInt());
				rightColor = OZ.normalizeRgb(in.readInt());
			} else {
				topColor = OZ.normalizeRgb(in.readInt());
				bottomColor = topColor;
				leftColor = topColor;
				rightColor = topColor;
			}
			textColor = OZ.normalizeRgb(in.readInt());
			model = new ChartContainer(document, document.viewer, document.settings, root, in, version);
			for (int i = 0; i < 13; i++) {
				model.labels.add(new ChartLabelShape(root, in, version, attrs, model));
			}
		}
		// Neither stream layout carries a view, so a group read from a stream has none yet.
		view = null;
	}
	
	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	@Override
	public boolean isVisible() {
		return visible;
	}
	
	public void setTopColor(int color) {
		topColor = color;
	}
	
	public int getTopColor() {
		return topColor;
	}
	
	public void setBottomColor(int color) {
		bottomColor = color;
	}
	
	public int getBottomColor() {
		return bottomColor;
	}
	
	public void setLeftColor(int color) {
		leftColor = color;
	}
	
	public int getLeftColor() {
		return leftColor;
	}
	
	public void setRightColor(int color) {
		rightColor = color;
	}
	
	public int getRightColor() {
		return rightColor;
	}
	
	/**
	 * The fill color is kept in the textColor field rather than in props, so both writeTo
	 * overloads write it as a plain int.
	 */
	@Override
	public void setFillColor(int color) {
		textColor = color;
	}

	@Override
	public int getFillColor() {
		return textColor;
	}
	
	public static void setEnabled(boolean b) {
		enabled = b;
	}
	
	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Draws the view at 0,0, and only while it is selected. It then fires the event for key
	 * 0x220605 when that property holds a non-empty string.
	 */
	public void drawOverlay(BaseCanvas canvas) {
		// 객체가 선택된 경우.
		if (view.isSelected()) {
			view.draw(canvas, 0.0, 0.0);
			if (props.has(0x220605) && props.getString(0x220605).length() != 0) {
				fireEvent(0x220605);
			}
		}
	}

	/**
	 * Fill first, then contents on top of it, then borders last, so edge lines are never covered
	 * by the fill or the view.
	 */
	@Override
	public void paint(BaseCanvas canvas, double x, double y) {
		drawFill(canvas, x, y);
		drawContents(canvas, x, y);
		drawBorder(canvas, x, y);
	}

	/**
	 * Does nothing for a transparent group. The frame clip is tried only when at least one edge
	 * range has both min and max above zero. For example, a top range of (2, 3) qualifies, but (0,
	 * 3) does not.
	 */
	public void drawFill(BaseCanvas canvas, double x, double y) {
		if (!isTransparent()) {
			boolean hasRestore = false;
			Object restore = null;
			Range tr = getTopBorder();
			Range rr = getRightBorder();
			Range br = getBottomBorder();
			Range lr = getLeftBorder();
			if ((tr.getMin() > 0.0 && tr.getMax() > 0.0) ||
				(rr.getMin() > 0.0 && rr.getMax() > 0.0) ||
				(br.getMin() > 0.0 && br.getMax() > 0.0) ||
				(lr.getMin() > 0.0 && lr.getMax() > 0.0)) {
				StringRef outs = new StringRef(null);
				// clipFrame's return value says whether a clip was pushed, and it places the token
				// needed to undo it in outs.value.
				hasRestore = canvas.clipFrame(outs, 1, x, y, width, height, getLeftMargin(), getRightMargin(), getTopMargin(), getBottomMargin(),
						getHeaderFont(), getTitleFont(), getCaptionFont(), getFooterFont(), tr, rr, br, lr);
				restore = outs.value;
			}
			// 그룹 객체가 고정 상태인 경우.
			if (isSticky()) {
				// For a sticky group, the low 16 bits of the border width are the width, and any
				// set high bit swaps the two colors. For example, 6 draws width 6 with textColor
				// first, while 0x00010006 draws width 6 with borderColor first; a width of 0 draws
				// nothing.
				int borderColor = getBorderColor();
				int borderWidth = getBorderWidth();
				// 그룹 객체가 테두리가 있는 경우.
				if (borderWidth != 0) {
					canvas.fillShape(x, y, width, height, borderWidth & 0xFFFF,
							(borderWidth & 0xFFFF0000) != 0 ? borderColor : textColor,
							(borderWidth & 0xFFFF0000) != 0 ? textColor : borderColor, 255);
				}				
			} else {
				// A non-sticky group draws only a border in textColor.
				canvas.drawBorder(x, y, width, height, textColor);
			}
			// The restore happens after drawing so the fill stays inside the frame clip and later
			// drawing is not clipped by it.
			if (hasRestore) {
				canvas.restoreClip(restore);
			}
		}
	}
	
	/**
	 * Drawing order: the view when selected (plus its event), the script for key 0x220609, then
	 * the clip from prepareRender, the view's selection, the clip from applyRender, and finally
	 * the script for key 0x22060A. Each script runs only when its property is a non-empty string.
	 */
	public void drawContents(BaseCanvas canvas, double x, double y) {
		// 객체가 선택된 경우.
		if (view.isSelected()) {
			view.draw(canvas, x, y);
			if (props.has(0x220605) && props.getString(0x220605).length() != 0) {
				fireEvent(0x220605);
			}
		}
		if (props.has(0x220609) && props.getString(0x220609).length() != 0) {
			runDrawScript(0x220609, canvas, x, y);
		}
		
		// The returned pair records which clip was set, so applyRender can undo or reapply it.
		Object render = prepareRender(canvas, x, y);
		// The view draws at the position (drawSelection moves there) inside the margins; the canvas
		// is shifted by the margins while it draws, then back, so the two moves must stay paired.
		canvas.moveAbs(getLeftMargin().getSum(), getRightMargin().getSum());
		view.drawSelection(canvas, x, y);
		canvas.moveAbs(-getLeftMargin().getSum(), -getRightMargin().getSum());
		if (render != null) {
			applyRender(render, canvas);
		}
		if (props.has(0x22060A) && props.getString(0x22060A).length() != 0) {
			runDrawScript(0x22060A, canvas, x, y);
		}
	}

	/**
	 * Argument order differs per group: fonts go header, title, caption, footer; insets and edge
	 * colors go top, left, bottom, right; ranges go top, right, bottom, left. The order must
	 * follow drawSeriesChart's parameters.
	 */
	public void drawBorder(BaseCanvas canvas, double left, double top) {
		canvas.drawSeriesChart(1, left, top, width, height, getLeftMargin(), getRightMargin(), getTopMargin(), getBottomMargin(), getHeaderFont(), getTitleFont(),
				getCaptionFont(), getFooterFont(), getTopInset(), getLeftInset(), getBottomInset(), getRightInset(),
				getTopColor(), getLeftColor(), getBottomColor(), getRightColor(), getTopBorder(), getRightBorder(), getBottomBorder(), getLeftBorder());
	}
	
	@Override
	public void setHeight(double height) {
		// super runs first so the new height is stored before the view is updated. Here height
		// names the parameter and width the field, so width 100 and height 50 with every margin
		// sum 1 pass 99 and 49 to moveBy.
		super.setHeight(height);
		// The view is resized to the new height inside the margins.
		view.moveBy(width - getLeftMargin().getSum() - getTopMargin().getSum() + 1.0, height - getRightMargin().getSum() - getBottomMargin().getSum() + 1.0);
	}
	
	@Override
	public void setWidth(double width) {
		// The same update as in setHeight, but here width is the parameter and height the field.
		super.setWidth(width);
		// The view is resized to the new width inside the margins.
		view.moveBy(width - getLeftMargin().getSum() - getTopMargin().getSum() + 1.0, height - getRightMargin().getSum() - getBottomMargin().getSum() + 1.0);
	}

	/**
	 * Selecting the view after locking makes the next drawContents or drawOverlay draw it, since
	 * both draw only a selected view.
	 */
	public void setLocked(boolean locked) {
		model.setLocked(locked);
		view.select();
	}

	/**
	 * Deselecting means drawContents and drawOverlay skip view.draw until something selects the
	 * view again.
	 */
	public void setVisualIndex(int y) {
		model.setVisualIndex(y);
		view.deselect();
	}
	
	public int getVisualIndex() {
		return model.getVisualIndex();
	}

	/**
	 * Returns the entry from the static ChartContainer.names table, or the empty string when the
	 * index has none, never null.
	 */
	public String getNamedString(int index) {
		String name = "";
		if (ChartContainer.names.has(index)) {
			name = (String)ChartContainer.names.get(index);
		}
		return name;
	}
	
	public boolean isLocked() {
		return model.isLocked();
	}
	
	/**
	 * Forwards to the view only while the static enabled flag is set, as the two methods below do.
	 */
	public void paintPart(IntPoint pos, int mode, boolean flag) {
		if (!enabled) {
			return;
		}
		view.setState(pos, mode, flag);
	}
	
	public void paint(IntPoint pos) {
		if (!enabled) {
			return;
		}
		view.addListener(pos);
	}
	
	public void paintOverlay(IntPoint pos) {
		if (!enabled) {
			return;
		}
		view.removeListener(pos);
	}
	
	/**
	 * Writes every field unconditionally, in the order the positional reader uses for version 9021
	 * and later; version is only passed on to nested writers. Legacy pre-3010 chart settings are
	 * never written.
	 */
	@Override
	public void writeTo(CJDataOutputStream out, int version) throws IOException {
		super.writeTo(out, version);
		out.writeBoolean(visible);
		getRightMargin().writeTo(out, version);
		getLeftMargin().writeTo(out, version);
		getBottomMargin().writeTo(out, version);
		getTopMargin().writeTo(out, version);
		getTitleFont().writeTo(out, version);
		getHeaderFont().writeTo(out, version);
		getFooterFont().writeTo(out, version);
		getCaptionFont().writeTo(out, version);
		// Insets are narrowed from double to float; NaN is handled by writeFloatOrNan.
		OZ.writeFloatOrNan(out, (float)getLeftInset());
		OZ.writeFloatOrNan(out, (float)getTopInset());
		OZ.writeFloatOrNan(out, (float)getRightInset());
		OZ.writeFloatOrNan(out, (float)getBottomInset());
		out.writeBoolean(isSticky());
		out.writeInt(getBorderWidth());
		// Colors are written through toOpaqueRgb, and the reader passes them back through
		// normalizeRgb.
		out.writeInt(OZ.toOpaqueRgb(getBorderColor()));
		out.writeInt(OZ.toOpaqueRgb(topColor));
		out.writeInt(OZ.toOpaqueRgb(bottomColor));
		out.writeInt(OZ.toOpaqueRgb(leftColor));
		out.writeInt(OZ.toOpaqueRgb(rightColor));
		out.writeInt(OZ.toOpaqueRgb(textColor));
		model.writeTo(out, version);
		// Writes exactly 13 labels through ChartTextShape's writeTo, so model.labels must hold at
		// least 13 entries of that type.
		for (int i = 0; i < 13; i++) {
			((ChartTextShape)model.labels.get(i)).writeTo(out, version);
		}
		getTopBorder().writeTo(out, version);
		getRightBorder().writeTo(out, version);
		getBottomBorder().writeTo(out, version);
		getLeftBorder().writeTo(out, version);
		out.writeUTF2(getUserClassName());
	}
	
	@Override
	public void writeTo(CJDataOutputStream out, IntObjectMap attrs, int version) throws IOException {
		// Settings held in props go through super's attribute-map writer. Only the fields outside
		// props follow, in the order the attribute-map reader expects for version 5027 and later.
		super.writeTo(out, attrs, version);
		out.writeBoolean(visible);
		out.writeInt(OZ.toOpaqueRgb(topColor));
		out.writeInt(OZ.toOpaqueRgb(bottomColor));
		out.writeInt(OZ.toOpaqueRgb(leftColor));
		out.writeInt(OZ.toOpaqueRgb(rightColor));
		out.writeInt(OZ.toOpaqueRgb(textColor));
		model.writeTo(out, version);
		for (int i = 0; i < 13; i++) {
			((ChartTextShape)model.labels.get(i)).writeTo(out, attrs, version);
		}
	}
	
	/**
	 * Like every props setter below, this stores the result of props.with back into props, so a
	 * setter's change takes effect only through that assignment.
	 */
	public void setRightMargin(Spacing margin) {
		props = props.with(0x120002, margin);
	}
	
	public Spacing getRightMargin() {
		return (Spacing)(Spacing)props.get(0x120002);
	}

	public void setLeftMargin(Spacing margin) {
		props = props.with(0x120001, margin);
	}
	
	public Spacing getLeftMargin() {
		return (Spacing)(Spacing)props.get(0x120001);
	}
	
	public void setBottomMargin(Spacing margin) {
		props = props.with(0x120004, margin);
	}
	
	public Spacing getBottomMargin() {
		return (Spacing)(Spacing)props.get(0x120004);
	}
	
	public void setTopMargin(Spacing margin) {
		props = props.with(0x120003, margin);
	}
	
	public Spacing getTopMargin() {
		return (Spacing)(Spacing)props.get(0x120003);
	}

	public void setTitleFont(NumberSeriesList font) {
		props = props.with(0x120012, font);
	}
	
	public NumberSeriesList getTitleFont() {
		return (NumberSeriesList)(NumberSeriesList)props.get(0x120012);
	}
	
	public void setHeaderFont(NumberSeriesList font) {
		props = props.with(0x120011, font);
	}
	
	public NumberSeriesList getHeaderFont() {
		return (NumberSeriesList)(NumberSeriesList)props.get(0x120011);
	}
	
	public void setFooterFont(NumberSeriesList font) {
		props = props.with(0x120014, font);
	}
	
	public NumberSeriesList getFooterFont() {
		return (NumberSeriesList)(NumberSeriesList)props.get(0x120014);
	}
	
	public void setCaptionFont(NumberSeriesList font) {
		props = props.with(0x120013, font);
	}
	
	public NumberSeriesList getCaptionFont() {
		return (NumberSeriesList)(NumberSeriesList)props.get(0x120013);
	}
	
	/**
	 * Insets are stored as doubles, and NaN is an accepted value, used as the default.
	 */
	public void setLeftInset(double inset) {
		props = props.with(0x120016, inset);
	}
	
	public double getLeftInset() {
		return props.getDouble(0x120016);
	}

	public void setTopInset(double inset) {
		props = props.with(0x120015, inset);
	}
	
	public double getTopInset() {
		return props.getDouble(0x120015);
	}
	
	public void setRightInset(double inset) {
		props = props.with(0x120018, inset);
	}
	
	public double getRightInset() {
		return props.getDouble(0x120018);
	}
	
	public void setBottomInset(double inset) {
		props = props.with(0x120017, inset);
	}
	
	public double getBottomInset() {
		return props.getDouble(0x120017);
	}

	public Range getTopBorder() {
		return (Range)props.get(0x220702);
	}
	
	public void setTopBorder(Range range) {
		props = props.with(0x220702, range);
	}
	
	public Range getRightBorder() {
		return (Range)props.get(0x220703);
	}

	public void setRightBorder(Range range) {
		props = props.with(0x220703, range);
	}

	public Range getBottomBorder() {
		return (Range)props.get(0x220704);
	}
	
	public void setBottomBorder(Range range) {
		props = props.with(0x220704, range);
	}

	public Range getLeftBorder() {
		return (Range)props.get(0x220705);
	}

	public void setLeftBorder(Range range) {
		props = props.with(0x220705, range);
	}
	
	public void setSticky(boolean flag) {
		props = props.with(0x120019, flag);
	}
	
	public boolean isSticky() {
		return props.getBoolean(0x120019);
	}
	
	/**
	 * Holds both the width (low 16 bits) and the color-swap flag (high 16 bits) that drawFill
	 * decodes.
	 */
	public void setBorderWidth(int width) {
		props = props.with(0x12001B, width);
	}
	
	public int getBorderWidth() {
		return props.getInt(0x12001B);
	}
	
	public void setBorderColor(int color) {
		props = props.withColor(0x12001A, color);
	}
	
	public int getBorderColor() {
		return props.getColor(0x12001A);
	}
	
	/**
	 * Returns a two-element array. It is {true, restore token} when the group is visible, some
	 * edge range has min and max above zero, and clipFrame reports a clip. In every other case,
	 * including clipFrame returning false, it is {false, result of clipRect}.
	 */
	private Object prepareRender(BaseCanvas canvas, double x, double y) {
		// 객체가 보여지는 경우.
		if (isVisible()) {
			Range tr = getTopBorder();
			Range rr = getRightBorder();
			Range br = getBottomBorder();
			Range lr = getLeftBorder();		
			if ((tr.getMin() > 0.0 && tr.getMax() > 0.0) ||
				(rr.getMin() > 0.0 && rr.getMax() > 0.0) ||
				(br.getMin() > 0.0 && br.getMax() > 0.0) ||
				(lr.getMin() > 0.0 && lr.getMax() > 0.0)) {
				StringRef outs = new StringRef(null);
				boolean hasRestore = canvas.clipFrame(outs, 1, x, y, width, height, getLeftMargin(), getRightMargin(), getTopMargin(), getBottomMargin(),
						getHeaderFont(), getTitleFont(), getCaptionFont(), getFooterFont(), tr, rr, br, lr);
				// 클리핑 영역을 지정.
				if (hasRestore) {
					return new Object[] { hasRestore, outs.value };
				}
			}
		}
		// Rect takes corners, not a size: x 10, y 5, width 100 and height 40 give Rect(10, 5, 110,
		// 45).
		return new Object[] { false, canvas.clipRect(new Rect(x, y, x + width, y + height)) };
	}
	
	private void applyRender(Object render, BaseCanvas canvas) {
		// A true flag undoes the frame clip with its token. A false flag casts the saved clipRect
		// result back to Rect and sets it again.
		if ((Boolean)((Object[])render)[0]) {
			canvas.restoreClip(((Object[])render)[1]);
		} else {
			canvas.clipRect(((Rect)((Object[])render)[1]));
		}		
	}
}
