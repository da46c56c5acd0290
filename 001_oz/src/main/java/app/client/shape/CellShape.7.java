package app.client.shape;

import java.io.IOException;
import java.util.Map;

import app.core.DoubleBox;
import app.core.IntObjectMap;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringRef;
import oz.cframework.cp.io.Environment;
import oz.client.FontSpec;
import oz.client.ImageTask;
import oz.client.Range;
import oz.client.Rect;
import oz.client.ScaledImage;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import oz.client.data.FieldValueUtil;
import oz.client.data.SortableDataSet;
import game.client.util.AttributeTable;
import game.client.util.CellValue;
import game.client.util.ShapeTextLayout;
import game.client.util.StoredAttribute;
import game.client.util.TextLayout;
import game.client.util.UserProfile;
import oz.util.StringSplitter;
import oz.util.form.AttributeMap;
import oz.util.form.AttributeValue;
import oz.util.form.FormNode;
import oz.viewer.document.DocumentView;
import oz.viewer.event.ErrorLogger;
import oz.viewer.util.DataUri;

/**
 * A table cell shape.
 */
public class CellShape extends ShapeBase {

	public SortableDataSet container;
	private ShapeBounds borderStyle;
	public int dataSourceIndex;

	// No border: short-circuits
	public void collectBorders(ObjectList cells, int top, int left, int bottom,
			int right, ObjectList list, int level) {
		if (borderStyle == null)
			return;
		SortKey sw = null;
		CellShape previous = null;
		// Top border: split along the spanning neighbours above that join this cell
		if ((borderStyle.bottom > 1) && (borderStyle.left > top)
			&& hasBorderTop()) {
			for (int i = 0; i < borderStyle.bottom; i++) {
				// The cell list is a row-major grid of the region top..bottom by left..right, so
				// the row just above this cell is (borderStyle.left - top - 1) and the column
				// offset is (borderStyle.top - left + i); e.g. a 4-wide region, cell at row 2 col
				// 1 gives (2-0-1)*4+1+i = 5+i.
				CellShape other = (CellShape) cells.get((borderStyle.left - top - 1)
					* (right - left) + borderStyle.top - left + i);
				// A neighbour spanning several columns occupies several slots in a row; skipping a
				// repeat keeps one piece per neighbour.
				if (other == previous)
					continue;
				previous = other;
				// Only neighbours that span more than one row and draw a bottom border get a
				// shared piece; others draw their own edge.
				if ((other == null) || !other.hasBorderBottom()
					|| (other.getBorderStyle().bottom <= 1))
					continue;
				SortKey piece;
				if (sw == null)
					piece = createSortKey(level);
				else
					piece = new SortKey(sw);
				piece.kind = 1;
				piece.maxValue = Spacing.getZero();
				piece.avgValue = Spacing.getZero();
				piece.minValue = Spacing.getZero();
				// The piece covers only the overlap of this cell and the neighbour: from the
				// larger y to the smaller bottom edge.
				piece.y = OZ.maxDouble(getY(), other.getY());
				piece.height = OZ.minDouble(getY()
					+ getHeight(), other.getY() + other.getHeight()) - piece.y;
				// A piece whose border width sums to zero is kept in the list but marked pinned,
				// without a label or alignment.
				if (piece.sumValue.getSum() > 0) {
					piece.pinned = false;
					piece.label = getTopBorder();
					piece.rowIndex = getAlignHorizontal();
				} else {
					piece.pinned = true;
				}
				list.add(piece);
			}
		} else {
			// Each border key is copied from the previous one, so later keys inherit fields set on
			// earlier ones until overwritten.
			if (sw == null)
				sw = createSortKey(level);
			else
				sw = new SortKey(sw);
			sw.kind = 1;
			if (sw.sumValue.getSum() > 0) {
				sw.pinned = false;
				sw.label = getTopBorder();
				sw.rowIndex = getAlignHorizontal();
			} else {
				sw.pinned = true;
			}
			list.add(sw);
		}
		// Bottom border, unless the cell below draws it as its top border
		if ((borderStyle.bottom <= 1)
			|| (borderStyle.left + borderStyle.right >= bottom)
			|| !hasBorderBottom()) {
			if (sw == null)
				sw = createSortKey(level);
			else
				sw = new SortKey(sw);
			sw.kind = 2;
			if (sw.avgValue.getSum() > 0) {
				sw.pinned = false;
				sw.label = getBottomBorder();
				sw.rowIndex = getTextAlignMode();
			} else {
				sw.pinned = true;
			}
			list.add(sw);
		}
		// Left border: split along the spanning neighbours to the left that join this cell
		if ((borderStyle.right > 1) && (borderStyle.top > left)
			&& hasBorderLeft()) {
			for (int i = 0; i < borderStyle.right; i++) {
				// Same grid arithmetic as above, but one column to the left and walking down the
				// rows this cell spans.
				CellShape other = (CellShape) cells.get((borderStyle.left - top + i)
					* (right - left) + borderStyle.top - left - 1);
				if (other == previous)
					continue;
				previous = other;
				if ((other == null) || !other.hasBorderRight()
					|| (other.getBorderStyle().right <= 1))
					continue;
				SortKey piece;
				if (sw == null)
					piece = createSortKey(level);
				else
					piece = new SortKey(sw);
				piece.kind = 3;
				// For a left piece the top, bottom and right widths are zeroed so only the left
				// width remains.
				piece.sumValue = Spacing.getZero();
				piece.avgValue = Spacing.getZero();
				piece.minValue = Spacing.getZero();
				// The piece covers only the horizontal overlap of this cell and the neighbour.
				piece.x = OZ.maxDouble(getX(), other.getX());
				piece.width = OZ.minDouble(getX()
					+ getWidth(), other.getX() + other.getWidth()) - piece.x;
				if (piece.maxValue.getSum() > 0) {
					piece.pinned = false;
					piece.label = getLeftBorder();
					piece.rowIndex = getWrapMode();
				} else {
					piece.pinned = true;
				}
				list.add(piece);
			}
		} else {
			if (sw == null)
				sw = createSortKey(level);
			else
				sw = new SortKey(sw);
			sw.kind = 3;
			if (sw.maxValue.getSum() > 0) {
				sw.pinned = false;
				sw.label = getLeftBorder();
				sw.rowIndex = getWrapMode();
			} else {
				sw.pinned = true;
			}
			list.add(sw);
		}
		// Right border, unless the cell to the right draws it as its left border
		if ((borderStyle.right <= 1)
			|| (borderStyle.top + borderStyle.bottom >= right) || !hasBorderRight()) {
			SortKey piece;
			if (sw == null)
				piece = createSortKey(level);
			else
				piece = new SortKey(sw);
			piece.kind = 4;
			if (piece.minValue.getSum() > 0) {
				piece.pinned = false;
				piece.label = getRightBorder();
				piece.rowIndex = getAlignVertical();
			} else {
				piece.pinned = true;
			}
			list.add(piece);
		}
	}

	public void setFlagBorders(int value) {
		attributes = attributes.set(2162709, value);
	}

	public int getBorderFlags() {
		return attributes.getInt(2162709);
	}

	/**
	 * Border flags are a bit set: 1 top, 2 bottom, 4 left, 8 right; e.g. 5 means top and left.
	 */
	public boolean hasBorderTop() {
		return (getBorderFlags() & 1) != 0;
	}

	public boolean hasBorderBottom() {
		return (getBorderFlags() & 2) != 0;
	}

	public boolean hasBorderLeft() {
		return (getBorderFlags() & 4) != 0;
	}

	public boolean hasBorderRight() {
		return (getBorderFlags() & 8) != 0;
	}

	public String localize(String path) {
		return new DataUri(path).getDataOrDefault(path);
	}

	@Override
	public boolean activate() {
		// Kind 2 preloads its image; kind 5 activates its user component. Empty captions skip
		// loading, and all paths return true.
		if (getKind() == 2) {
			if (OZ.isNullOrEmptyText(captionText))
				return true;
			ImageTask f1 = report.context.imageLoader.loadImage(
				localize(captionText), false, getDisplayDpi(), 0);
			if (f1 != null) {
				f1.loadImage(null);
				return true;
			}
		} else if (getKind() == 5) {
			if (OZ.isNullOrEmptyText(captionText))
				return true;
			((UserComponent) renderCache).activate(this);
		}
		return true;
	}

	@Override
	public void registerLinks(Map collected) {
		if ((collected != null) && (getKind() == 2)) {
			// Register any assets specific to this element
			ImageTask asset = getCode();
			if (asset == null)
				return;
			ScaledImage pixmap = asset.getImageData();
			if (pixmap == null)
				return;
			// Keep the registered image unless it is scaled and this one is unscaled or larger
			ImageTask reg = (ImageTask) collected.get(asset.getUrl());
			if (reg != null) {
				ScaledImage older = reg.getImageData();
				// An existing entry is replaced only when it is scaled and the new image is also
				// scaled with more pixels than it.
				if ((older != null)
					&& (!older.isScaled() || (pixmap.isScaled() && (pixmap.getMaxPixels() <= older.getMaxPixels())))) {
					return;
				}
			}
			collected.put(asset.getUrl(), asset);
		}
	}

	@Override
	public boolean refreshValue(BaseCanvas s) {
		boolean updated = false;
		switch (getKind()) {
			case 1: {
				if (!isRecalcEnabled())
					return false;
				int align = getLineSpacing();
				if (align == 0)
					return false;
				// The same mask is set before and after measuring, so fitting does not leave other
				// flag bits changed.
				setFlagMask(61440);
				Rect bounds = getInsets();
				FontSpec brush = getBrush();
				int oldSize = brush.getSize();
				int fontSize = getSizeOverride();
				// A nonzero size override replaces the brush size before fitting; the result is
				// compared with the original size.
				if ((fontSize != 0) && (fontSize != brush.getSize())) {
					brush = brush.withSize(fontSize);
				}
				int newSize = fitFontSize(align, report.getDocumentView().peekPendingResult().getSettings().getDefaultFont(),
						brush, s, bounds.left, bounds.top, bounds.right,
						bounds.bottom);
				// Only a changed size is written back, so the return value says whether the shape
				// needs re-layout.
				if (newSize != oldSize) {
					setFormatLeft(newSize);
					updated = true;
				}
				setFlagMask(61440);
				return updated;
			}
			default:
				return false;
		}
	}

	public int fitText(BaseCanvas ctx, int oldFontSize, int widthPix, String text) {
		getFormatCode();
		switch (getKind()) {
			case 1: {
				// A zero width cannot be fitted, so the given size is returned unchanged.
				if (widthPix == 0)
					return oldFontSize;
				setFlagMask(61440);
				// Measure with the given text in place of the caption
				String temp = this.captionText;
				// The caption is swapped in only for measuring and restored before returning.
				this.captionText = text;
				Rect bounds = getInsets();
				FontSpec brush = getBrush();
				if (oldFontSize != brush.getSize()) {
					brush = brush.withSize(oldFontSize);
				}
				oldFontSize = fitFontSize(widthPix, 0, brush, ctx,
						bounds.left, bounds.top, bounds.right,
						bounds.bottom);
				this.captionText = temp;
				setFlagMask(61440);
				return oldFontSize;
			}
			default:
				return oldFontSize;
		}
	}

	/**
	 * Returns the shape's text, fitted to the inner width for date/time shapes.
	 */
	public String formatValue(BaseCanvas s) {
		if (getKind() == 8) {
			double fitWidth = getWidth();
			ShapeTextLayout buf = (ShapeTextLayout) renderCache;
			if (buf == null) {
				buf = new ShapeTextLayout();
				renderCache = buf;
			}
			// The layout style is reset before and after fitting so the shared cache carries no
			// state between calls.
			buf.resetStyle();
			Rect bounds = getInsets();
			String rs = buf.fitText(s, captionText, this,
					fitWidth - bounds.left - bounds.right, isBold());
			buf.resetStyle();
			return rs;
		}
		return getFontFamily();
	}

	public void setScale(double value) {
		attributes = attributes.set(2163716, value);
	}

	public double getScale() {
		return attributes.getDouble(2163716);
	}

	public void setLabel(String value) {
		attributes = attributes.set(2162710, value);
	}

	public String getLabel() {
		return attributes.getString(2162710);
	}

	public void setHint(String value) {
		attributes = attributes.set(2162711, value);
	}

	public String getHint() {
		return attributes.getString(2162711);
	}

	public void setCellFieldName(String name) {
		if (OZ.isNullOrEmptyText(name))
			return;
		AttributeMap attrs = new AttributeMap();
		AttributeMap inner = new AttributeMap();
		inner.put("CellFieldName", new AttributeValue(name));
		attrs.put("HML", inner);
		setAttributes(attrs.toText());
	}

	public String getCellFieldName() {
		AttributeMap attrs = getAttributeMap();
		if (attrs == null)
			return "";
		FormNode inner0 = attrs.get("HML");
		if ((inner0 == null) || (inner0.getType() != 1))
			return "";
		FormNode id0 = ((AttributeMap) inner0).get("CellFieldName");
		if (id0 == null)
			return "";
		return id0.asText();
	}

	public boolean needsRender() {
		switch (getKind()) {
			case 1: {
				if (getLineSpacing() != 0)
					return true;
				int f = getStyleIndex();
				// Kind 1 needs rendering with line spacing, or when bold with no right margin and
				// style index 1 or 6.
				if ((getRightMargin() == 0) && ((f == 1) || (f == 6)) && isBold())
					return true;
				break;
			}
			case 3: {
				if (getRotationDegrees() != 0)
					return true;
				break;
			}
			case 2:
			case 7: {
				if ((getMode() == 5)
					|| (getMode() == 15))
					return true;
				break;
			}
			case 4: {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDisplayText() {
		// Cached text wins; only an empty cache falls back to the kind-specific text.
		String text = getCachedText();
		if (text.length() != 0)
			return text;
		switch (getKind()) {
			case 1:
			case 3:
			case 7:
			case 9:
			case 10:
			case 11: {
				text = getFontFamily();
				break;
			}
			case 8: {
				// Kind 8 needs a temporary renderer to produce its text, closed right after use.
				PageRenderer ctx = new PageRenderer(null,
						report.context.fonts, false, report.getColorModel(),
						report.context.locale, report.getScaleFactor());
				text = getText(ctx);
				ctx.close();
				break;
			}
		}
		return text;
	}

	public void setWrapped(boolean value) {
		attributes = attributes.set(2162713, value);
	}

	public boolean isWrapped() {
		return attributes.getBoolean(2162713);
	}

	@Override
	public Object createPainter(BaseCanvas ctx, double oz, double py) {
		if (isVisible2()) {
			Range topLeft = getImageTopLeft();
			Range top = getImageTop();
			Range topRight = getImageTopRight();
			Range left = getImageLeft();
			// The cell is drawn only when at least one of the four corner or edge ranges has a
			// positive min and max.
			if (((topLeft.getMin() > 0) && (topLeft.getMax() > 0))
				|| ((top.getMin() > 0) && (top.getMax() > 0))
				|| ((topRight.getMin() > 0) && (topRight.getMax() > 0))
				|| ((left.getMin() > 0) && (left.getMax() > 0))) {
				StringRef def = new StringRef(null);
				boolean lr0 = ctx.drawCell(def,
					getVerticalAlign(), oz, py, cellWidth,
					cellHeight, getPadding(), getLineColor(),
					getTextColor(), getShadowColor(), getTopBorder(),
					getLeftBorder(), getBottomBorder(), getRightBorder(),
					topLeft, top, topRight, left);
				if (lr0) {
					// The pair is the flag and what drawExtra replays: the drawn value when true,
					// else the measured rectangle.
					return new Object[]{lr0, def.value};
				}
			}
		}
		return new Object[]{false, ctx.measureRect(new Rect(oz, py, oz
			+ cellWidth, py + cellHeight))};
	}

	// Replays what createPainter produced
	@Override
	public void drawExtra(Object placer, BaseCanvas ctx) {
		// The placer is always the two-element array from createPainter; index 0 selects how index
		// 1 is replayed.
		if ((Boolean) ((Object[]) placer)[0])
			ctx.drawValue(((Object[]) placer)[1]);
		else
			ctx.measureRect((Rect) ((Object[]) placer)[1]);
	}

	public ShapeTextLayout getLayoutCache() {
		if (getKind() == 8) {
			if (captionText.length() == 0)
				return null;
			ShapeTextLayout buf = (ShapeTextLayout) renderCache;
			if (buf == null) {
				buf = new ShapeTextLayout();
				renderCache = buf;
			}
			return buf;
		}
		return null;
	}

	public void setSourceRef(String value) {
		attributes = attributes.set(2229776, value);
	}

	public String getSourceRef() {
		return attributes.getString(2229776);
	}

	public void setFormatPattern(String value) {
		attributes = attributes.set(2229907, value);
	}

	public String getFormatPattern() {
		return attributes.getString(2229907);
	}

	protected int getDataIndex() {
		return attributes.getInt(2229856);
	}

	protected void setDataIndex(int value) {
		attributes = attributes.set(2229856, value);
	}

	public String buildQualifiedName(int version) {
		// From version 2002 the name drops bracketed indexes and appends suffix and data index,
		// e.g. "a[1].b[2]" with suffix "s" and index 3 becomes "a.b_s_3"; an unclosed "[" stops
		// the stripping.
		if (version >= 2002) {
			String key = getSourceRef();
			// Strip every bracketed index
			int index0 = key.indexOf('[');
			while (index0 >= 0) {
				int index1 = key.indexOf(']', index0);
				if (index1 < 0)
					break;
				key = OZ.safeSubstring(key, 0, index0) + OZ.substringFrom(key,
					index1 + 1);
				index0 = key.indexOf('[');
			}
			key += "_" + getSuffix() + "_" + OZ.toStringOf(Integer.valueOf(getDataIndex()));
			return key;
		}
		// Version 2001 keeps the raw source reference; older versions use the suffix alone.
		if (version >= 2001)
			return getSourceRef() + "_" + getSuffix();
		return getSuffix();
	}

	public void pushValue(AttributeTable vm, int version) {
		vm.setShapeValue(this, version, getFontFamily());
	}

	public void pullValue(AttributeTable vm, int version) {
		StringRef value = new StringRef("");
		// The caption changes only when the table holds a value for this shape.
		if (vm.getShapeValue(this, version, value))
			setCaptionText((String) value.value);
	}

	protected void loadDefinition() {
		String qn = getSourceRef();
		if (OZ.isNullOrEmptyText(qn))
			return;
		IntRef index = new IntRef(0);
		SortableDataSet model = findDataSet(index);
		if (model == null)
			return;
		// A failed offset lookup leaves the data index as it was, but the source reference is
		// still rewritten.
		try {
			setDataIndex(model.getBaseOffset(index.value));
		} catch (IOException e) {
		}
		setSourceRef(indexArrayBounds(qn, model, index));
	}

	public void resolveBinding() {
		DocumentView c = report.getDocumentView();
		if (report.globalMap != null) {
			String[] n = StringSplitter.split(".", getSourceRef());
			if (n.length > 0) {
				// First try local
				if (report.localMap != null) {
					FormNode vt1 = report.localMap.getPath(n, 0);
					if (vt1 != null) {
						AttributeTable vm = c.getPageData(report.docKey);
						if (vm != null) {
							pullValue(vm, vm.version);
						}
						setCaptionText(vt1.asText());
						return;
					}
				}
				// Then try global
				FormNode vt2 = report.globalMap.getPath(n, 0);
				if (vt2 != null) {
					setCaptionText(vt2.asText());
				}
			}
		}
		// Apply the stored page value
		AttributeTable vm = c.getPageData(report.docKey);
		if (vm != null) {
			pullValue(vm, vm.version);
		}
	}

	// Fills empty "[]" indexes from the back with the last item position of the
	// matching data level, walking up the data hierarchy for outer indexes
	protected String indexArrayBounds(String qn, SortableDataSet model,
			IntRef index) {
		int i = qn.lastIndexOf("[]");
		// A leading "[]" at position 0 is left as is, since the checks use i <= 0.
		if (i <= 0)
			return qn;
		int end = model.getItemCount(index.value) - 1;
		// An empty level (count 0) leaves that "[]" unfilled.
		if (end >= 0) {
			String post = String.format("[%d]", end);
			qn = OZ.safeSubstring(qn, 0, i) + post
				+ OZ.substringFrom(qn, i + 2);
		}
		// The next search starts at i, so only earlier "[]" occurrences are found.
		i = qn.lastIndexOf("[]", i);
		if (i <= 0)
			return qn;
		DataSourceHandle field = getSourceHandle().getField();
		// Each outer "[]" is filled from the next level up the data hierarchy; the walk stops when
		// no parent or owner is left.
		while (i > 0) {
			if (field != null) {
				DataSourceHandle parent = FieldValueUtil.resolveShape(field);
				if (parent != null) {
					field = parent;
				} else // Try owner
				{
					ShapeContext owner = ((ShapeComponent) field).getOwner();
					if (owner != null) {
						field = owner.getField();
					} else {
						field = null;
					}
				}
			}
			if (field == null)
				break;
			model = field.getDataModel();
			// Use index in parent
			index.value = field.getIndex();
			end = model.getItemCount(index.value) - 1;
			// When a level is empty, i is not moved, so the loop climbs again for the same "[]".
			if (end >= 0) {
				String post = String.format("[%d]", end);
				qn = OZ.safeSubstring(qn, 0, i) + post
					+ OZ.substringFrom(qn, i + 2);
				i = qn.lastIndexOf("[]", i);
			}
		}
		return qn;
	}

	public String getText() {
		return getFontFamily();
	}

	public boolean updateValue(String newValue) {
		String old = getFontFamily();
		acceptUserInput(newValue);
		return !old.equals(getFontFamily());
	}

	public double asDouble() {
		String value = getText();
		// Empty or unparsable text yields NaN instead of throwing.
		if (OZ.isNullOrEmpty(value))
			return Double.NaN;
		try {
			return OZ.parseDouble(value);
		} catch (Throwable e) {
			return Double.NaN;
		}
	}

	public Boolean isConditionTrue() {
		if (getKind() == 5) {
			UserComponent p = (UserComponent) renderCache;
			if (p == null) {
				p = new UserComponent();
				p.create(report.getBaseDir(), report.getWorkDir(),
						getClassName(), report.getClassLoader(),
						report.context.baseUrl);
				renderCache = p;
			}
			return p.updateRegion(this);
		}
		return false;
	}

	public String getTextAt(int version) {
		return getText();
	}

	public UserProfile findNamedCell() {
		int index = report.indexOfShape(this);
		if (index < 0)
			return null;
		if (report.getDocumentView() == null)
			return null;
		AttributeTable vt = report.getDocumentView().findPageData(report.docKey);
		if (vt == null)
			return null;
		// No profiles means no named cell; the stored entry's flags index into that list.
		if (report.getDocumentView().getTypeFactory(report.docKey).size() == 0)
			return null;
		StoredAttribute entry = vt.getEntryAt(index);
		if (entry == null)
			return null;
		int c = entry.flags;
		if (c < 0)
			return null;
		ObjectList list = report.getDocumentView().getTypeFactory(report.docKey);
		if (c >= list.size())
			return null;
		// The stored entry only applies while the text is unchanged
		if (!entry.value.equals(getTextAt(vt.version)))
			return null;
		return (UserProfile) list.getAt(c);
	}

	public UserProfile findNonEmptyCell() {
		int index = report.indexOfShape(this);
		if (index < 0)
			return null;
		if (report.getDocumentView() == null)
			return null;
		AttributeTable vt = report.getDocumentView().findPageData(report.docKey);
		if (vt == null)
			return null;
		ObjectList list = report.getDocumentView().getTypeFactory(report.docKey);
		if (list.size() == 0)
			return null;
		StoredAttribute entry = vt.getEntryAt(index);
		if (entry == null)
			return null;
		int c = entry.flags;
		if (c < 0)
			return null;
		ObjectList cells = report.getDocumentView().getTypeFactory(report.docKey);
		if (c >= cells.size())
			return null;
		// Return the first entry with a non-empty value in this element's slot
		for (int i = 0; i < cells.size(); i++) {
			IntObjectMap labels = ((UserProfile) cells.getAt(i)).labels;
			if (labels.containsKey(entry.index)
				&& !OZ.isNullOrEmptyText((String) labels.get(entry.index)))
				return (UserProfile) cells.getAt(i);
		}
		return null;
	}

	public String evaluateFormula(StringRef fmt, IntRef font, DoubleBox x0,
			DoubleBox y0, DoubleBox w, DoubleBox h) {
		if (getKind() == 5) {
			UserComponent p = (UserComponent) renderCache;
			if (p == null) {
				p = new UserComponent();
				p.create(report.getBaseDir(), report.getWorkDir(),
						getClassName(), report.getClassLoader(),
						report.context.baseUrl);
				renderCache = p;
			}
			return p.getLabel(this, fmt, font, x0, y0, w, h);
		}
		return null;
	}

	public Boolean evaluateCondition(StringRef color, DoubleBox alpha,
			DoubleBox angle, DoubleBox shadow, DoubleBox padding) {
		if (getKind() == 5) {
			UserComponent p = (UserComponent) renderCache;
			if (p == null) {
				p = new UserComponent();
				p.create(report.getBaseDir(), report.getWorkDir(),
						getClassName(), report.getClassLoader(),
						report.context.baseUrl);
				renderCache = p;
			}
			return p.computeBounds(this, color, alpha, angle, shadow,
				padding);
		}
		return false;
	}

	/*
	 * Forms
	 */
	public void fireFormInputEvent(String oldValue, int what) {
		if (!Environment.s_beForm)
			return;
		var result = report.getDocumentView().peekPendingResult();
		if ((result == null) || !result.getFormOptions().isActive())
			return;
		String key = getSourceRef();
		// Without a source reference the fallback name identifies the field in the event.
		if (key.length() == 0)
			key = getFallbackName();
		ObjectList args = new ObjectList(String.class);
		args.add(OZ.toStringOf(Integer.valueOf(report.getDocumentView().getRenderMode2())));
		args.add(key);
		args.add(oldValue);
		args.add(report.getFieldLabel(what));
		// In mode 2 the event is logged instead of posted on the event bus.
		if (report.getDocumentView().viewer.getDocumentModel().mode != 2)
			report.getDocumentView().viewer.getEventBus().post(
				"OZEFormInputEventCommand",
				args);
		else
			ErrorLogger.logEvent(args);
	}

	public Rect getEmptyBounds() {
		return new Rect(0, 0, 0, 0);
	}

	@Override
	public void resolveUserDefined() {
		String prefix = getPrefix();
		// Only prefixes starting with "userdefined_" are looked up in the user-defined settings.
		if (prefix.indexOf("userdefined_") == 0) {
			AttributeMap attrs = report.getDocumentView().peekPendingResult().getSettings().getUserDefined();
			if ((attrs != null) && attrs.contains(prefix)) {
				setFontName(attrs.get(prefix).asText());
			}
		}
	}

	public String getSuffix2() {
		return "";
	}

	public String getPrefix(BaseCanvas ctx) {
		return "";
	}

	public ObjectList getDecoration(BaseCanvas s) {
		return null;
	}

	public int getSpanLength(boolean strict) {
		return getAlignment();
	}

	public void setShrinkToFit(boolean value) {
		attributes = attributes.set(2229797, value);
	}

	public boolean isShrinkToFit() {
		return attributes.getBoolean(2229797);
	}

	public void setEditLink(String value) {
		attributes = attributes.set(2230121, value);
	}

	public String getEditLink() {
		return attributes.getString(2230121);
	}

	/*
	 * Flattened mode
	 */
	@Override
	public boolean isHiddenWithFlag(boolean flat) {
		// In flat mode everything except a bold kind-1 shape with no right margin and format code
		// other than 45 is hidden.
		if (flat
			&& (!isBold() || (getRightMargin() != 0) || (getKind() != 1) || (getFormatCode() == 45))) {
			return true;
		}
		return super.isHiddenWithFlag(false);
	}

	// Joins the laid-out lines of a plain caption into one text
	public String getFlattenedText() {
		// Shapes not eligible for flattening, or visible ones, return their plain text unchanged.
		if (!(isBold() && (getRightMargin() == 0)
			&& (getKind() == 1)
			&& (getFormatCode() != 45))
			|| isVisible2())
			return getFontFamily();
		String value = "";
		Rect box = getInsets();
		PageLayout layout = report.getPageLayout();
		ObjectList runs = new ObjectList(CellValue.class);
		new TextLayout();
		PageRenderer ctx = new PageRenderer(null,
				report.context.fonts, false, report.getColorModel(),
				report.context.locale, report.getScaleFactor());
		// The previous font is kept and restored at the end so the renderer's font is not left
		// changed.
		FontSpec previousFont = ctx.setFont(getBrush());
		TextLayout.layoutTextBlock(ctx, this, runs, layout.getLayoutOptions(),
			box.left, box.top, box.right, box.bottom);
		TextLayout.positionLines(ctx, 0.0, 0.0, this, runs, false,
			box.left, box.top, box.right, box.bottom, true, false);
		int count = runs.size();
		for (int i = 0; i < count; i++) {
			CellValue run = (CellValue) runs.getAt(i);
			if (!run.hidden) {
				value = value + run.text;
				// A newline separates runs unless the run continues on the next line or the next
				// run is hidden.
				if (!run.continued && (i + 1 < count)
					&& !((CellValue) runs.getAt(i + 1)).hidden) {
					value = value + "\n";
				}
			}
		}
		ctx.setFont(previousFont);
		return value;
	}
}
