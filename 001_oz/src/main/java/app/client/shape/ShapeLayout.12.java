package app.client.shape;

import app.core.MutableBoolean;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.Dimensions;
import oz.client.Rect;
import oz.client.data.RecordSource;
import oz.client.data.SortableDataSet;
import oz.client.data.SystemDataset;
import game.client.util.ExtentTracker;
import app.handler.ResultHandler;
import app.handler.impl.BufferingHandler;
import app.handler.impl.PagedLayoutHandler;
import oz.viewer.layout.PageItem;

public class ShapeLayout extends ShapeContext
{
	public SystemDataset container;
	protected boolean childMode;
	protected boolean keepTogether2;
	protected boolean hyphenated;
	private String name;
	private int depth;
	public int index;
	private int pageIndex;
	private int columnIndex2;
	private double scale2;
	private boolean visible3;
	public boolean dirty;
	private boolean armed;
	public boolean dirty2;
	private boolean keepTogether;
	private boolean flipped;
	private boolean finishing;
	private boolean overflowed;
	private boolean enabled;
	private boolean active2;
	private boolean skipNext;
	private ObjectList rows;
	private ObjectList cells;
	private int colIndex;
	protected ObjectList anchorList;
	public ReportPage current;
	public ResultHandler listener;

	// Bands.
	private BaseBand parent;
	private BaseBand footerBand;
	private BaseBand nextShape;
	private ObjectList detailBands;
	protected ObjectList bands;
	protected ObjectList pointParts;
	private ObjectList backShapes;
	private ObjectList frontShapes;
	private BaseBand headShape;

	public ExtentTracker cursor;
	private ExtentTracker bounds;
	private StringMap nameTable = new StringMap();
	public PageItem owner;
	private boolean active;
	private boolean dirtyFlag;
	private boolean flipped2;
	protected double left;
	protected double scale;
	public boolean visible;

	/**
	 * Lays out one bound group across as many pages as the anchor splits it into; returns false
	 * when binding fails or the split yields null, and true otherwise. pageBroken, when given, is
	 * read to decide whether band elements are relaid after each break and is set once a page has
	 * been filled here.
	 */
	private boolean layoutGroupPass(final Anchor anchor, final SortableDataSet dataSet, final int row, final BaseBand band, final ObjectList bandList, final MutableBoolean pageBroken) {
		if (!anchor.bind(Editor.getContext(), dataSet, row)) {
			return false;
		}
		// groupExtent spans the anchor's own area and bandExtent the full band width starting at x
		// 0, so split can measure the group both locally and against the page.
		final ExtentTracker groupExtent = new ExtentTracker();
		final ExtentTracker bandExtent = new ExtentTracker();
		groupExtent.setStart(anchor.getX());
		groupExtent.setCursor(anchor.getY());
		// A child layout keeps its parent's horizontal limit; a top-level layout uses its own
		// width.
		if (this.childMode) {
			groupExtent.setLimit(this.cursor.getLimit());
		}
		else {
			groupExtent.setLimit(getWidth());
		}
		groupExtent.setEnd(this.cursor.getEnd());
		bandExtent.setStart(0.0);
		bandExtent.setCursor(this.bounds.getCursor());
		bandExtent.setLimit(getWidth());
		bandExtent.setEnd(this.bounds.getEnd());
		applyGroupBounds(bandExtent, band, bandList);
		final ObjectList pages = anchor.split(groupExtent, bandExtent);
		Object o = null;
		Object entry = null;
		if (pages == null) {
			return false;
		}
		// The saved extents are read before restoreState, because they are applied to the cursor
		// only after every page has been emitted.
		final double savedStart = anchor.getSavedStart();
		final double savedEnd = anchor.getSavedEnd();
		final double savedCursor = anchor.getSavedCursor();
		anchor.restoreState();
		for (int i = 0; i < pages.size(); ++i) {
			int skip = 0;
			// Decided once per page: if a break was already recorded, the band elements are not
			// relaid after the breaks inside this page.
			if (pageBroken != null && pageBroken.value) {
				skip = 1;
			}
			final ObjectList page = (ObjectList)pages.get(i);
			for (int j = 0; j < page.size(); ++j) {
				entry = page.get(j);
				final ObjectList components = (ObjectList)entry;
				for (int k = 0; k < components.size(); ++k) {
					this.current.addComponent((ShapeComponent)components.get(k));
					// Adding a component clears both dirty flags, so the page is treated as
					// holding fresh content.
					this.dirty2 = (this.dirty = false);
				}
				// A break follows every entry but the last of a page, so a page with n entries
				// causes n - 1 breaks.
				if (j < page.size() - 1) {
					breakPage();
					if (skip != 0) {
						continue;
					}
					layoutElements(bandList, band, dataSet, row, true);
				}
			}
			if (skip == 0 && pageBroken != null) {
				pageBroken.value = true;
			}
			stepBack(false);
			// Between pages of a top-level layout the cursor goes back to the saved position and
			// the layout grows by one unit past its span; if that growth reports true, the
			// recorded break is cleared before the bands are laid out again.
			if (!this.childMode && i < pages.size() - 1) {
				this.cursor.setCursor(savedCursor);
				if (extendTo(this.cursor.getSpan() + 1.0) && pageBroken != null) {
					pageBroken.value = false;
				}
				layoutPass(bandList, band, dataSet, row);
				this.dirty = false;
			}
		}
		if (this.childMode) {
			this.cursor.setStart(savedStart);
		}
		// The final cursor is limited by the saved end, whatever the pages added.
		this.cursor.clampCursor(savedEnd);
		return true;
	}

	private boolean acceptsFilter(final FilterSpec filter) {
		return true;
	}

	@Override
	public boolean setAttribute(final String key, final String value) {
		if (super.setAttribute(key, value)) {
			return true;
		}
		if (key.equals("SRC")) {
			setGroupField(value);
		}
		else if (key.equals("STYLE")) {
			// STYLE values map to fixed item indices. Index 4 is never assigned, the *_Center
			// variants take 15 to 17, and an unknown STYLE value is ignored but still reported as
			// handled.
			if (value.equals("Normal")) {
				setItemIndex(0);
			}
			else if (value.equals("Center")) {
				setItemIndex(1);
			}
			else if (value.equals("Fit")) {
				setItemIndex(2);
			}
			else if (value.equals("Tile")) {
				setItemIndex(3);
			}
			else if (value.equals("FitByWidth")) {
				setItemIndex(5);
			}
			else if (value.equals("FitByHeight")) {
				setItemIndex(6);
			}
			else if (value.equals("Isotropic")) {
				setItemIndex(7);
			}
			else if (value.equals("FitByWidth_Center")) {
				setItemIndex(15);
			}
			else if (value.equals("FitByHeight_Center")) {
				setItemIndex(16);
			}
			else if (value.equals("Isotropic_Center")) {
				setItemIndex(17);
			}
			else if (value.equals("TopCenter")) {
				setItemIndex(8);
			}
			else if (value.equals("TopRight")) {
				setItemIndex(9);
			}
			else if (value.equals("MiddleLeft")) {
				setItemIndex(10);
			}
			else if (value.equals("MiddleRight")) {
				setItemIndex(11);
			}
			else if (value.equals("BottomLeft")) {
				setItemIndex(12);
			}
			else if (value.equals("BottomCenter")) {
				setItemIndex(13);
			}
			else if (value.equals("BottomRight")) {
				setItemIndex(14);
			}
		}
		else if (key.equals("ORIENTATION")) {
			this.owner.setVisible(OZ.compareIgnoreCase(value, "true") == 0);
		}
		else if (key.equals("PAPERSIZE")) {
			this.owner.setKind(OZ.parseIntLenient(value));
		}
		else if (key.equals("PAPERWIDTH")) {
			// Paper width and height are set one at a time, each keeping the other dimension from
			// the owner's current position copy.
			this.owner.setPaperSize(new Dimensions(OZ.parseDoubleLenient(value), this.owner.getPositionCopy().height));
		}
		else if (key.equals("PAPERHEIGHT")) {
			this.owner.setPaperSize(new Dimensions(this.owner.getPositionCopy().width, OZ.parseDoubleLenient(value)));
		}
		else if (key.equals("LEFTMARGIN")) {
			// Each margin key changes one edge of the owner's bounds and writes the whole
			// rectangle back, leaving the other edges as they were.
			final Rect rect = this.owner.getBounds();
			rect.left = OZ.parseDoubleLenient(value);
			this.owner.setBounds(rect);
		}
		else if (key.equals("TOPMARGIN")) {
			final Rect rect = this.owner.getBounds();
			rect.top = OZ.parseDoubleLenient(value);
			this.owner.setBounds(rect);
		}
		else if (key.equals("BOTTOMMARGIN")) {
			final Rect rect = this.owner.getBounds();
			rect.bottom = OZ.parseDoubleLenient(value);
			this.owner.setBounds(rect);
		}
		else if (key.equals("RIGHTMARGIN")) {
			final Rect rect = this.owner.getBounds();
			rect.right = OZ.parseDoubleLenient(value);
			this.owner.setBounds(rect);
		}
		else if (key.equals("BOOKBINDMARGIN")) {
			this.owner.setAngle(OZ.parseDoubleLenient(value));
		}
		else if (key.equals("BOOKBINDING")) {
			this.owner.setBorder(OZ.parseIntLenient(value));
		}
		else if (key.equals("IMG_CHANGEABLE")) {
			setExpanded(OZ.compareIgnoreCase(value, "true") == 0);
		}
		else if (key.equals("PAGEBORDER")) {
			setComplete(OZ.compareIgnoreCase(value, "true") == 0);
		}
		else if (key.equals("SUBDATALIST")) {
			loadLookupValues(value, true);
		}
		else if (key.equals("LEFTFREEZEPANESIZE")) {
			this.owner.offset.left = OZ.parseDoubleLenient(value);
		}
		else if (key.equals("TOPFREEZEPANESIZE")) {
			this.owner.offset.top = OZ.parseDoubleLenient(value);
		}
		else if (key.equals("RIGHTFREEZEPANESIZE")) {
			this.owner.offset.right = OZ.parseDoubleLenient(value);
		}
		else {
			if (!key.equals("BOTTOMFREEZEPANESIZE")) {
				return false;
			}
			this.owner.offset.bottom = OZ.parseDoubleLenient(value);
		}
		return true;
	}
	/**
	 * Applies the cursor stored under the cell's name, then follows every child whose stored
	 * cursor text names this cell, passing the result down the chain. A name with no entry leaves
	 * state unchanged.
	 */
	private boolean updateNamedCell(final CellShape cell, final ShapeContext context, final boolean state) {
		final String cellName = cell.getName();
		if (!this.nameTable.containsKey(cellName)) {
			return state;
		}
		final boolean applied = cell.applyCursor((ShapeCursor)this.nameTable.get(cellName), state);
		final ObjectList children = context.getChildren();
		for (int i = 0; i < children.size(); ++i) {
			final ShapeComponent child = (ShapeComponent)children.get(i);
			child.setContainer(context);
			if (this.nameTable.containsKey(child.getName()) && ((ShapeCursor)this.nameTable.get(child.getName())).text.equals(cellName)) {
				this.updateNamedCell((CellShape)child, context, applied);
			}
		}
		return applied;
	}

	private void layoutCurrent() {
		layoutSection(getCurrentBand(), null, 0);
	}
	//------------------------------------------------------------------------State accessors.

	public BaseBand getHeaderBand() {
		return this.parent;
	}

	public BaseBand getFooterBand() {
		return this.footerBand;
	}

	public BaseBand getNextShape() {
		return this.nextShape;
	}

	public BaseBand getHeadShape() {
		return this.headShape;
	}

	public ObjectList getDetailBands() {
		return this.detailBands;
	}

	public ObjectList getBands() {
		return this.bands;
	}

	public ObjectList getBackShapes() {
		return this.backShapes;
	}

	public ObjectList getFrontShapes() {
		return this.frontShapes;
	}

	public double getDisplayWidth() {
		// The stored width is used only for an active top-level layout that is not flagged dirty;
		// otherwise the height is returned. Widths set through setDisplayWidth are ignored in
		// those cases.
		return (!this.active || this.dirtyFlag || this.childMode) ? this.getHeight() : this.left;
	}

	public void setDisplayWidth(final double u) {
		this.left = u;
	}

	public double getDisplayHeight() {
		// Same rule as the width: an inactive, dirty-flagged or child layout reports the cursor's
		// end instead of the stored height.
		return (!this.active || this.dirtyFlag || this.childMode) ? this.cursor.getEnd() : this.scale;
	}

	public void setDisplayHeight(final double v) {
		this.scale = v;
	}

	public void setPaper(final PageItem source, final int index, final int count) {
		this.owner = new PageItem(index, count, source);
	}

	public int getPaperCount() {
		// This layout always has exactly one paper, so getPaper ignores the index.
		return 1;
	}

	public PageItem getPaper(final int index) {
		return this.owner;
	}

	public void setPaperIndex(final int index) {
		if (this.owner != null) {
			this.owner.setIndex(index);
		}
	}

	public boolean keepsTogether() {
		return this.keepTogether;
	}

	/**
	 * Searches pointParts in order and returns the first match. Type 4 and 75 bands are checked
	 * through their data source, type 10 is skipped, 78, 77 and every other type go to their own
	 * lookups. Returns null when nothing matches.
	 */
	public Field findField(final String dataName, final String sourceName, final String fieldName) {
		for (int i = 0; i < this.pointParts.size(); ++i) {
			final BaseBand band = (BaseBand)this.pointParts.get(i);
			if (band.getType() == 4 || band.getType() == 75) {
				final Field field = band.getDataSourceHandle();
				if (field != null) {
					final RecordSource source = field.getDataModel();
					// With an empty dataName only the source name must match, and then the field
					// must also resolve by name unless fieldName is empty; a lookup that throws
					// counts as no match and the search moves on to child fields.
					if (source != null && source.getSourceName().equals(sourceName) && (dataName.length() == 0 || source.getDataName().equals(dataName))) {
						if (dataName.length() != 0 || fieldName.length() == 0) {
							return field;
						}
						try {
							source.getFieldIndex(fieldName);
							return field;
						}
						catch (Throwable t) {}
					}
					final Field child = field.resolveChild(dataName, sourceName, fieldName);
					if (child != null) {
						return child;
					}
					continue;
				}
			}
			else {
				if (band.getType() == 10) {
					continue;
				}
				if (band.getType() == 78) {
					final Field field = ((PageBand)band).findCell(dataName, sourceName, fieldName);
					if (field != null) {
						return field;
					}
					continue;
				}
				else if (band.getType() == 77) {
					final Field field = ((SubReportShape)band).findSubItem(dataName, sourceName, fieldName);
					if (field != null) {
						return field;
					}
					continue;
				}
				else {
					final Field field = ((SubDataShape)band).findLinkInfo(dataName, sourceName, fieldName);
					if (field != null) {
						return field;
					}
					continue;
				}
			}
		}
		return null;
	}

	/**
	 * Sends a new row range to every linked band. Data bands linked as detail get start..end; on a
	 * type 42 layout a type 75 band bound to the same data gets the master range
	 * masterStart..masterEnd.
	 */
	public void updateFields(final String dataName, final String sourceName, final int masterStart, final int masterEnd, final int start, final int end, final String formula) {
		for (int i = 0; i < this.pointParts.size(); ++i) {
			final BaseBand band = (BaseBand)this.pointParts.get(i);
			if (band.getType() == 4 || band.getType() == 75) {
				final DataBandShape dataBand = (DataBandShape)band;
				dataBand.updateLink(dataName, sourceName, masterStart, masterEnd, start, end, formula);
				final SortableDataSet dataSet = dataBand.getDataModel();
				if (dataSet == null) {
					continue;
				}
				if (dataSet.getLinkDataName().equals(dataName) && dataSet.getLinkSourceName().equals(sourceName)) {
					dataBand.setRowRange(start, end);
				}
				else {
					if (dataSet.getDataName().equals(dataName) && dataSet.getSourceName().equals(sourceName)) {
						if (this.getType() != 42) {
							dataBand.setRowRange(start, end);
							continue;
						}
						if (band.getType() == 75) {
							dataBand.setRowRange(masterStart, masterEnd);
							continue;
						}
					}
					// A band is also updated when it has a positive index and either the same
					// non-empty formula or is hidden.
					if (!OZ.isNullOrEmptyText(formula) && dataBand.getIndex() > 0 && dataBand.getFormula().equals(formula)) {
						dataBand.setRowRange(start, end);
					}
					else if (dataBand.hidden && dataBand.getIndex() > 0) {
						dataBand.setRowRange(start, end);
					}
				}
			}
			else {
				if (band.getType() == 10) {
					continue;
				}
				if (band.getType() == 78) {
					((PageBand)band).paintCells(dataName, sourceName, masterStart, masterEnd, start, end);
				}
				else if (band.getType() == 77) {
					((SubReportShape)band).placeSubItem(dataName, sourceName, masterStart, masterEnd, start, end);
				}
				else {
					((SubDataShape)band).setLinkOffset(dataName, sourceName, start, end);
				}
			}
		}
	}

	/**
	 * Uses the same matching rules as updateFields, but only reports whether any band would be
	 * affected.
	 */
	public boolean containsField(final String dataName, final String sourceName, final String formula) {
		for (int i = 0; i < this.pointParts.size(); ++i) {
			final BaseBand band = (BaseBand)this.pointParts.get(i);
			if (band.getType() == 4 || band.getType() == 75) {
				final DataBandShape dataBand = (DataBandShape)band;
				final SortableDataSet dataSet = dataBand.getDataModel();
				if (dataSet == null) {
					continue;
				}
				if (dataSet.getLinkDataName().equals(dataName) && dataSet.getLinkSourceName().equals(sourceName)) {
					return true;
				}
				if (dataSet.getDataName().equals(dataName) && dataSet.getSourceName().equals(sourceName)) {
					if (this.getType() != 42) {
						return true;
					}
					if (band.getType() == 75) {
						return true;
					}
				}
				if (!OZ.isNullOrEmptyText(formula) && dataBand.getIndex() > 0 && dataBand.getFormula().equals(formula)) {
					return true;
				}
				if (!dataBand.hidden || dataBand.getIndex() <= 0) {
					continue;
				}
				return true;
			}
			else {
				if (band.getType() == 10) {
					continue;
				}
				if (band.getType() == 78) {
					if (((PageBand)band).containsCell(dataName, sourceName)) {
						return true;
					}
					continue;
				}
				else if (band.getType() == 77) {
					if (((SubReportShape)band).hasSubItem(dataName, sourceName)) {
						return true;
					}
					continue;
				}
				else {
					if (((SubDataShape)band).hasLink(dataName, sourceName)) {
						return true;
					}
					continue;
				}
			}
		}
		return false;
	}

	public boolean isActive() {
		return this.active;
	}

	public void bindAggregator(final SubReportShape shape) {
		// Marks the layout active even when shape is null; only a non-null shape replaces the
		// aggregator.
		this.active = true;
		if (shape != null) {
			this.aggregator = shape;
		}
	}

	public void saveState() {
		// Clears both keep flags, records the cursor position and grows the layout by one unit
		// past its span before arming it.
		this.keepTogether2 = false;
		this.hyphenated = this.keepTogether2;
		this.scale2 = this.cursor.getCursor();
		this.extendTo(this.cursor.getSpan() + 1.0);
		this.armed = true;
		this.dirty2 = true;
	}

	/**
	 * Cuts the copy's header and next-band links and removes type 1 and type 9 children; the index
	 * is decremented after each removal so the following child is not skipped.
	 */
	private ShapeLayout stripLinks(final ShapeLayout layout) {
		final ObjectList children = layout.getChildren();
		layout.parent = null;
		layout.nextShape = null;
		for (int i = 0; i < children.count(); ++i) {
			final BaseBand band = (BaseBand)children.get(i);
			if (band.getType() == 1 || band.getType() == 9) {
				children.remove(i);
				--i;
			}
		}
		return layout;
	}

	/**
	 * Lays out a subreport in one of three ways: inline into pages when not standalone, as a
	 * separate sequence when standalone, or buffered and merged into the current page in child
	 * mode. The layout always returns true; mode 2 and non-subreport targets return at once.
	 */
	private boolean layoutChildReport(final BaseBand band, final SortableDataSet dataSet, final int row, final ObjectList bandList, final MutableBoolean pageBroken) {
		if (Editor.getMode() == 2) {
			return true;
		}
		final BaseBand target = band.resolve();
		target.refresh();
		if (!target.isSubreport()) {
			return true;
		}
		final boolean templateFixed = ((SubReportShape)target).isTemplateFixed();
		if (!this.childMode) {
			final ShapeLayout sourceLayout = ((SubReportShape)target).getSubreport();
			if (sourceLayout != null && !((SubReportShape)target).isStandalone()) {
				if (sourceLayout != null) {
					// The subreport is run on a copy that is swapped in for the run and swapped
					// back afterwards, so the shared source layout is never changed by the run.
					ShapeLayout childLayout = (ShapeLayout)sourceLayout.createCopy((ShapeContext)target);
					if (templateFixed) {
						childLayout = this.stripLinks(childLayout);
					}
					if (dataSet != null) {
						childLayout.visible = !dataSet.isEmpty();
					}
					childLayout.dirtyFlag = false;
					((SubReportShape)target).setSubreport(childLayout);
					childLayout.childMode = this.childMode;
					double usedHeight = 0.0;
					childLayout.setDisplayWidth(this.cursor.getSpan());
					if (bandList != null) {
						for (int i = 0; i < bandList.size(); ++i) {
							final BaseBand other = (BaseBand)bandList.get(i);
							if (other.isVisible()) {
								usedHeight += other.getHeight();
							}
						}
					}
					// The child gets the band height left after subtracting the visible bands in
					// bandList; for example, a span of 500 with visible bands of 40 and 60 leaves
					// 400.
					childLayout.setDisplayHeight(this.bounds.getSpan() - usedHeight);
					final PagedLayoutHandler handler = new PagedLayoutHandler(childLayout, this, bandList, pageBroken);
					childLayout.dirty = false;
					childLayout.runSequence(true, this.container, this.index, 0, 1, handler, "", "");
					((SubReportShape)target).setSubreport(sourceLayout);
					// The row index the child advanced to is copied back and stored in the
					// container under key 3.
					this.index = childLayout.index;
					this.container.setValue(OZ.toStringOf(Integer.valueOf(this.index)), 3);
					this.cursor.setCursor(this.cursor.getCursor() + handler.getUsedHeight());
					// If the child's cursor is still short of the height the handler used, the
					// content went onto a new page, so this layout is extended and relaid, and the
					// break flag is cleared.
					if (childLayout.cursor.getCursor() < handler.getUsedHeight()) {
						this.extendTo(this.cursor.getSpan() + 1.0);
						this.layoutPass(bandList, (BaseBand)null, (SortableDataSet)null, 0);
						if (pageBroken != null) {
							pageBroken.value = false;
						}
					}
					Object o = null;
				}
			}
			else {
				this.saveState();
				if (sourceLayout != null) {
					final ShapeLayout childLayout = (ShapeLayout)sourceLayout.createCopy((ShapeContext)target);
					if (dataSet != null) {
						childLayout.visible = !dataSet.isEmpty();
					}
					childLayout.dirtyFlag = true;
					((SubReportShape)target).setSubreport(childLayout);
					childLayout.childMode = this.childMode;
					// Option bit 0x20000 forces the child to run with false instead of the
					// flipped2 setting.
					final boolean suppressed = (Editor.options.flags & 0x20000) != 0x0;
					childLayout.runSequence(suppressed ? false : this.flipped2, this.container, this.index, this.columnIndex2, this.pageIndex, this.listener, "", "");
					// Adds childLayout.index - index + 1, which leaves the index one past the
					// child's final index; for example, 3 and a child index of 7 give 8.
					this.index += childLayout.index - this.index + 1;
					this.container.setValue(OZ.toStringOf(Integer.valueOf(this.index)), 3);
					((SubReportShape)target).setSubreport(sourceLayout);
				}
			}
		}
		else {
			final ShapeLayout sourceLayout = ((SubReportShape)target).getSubreport();
			if (sourceLayout == null) {
				return true;
			}
			final ShapeLayout childLayout = (ShapeLayout)sourceLayout.createCopy((ShapeContext)target);
			if (dataSet != null) {
				childLayout.visible = !dataSet.isEmpty();
			}
			childLayout.dirtyFlag = false;
			((SubReportShape)target).setSubreport(childLayout);
			final double startY = this.cursor.getCursor();
			childLayout.childMode = this.childMode;
			final BufferingHandler handler = new BufferingHandler();
			// Only the first component of the first buffered page is used; an empty buffer or a
			// null page adds nothing.
			childLayout.runSequence(true, this.container, 1, 0, 1, handler, "", "");
			final ObjectList pages = handler.getBuffer();
			((SubReportShape)target).setSubreport(sourceLayout);
			if (pages.size() < 1) {
				return true;
			}
			final ObjectList firstPage = (ObjectList)pages.get(0);
			if (firstPage.size() < 1) {
				return true;
			}
			final ReportPage page = (ReportPage)firstPage.get(0);
			if (page == null) {
				return true;
			}
			this.cursor.setMaxStart(OZ.maxDouble(this.cursor.getMaxStart(), page.getWidth()));
			this.cursor.setCursor(this.cursor.getCursor() + page.getHeight());
			final ObjectList children = page.getChildren();
			for (int i = 0; i < children.size(); ++i) {
				final ShapeComponent child = (ShapeComponent)children.get(i);
				// Child components are shifted down by the cursor position taken before the run,
				// so they land below the content already laid out.
				child.setY(startY + child.getY());
				this.current.addComponent((ShapeComponent)children.get(i));
			}
		}
		return true;
	}
}
