package app.client.shape;

import java.io.IOException;

import common.io.StreamException;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import oz.client.data.SystemDataset;
import game.client.util.ExtentTracker;
import app.handler.ResultHandler;
import app.handler.impl.BufferingHandler;
import oz.viewer.layout.PageItem;

public class ShapeLayout extends ShapeContext {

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

	private boolean visible2;

	private boolean visible3;

	private boolean fresh;

	public boolean dirty;

	private boolean focused;

	private boolean armed;

	public boolean dirty2;

	private boolean forced;

	private boolean keepTogether;

	private boolean flipped;

	private boolean finishing;

	private boolean overflowed;

	private boolean enabled;

	private boolean active2;

	private ObjectList rows;

	private ObjectList cells;

	private ObjectList cell;

	private double cachedDistance;

	private BandShape fillGradient;

	protected ObjectList anchorList;

	public ReportPage current;

	private ObjectList children;

	public ResultHandler listener;

	private int currentLevel;

	private int columnIndex;

	private BaseBand parent;

	private BaseBand footerBand;

	private BaseBand nextShape;

	private ObjectList detailBands;

	protected ObjectList bands;

	private ObjectList backShapes;

	private ObjectList frontShapes;

	private ObjectList allShapes;

	private ObjectList columnFooterBands;

	private ObjectList overlayParts;

	private ObjectList decorParts;

	private BaseBand headShape;

	private ObjectList crossTabBands;

	public ExtentTracker cursor;

	private ExtentTracker bounds;

	public PageItem owner;

	private boolean directDraw;

	private boolean active;

	private boolean dirtyFlag;

	private boolean flipped2;

	protected double scale;


	public boolean visible;

	/**
	 * Returns the first entry in backShapes whose name matches, or null if there is none; a shape
	 * with a null name throws.
	 */
	private BaseBand findInBack(String name) {
		for (int i = 0; i < backShapes.size(); i++) {
			BaseBand shape = (BaseBand) backShapes.get(i);
			if (shape.getName().equals(name))
				return shape;
		}
		return null;
	}

	private BaseBand findByName(String name) {
		// Unlike findInAll, this scans from the end, so when names are duplicated the last
		// matching shape is returned.
		for (int i = allShapes.size() - 1; i >= 0; i--) {
			BaseBand shape = (BaseBand) allShapes.get(i);
			if (shape.getName().equals(name))
				return shape;
		}
		return null;
	}

	public BaseBand findInAll(String name) {
		for (int i = 0; i < allShapes.size(); i++) {
			BaseBand shape = (BaseBand) allShapes.get(i);
			if (shape.getName().equals(name))
				return shape;
		}
		return null;
	}

	private BaseBand findInFront(String name) {
		for (int i = 0; i < frontShapes.size(); i++) {
			BaseBand shape = (BaseBand) frontShapes.get(i);
			if (shape.getName().equals(name))
				return shape;
		}
		return null;
	}

	/**
	 * Adds every column footer band whose key equals one of the names, so one name can add several
	 * bands and a repeated name adds them again; a null name list adds nothing.
	 */
	private void collectFirstGroup(ObjectList srcNames, ObjectList target) {
		if (srcNames == null)
			return;
		int size = srcNames.length();
		for (int i = 0; i < size; i++) {
			String name = (String) srcNames.item(i);
			for (int j = 0; j < columnFooterBands.size(); j++) {
				BaseBand shape = (BaseBand) columnFooterBands.get(j);
				if (shape.getKey().equals(name))
					target.add(shape);
			}
		}
	}

	private void collectSecondGroup(ObjectList srcNames, ObjectList target) {
		if (srcNames == null)
			return;
		int size = srcNames.length();
		for (int i = 0; i < size; i++) {
			String name = (String) srcNames.item(i);
			for (int j = 0; j < overlayParts.size(); j++) {
				BaseBand shape = (BaseBand) overlayParts.get(j);
				if (shape.getKey().equals(name))
					target.add(shape);
			}
		}
	}

	public void collectThirdGroup(ObjectList srcNames, ObjectList target) {
		if (srcNames == null)
			return;
		for (int i = 0; i < srcNames.length(); i++) {
			String name = (String) srcNames.item(i);
			for (int j = 0; j < decorParts.size(); j++) {
				BaseBand shape = (BaseBand) decorParts.get(j);
				if (shape.getKey().equals(name))
					target.add(shape);
			}
		}
	}

	/**
	 * An empty name returns null at once; a null name throws on length().
	 */
	public BaseBand lookupShape(String name) {
		BaseBand shape;
		String name2 = name;
		if (name2.length() == 0)
			return null;
		for (int i = 0; i < allShapes.size(); i++) {
			shape = (BaseBand) allShapes.get(i);
			if (shape.getKey().equals(name2))
				return shape;
		}
		return null;
	}

	public BaseBand findInShapes(String name) {
		if (name.length() == 0)
			return null;
		for (int i = 0; i < bands.size(); i++) {
			BaseBand shape = (BaseBand) bands.get(i);
			if (shape.getKey().equals(name))
				return shape;
		}
		return null;
	}

	/**
	 * Unlike the group collectors, this adds only the first band that matches each name.
	 */
	public void collectNamedShapes(ObjectList srcNames, ObjectList target) {
		int i;
		if (srcNames == null)
			return;
		int i2 = srcNames.length();
		for (i = 0; i < i2; i++) {
			String name = (String) srcNames.item(i);
			for (int j = 0; j < bands.size(); j++) {
				ShapeComponent shape = (BaseBand) bands.get(j);
				if (shape.getKey().equals(name)) {
					target.add(shape);
					break;
				}
			}
		}
	}

	/**
	 * Runs the sequence with a buffering handler and returns the frames it collected; page
	 * numbering starts at 1.
	 */
	public ObjectList buildFrames(boolean restart, BaseCanvas canvas, SystemDataset dataset, boolean useListener) {
		BufferingHandler buffer = new BufferingHandler();
		beginSequence(restart, canvas, dataset, 1, useListener, true, buffer);
		return buffer.getResults();
	}

	public void beginSequence(boolean restart, BaseCanvas canvas, SystemDataset dataset, int index,
			boolean childMode, boolean directDraw, ResultHandler handler) {
		this.childMode = childMode;
		this.directDraw = directDraw;
		editor.bindCanvas(canvas);
		runSequence(restart, dataset, index, 0, 1, handler, "", "");
	}

	public boolean runSequence(boolean restart, SystemDataset dataset, int index, int columnIndex,
			int pageCount, ResultHandler handler, String prefix, String suffix) {
		return startSequence(restart, dataset, index, columnIndex, pageCount, handler, prefix, suffix, false, null);
	}

	public boolean runSequenceFrom(boolean restart, SystemDataset dataset, int index, int columnIndex,
			int pageCount, ResultHandler handler, String prefix, String suffix, ShapeLayout snapshot) {
		return startSequence(restart, dataset, index, columnIndex, pageCount, handler, prefix, suffix, false,
				snapshot);
	}

	public boolean runSequenceLooped(boolean restart, SystemDataset dataset, int index, int columnIndex,
			int pageCount, ResultHandler handler, String prefix, String suffix, boolean useListener) {
		return startSequence(restart, dataset, index, columnIndex, pageCount, handler, prefix, suffix, useListener,
				null);
	}

	/**
	 * Resets the per-run state and opens a fresh current page before any layout; index becomes the
	 * first page number, and pageCount becomes the number of columns per page.
	 */
	protected boolean startSequence(boolean restart, SystemDataset dataset, int index, int columnIndex,
			int pageCount, ResultHandler handler, String headerFlag, String treeFlag, boolean useListener,
			ShapeLayout snapshot) {
		this.listener = handler;
		this.container = dataset;
		this.visible3 = true;
		this.fresh = true;
		this.keepTogether2 = false;
		this.hyphenated = false;
		this.current = new ReportPage(this.context, this.editor, this.owner, restart);
		this.children = new ObjectList(ReportPage.class);
		this.index = index;
		this.columnIndex2 = columnIndex;
		this.pageIndex = pageCount;
		// Page variable 3 is set only when no listener loop is used; the looped caller is expected
		// to maintain it.
		if (!useListener)
			this.container.setValue(OZ.toStringOf(Integer.valueOf(index)), 3);
		this.cursor = new ExtentTracker();
		this.bounds = new ExtentTracker();
		try {
			// keeps the IOException handler valid for the compiler
			if (false)
				throw (IOException) null;
			return runWith(headerFlag, treeFlag, restart, snapshot);
		} catch (IOException e) {
			throw new StreamException(e);
		}
	}

	/**
	 * Continues layout after an existing page, so numbering resumes at that page's index plus one
	 * with a single column.
	 */
	protected void restartFrom(ReportPage page, BaseCanvas canvas, ResultHandler handler) {
		this.editor.bindCanvas(canvas);
		this.listener = handler;
		this.visible3 = true;
		this.fresh = true;
		this.keepTogether2 = false;
		this.hyphenated = false;
		this.current = page;
		this.children = new ObjectList(ReportPage.class);
		this.index = page.getIndex() + 1;
		this.container.setValue(OZ.toStringOf(Integer.valueOf(this.index)), 3);
		this.columnIndex2 = 0;
		this.pageIndex = 1;
		this.cursor = new ExtentTracker();
		this.bounds = new ExtentTracker();
		this.footerBand = null;
		try {
			// keeps the IOException handler valid for the compiler
			if (false)
				throw (IOException) null;
			runOnce("", "", false);
		} catch (IOException e) {
			throw new StreamException(e);
		}
	}

	public double getMaxPosition() {
		if (this.childMode)
			return -1.0D;
		return this.cursor.getMaxPosition();
	}

	public boolean isBeyondMaxPosition(double maxUsedX) {
		if (this.childMode)
			return false;
		// Same 1.0E-4 tolerance as breakPage: true only when the used extent is clearly below the
		// value; in child mode this is always false.
		if (this.cursor.getMaxPosition() + 1.0E-4D >= maxUsedX)
			return false;
		return true;
	}

	public boolean isBeyondMaxOffset(double pos) {
		if (this.childMode)
			return false;
		if (this.cursor.getMaxOffset() + 1.0E-4D >= pos)
			return false;
		return true;
	}

	public String getIndexText() {
		return OZ.toStringOf(Integer.valueOf(this.index));
	}

	private boolean resetColumns() {
		return rewindColumns(true);
	}

	/**
	 * Steps the page number back to the first column of the current page and reselects that
	 * column's page; in child mode nothing changes.
	 */
	public boolean rewindColumns(boolean setVariable) {
		if (this.childMode)
			return true;
		this.index -= this.columnIndex2;
		this.columnIndex2 = 0;
		this.current = (ReportPage) this.children.get(this.columnIndex2);
		if (setVariable)
			this.container.setValue(getIndexText(), 3);
		return true;
	}

	public boolean nextColumn() {
		return advanceColumn(0.0D);
	}

	/**
	 * With columns left on the page, this moves to the next column page; otherwise the pending
	 * footer band is placed and a new page is started. When focused, the current column page is
	 * discarded rather than advanced.
	 */
	private boolean advanceColumn(double xPos) {
		if (this.childMode)
			return true;
		this.columnIndex2++;
		if (this.columnIndex2 < this.pageIndex) {
			if (this.focused)
				this.columnIndex2--;
			this.current = (ReportPage) this.children.get(this.columnIndex2);
			this.cursor.setOffset(xPos);
			this.index++;
			this.container.setValue(getIndexText(), 3);
		} else {
			if (this.focused) {
				for (int i = 0; i < this.children.size(); i++) {
					if (this.children.get(i) == this.current) {
						this.children.removeAt(i);
						break;
					}
				}
				this.pageIndex--;
				this.index--;
			}
			// The vertical position is kept across the new page, so the flow continues at the same
			// height in the next column.
			double x = this.cursor.getPosition();
			if ((!(this instanceof LinkShape)
					|| (((LinkShape) this).getKind()) != 7)
					&& (!this.active || this.dirtyFlag)
					&& this.nextShape != null) {
				BaseBand shape = this.nextShape.duplicate();
				shape.prepare();
				if (shape.isVisible()) {
					layoutSection(shape, null, 0);
					if (shape.isLaidOut())
						if (this.childMode) {
							this.cursor.setPosition(this.cursor.getPosition() + this.nextShape.getContentHeight());
							layoutFloating(shape, this.cursor.getExtent() - this.nextShape.getContentHeight(), null,
									0, null, null);
						} else {
							layoutFloating(shape, getContentHeight() - this.nextShape.getContentHeight(), null, 0,
									null, null);
						}
				}
			}
			this.current = new ReportPage(this.context, this.editor, this.owner, this.flipped2);
			this.index++;
			this.container.setValue(getIndexText(), 3);
			redrawCurrent();
			this.cursor.setPosition(x);
			this.cursor.setOffset(xPos);
			this.pageIndex++;
		}
		this.active2 = true;
		return true;
	}

	private boolean runOnce(String headerFlag, String treeFlag, boolean restart) {
		return runWith(headerFlag, treeFlag, restart, null);
	}

	/**
	 * If preparation fails, the listener's finish is called only in direct-draw mode while not
	 * active; false is returned either way.
	 */
	private boolean runWith(String headerFlag, String treeFlag, boolean restart, ShapeLayout snapshot) {
		this.flipped2 = restart;
		prepareRun();
		if (!isPrepared()) {
			if (this.directDraw)
				if (!this.active)
					this.listener.finish();
			return false;
		}
		// The counters are copied from the snapshot after its state has been reset, so the run
		// continues that layout's numbering.
		if (snapshot != null) {
			snapshot.resetState();
			this.index = snapshot.index;
			this.columnIndex2 = snapshot.columnIndex2;
			this.pageIndex = snapshot.pageIndex;
		}
		int pass = 0;
		double xPos = 0.0D;
		if (this.detailBands.size() > 0)
			this.enabled = ((BaseBand) this.detailBands.get(0)).isRepeating();
		startFrame(true);
		boolean ok = matchNames(headerFlag, treeFlag);
		if (this.detailBands.size() > 0)
			for (int i = this.detailBands.size() - 1; i > -1; i--) {
				if (i == 0 && this.nextShape != null && this.nextShape.isFixedAtBottom())
					this.cursor.setHeightLimit(this.cursor.getHeightLimit() + this.nextShape.getContentHeight());
				BaseBand shape = ((BaseBand) this.detailBands.get(i)).duplicate();
				shape.prepare();
				if (shape.isVisible()) {
					double width = layoutSection(shape, null, 0);
					if (!this.childMode)
						if (shape.isRepeating())
							if (this.armed && !this.finishing) {
								this.cursor.setPosition(this.scale2);
								this.armed = false;
								this.dirty = false;
								int restored = 1;
							}
					if (shape.isLaidOut()) {
						if (!this.flipped)
							extendTo(width);
						// Non-flowing bands are placed at the bottom of the height limit, and the
						// cursor then jumps to that limit.
						if (!this.childMode && !shape.isFlowing()) {
							width = ((BaseBand) this.detailBands.get(i)).getContentHeight();
							layoutFloating(shape, this.cursor.getHeightLimit() - width, null, 0, null, null);
							this.cursor.setPosition(this.cursor.getHeightLimit());
						} else {
							double increase = layoutFloating(shape, this.cursor.getPosition(), null, 0, null, null);
							this.cursor.setPosition(this.cursor.getPosition() + increase);
						}
					}
				}
			}
		finishRun();
		return ok;
	}

	private boolean redrawCurrent() {
		return startFrame(false);
	}

	private CellShape createBackground(double height, double width) {
		CellShape bgShape = new CellShape(this.current, false);
		bgShape.setX(0.0D);
		bgShape.setY(0.0D);
		bgShape.setWidth(width);
		bgShape.setHeight(height);
		bgShape.setLocked(true);
		bgShape.setCanGrow(false);
		bgShape.setCanShrink(false);
		bgShape.setSplittable(false);
		bgShape.setAutoFit(false);
		bgShape.setBorderTop(getBorderTop());
		bgShape.setBorderBottom(getBorderBottom());
		bgShape.setBorderLeft(getBorderLeft());
		bgShape.setBorderRight(getBorderRight());
		bgShape.setHeaderStyle(getHeaderStyle());
		bgShape.setFooterStyle(getFooterStyle());
		bgShape.setDetailStyle(getDetailStyle());
		bgShape.setSummaryStyle(getSummaryStyle());
		bgShape.setInnerWidth(getWidth());
		bgShape.setInnerHeight(getHeight());
		bgShape.setInnerX(getXPosition());
		bgShape.setInnerY(getYPosition());
		bgShape.setImage(getImage());
		bgShape.setChart(getChart());
		bgShape.setBarcode(getBarcode());
		bgShape.setMap(getMap());
		return bgShape;
	}

	/**
	 * Registers the current page and resets the cursor limits; in child mode the limits are
	 * effectively unbounded, so content never forces a page break.
	 */
	private boolean startFrame(boolean appendSpace) {
		this.children.add(this.current);
		this.cursor.setPosition(0.0D);
		if (this.childMode) {
			this.cursor.setOffset(0.0D);
			this.cursor.setHeightLimit(Integer.MAX_VALUE);
			this.cursor.setWidthLimit(Integer.MAX_VALUE);
			this.cursor.setExtent(getContentWidth());
		} else {
			this.cursor.setHeightLimit(getTotalHeight());
			this.cursor.setWidthLimit(getContentWidth());
		}
		this.bounds.setPosition(this.cursor.getPosition());
		this.bounds.setHeightLimit(getAvailableHeight());
		this.bounds.setWidthLimit(getContentWidth());
		setTop(getTotalHeight());
		if (appendSpace)
			setAvailableHeight(getAvailableHeight());
		if (this.headShape != null) {
			this.cursor.setHeightLimit(this.cursor.getHeightLimit() - this.headShape.getContentHeight());
			this.bounds.setHeightLimit(this.bounds.getHeightLimit() - this.headShape.getContentHeight());
		}
		this.current.setX(0.0D);
		this.current.setY(0.0D);
		if (!this.childMode) {
			this.current.setWidth(getContentHeight());
			this.current.setHeight(getContentWidth());
		}
		if (!isDisplayed() || this.dirtyFlag) {
			CellShape cell;
			if (!OZ.isNullOrEmpty(this.name)) {
				cell = new CellShape(this.current);
				cell.setLocked(true);
				cell.setPaintMode(1);
				cell.setProperty("PAINTTYPE", OZ.toStringOf(Integer.valueOf(2)));
				cell.setBorderTop(Spacing.getZero());
				cell.setBorderBottom(Spacing.getZero());
				cell.setBorderLeft(Spacing.getZero());
				cell.setBorderRight(Spacing.getZero());
				cell.setX(0.0D);
				cell.setY(0.0D);
				cell.setWidth(getContentHeight());
				cell.setHeight(getContentWidth());
				cell.setSource(this.name);
				cell.setClipping(!this.keepTogether);
				cell.setCanGrow(false);
				cell.setCanShrink(false);
				cell.setSplittable(false);
				cell.setAutoFit(false);
				cell.setProperty("IMGSTYLE", getDescription());
				cell.setVisible(true);
				this.current.addShape(cell);
			}
			if (!this.childMode && this.visible2) {
				cell = createBackground(getContentWidth(), getContentHeight());
				this.current.addShape(cell);
			}
			BaseBand nextTab = null;
			int tabSize = this.crossTabBands.size();
			if (tabSize != 0 && !this.editor.widgets.flowNodes) {
				// Cross-tab bands are used in rotation; for example, with 3 bands, pages 0, 1, 2
				// and 3 use bands 0, 1, 2 and 0.
				int i = this.columnIndex % tabSize;
				nextTab = (BaseBand) this.crossTabBands.get(i);
				this.columnIndex++;
			}
			if (nextTab != null) {
				// The cursor state is saved and restored so that the cross-tab band lays out from
				// the origin without disturbing the page flow.
				double x = this.cursor.getPosition();
				double y = this.cursor.getHeightLimit();
				double width = this.cursor.getOffset();
				double height = this.cursor.getWidthLimit();
				this.cursor.setPosition(0.0D);
				this.cursor.setOffset(0.0D);
				if (this.childMode) {
					this.cursor.setHeightLimit(Integer.MAX_VALUE);
					this.cursor.setWidthLimit(Integer.MAX_VALUE);
					this.cursor.setExtent(getContentWidth());
				} else {
					this.cursor.setHeightLimit(getTotalHeight());
					this.cursor.setWidthLimit(getContentWidth());
				}
				BaseBand crossTabShape = nextTab.duplicate();
				crossTabShape.prepare();
				if (crossTabShape.isVisible()) {
					layoutSection(crossTabShape, null, 0);
					if (crossTabShape.isLaidOut()) {
						layoutFloating(crossTabShape, this.cursor.getPosition(), null, 0, null, null);
					}
				}
				this.cursor.setPosition(x);
				this.cursor.setHeightLimit(y);
				this.cursor.setOffset(width);
				this.cursor.setWidthLimit(height);
			}
		}
		this.current.arrange();
		if (this.parent != null) {
			// A page-header parent is laid out only on the first page of a run or before the first
			// publish; only its height advances the bounds.
			if (this.parent.isPageHeader() && (this.visible3 || this.fresh)) {
				BaseBand parentShape = this.parent.duplicate();
				parentShape.prepare();
				double width = layoutSection(parentShape, null, 0);
				this.bounds.setPosition(width);
				this.cursor.setPosition(0.0D);
			} else {
				BaseBand parentShape = this.parent.duplicate();
				parentShape.prepare();
				if (parentShape.isVisible()) {
					layoutSection(parentShape, null, 0);
					if (parentShape.isLaidOut()) {
						double width = layoutFloatingWith(parentShape, 0.0D, null, 0, null, null, false, true);
						this.cursor.setPosition(width + 0.0D);
						this.bounds.setPosition(width + this.bounds.getPosition());
					}
				}
			}
		} else {
			this.cursor.setPosition(0.0D);
		}
		// The footer height is reserved up front so that detail content stops above it.
		if (this.nextShape != null && !this.childMode && !this.childMode)
			if (this.nextShape.isVisible())
				if (this.nextShape.isLaidOut()) {
					double height = this.nextShape.getContentHeight();
					this.cursor.setHeightLimit(this.cursor.getHeightLimit() - height);
					this.bounds.setHeightLimit(this.bounds.getHeightLimit() - height);
				}
		// The footer band and its before and after targets are laid out only once per run, on the
		// first frame.
		if (this.visible3) {
			this.visible3 = false;
			if (this.footerBand != null) {
				ObjectList subShapes = ObjectList.create(BaseBand.class);
				collectFirstGroup(this.footerBand.getBeforeTargets(), subShapes);
				if (subShapes.size() > 0)
					layoutShapes(subShapes);
				BaseBand footShape = this.footerBand.duplicate();
				footShape.prepare();
				if (footShape.isVisible()) {
					double width = layoutSection(footShape, null, 0);
					if (footShape.isLaidOut()) {
						if (this.active && !this.dirtyFlag)
							if (!this.childMode)
								extendTo(width);
						double xPos = layoutFloating(footShape, this.cursor.getPosition(), null, 0, null, null);
						this.cursor.setPosition(this.cursor.getPosition() + xPos);
					}
				}
				// A break-after footer forces a page break by asking for one unit past the used
				// extent, and saves the resume position in scale2.
				if (!this.childMode)
					if (this.footerBand.isBreakAfter()) {
						this.scale2 = this.cursor.getPosition();
						extendTo(this.cursor.getMaxPosition() + 1.0D);
						this.armed = true;
					}
				ObjectList nextShapeList = ObjectList.create(BaseBand.class);
				collectSecondGroup(this.footerBand.getAfterTargets(), nextShapeList);
				if (nextShapeList.size() > 0)
					layoutShapes(nextShapeList);
			}
			if (this.nextShape != null)
				if (this.nextShape.getChildren().size() > 0)
					this.dirty = false;
		}
		return true;
	}

	public boolean extendTo(double maxUsedX) {
		return breakPage(maxUsedX, false);
	}

	// Starts a new page once the requested position passes the used extent of the cursor.
	private boolean breakPage(double position, boolean skipRedraw) {
		this.armed = false;
		if (this.childMode)
			return false;
		if (position > this.cursor.getMaxPosition() + 1.0E-4D) {
			this.overflowed = true;
			// When the current page is still marked dirty from the previous break and
			// keepTogether2 is off, no footers are drawn and no pages are published; instead the
			// current page is dropped and the index is stepped back by the whole page count.
			if (this.dirty && !this.keepTogether2) {
				for (int i = 0; i < this.children.size(); i++) {
					if (this.children.get(i) == this.current) {
						this.children.removeAt(i);
						break;
					}
				}
				// This mirrors the addition of pageIndex further down, so the net index change
				// over a drop-and-recreate cycle is zero; for example, index 5 with pageIndex 2
				// goes to 3 here and back to 5 below.
				this.index -= this.pageIndex;
				this.columnIndex--;
			} else {
				// While hyphenated is set, the pending pages are neither re-decorated nor
				// published, and the children list is kept; the flag is cleared at the end of this
				// break, so only one break is skipped.
				if (!this.hyphenated) {
					if (this.headShape != null) {
						ReportPage saved = this.current;
						double height = 0.0D;
						int savedIndex = this.index;
						// The head band is laid out once on every pending page, and the index
						// variable is advanced per page so that each copy sees its own page
						// number; the index is then restored so the new page numbering further
						// down starts from the saved value.
						for (int i = 0; i < this.children.size(); i++) {
							this.current = (ReportPage) this.children.get(i);
							BaseBand shape = this.headShape.duplicate();
							shape.prepare();
							if (shape.isVisible()) {
								layoutSection(shape, null, 0);
								if (shape.isLaidOut())
									height = layoutFloating(shape, this.cursor.getPosition(), null, 0, null, null);
							}
							this.index++;
							this.container.setValue(getIndexText(), 3);
						}
						this.index = savedIndex;
						this.container.setValue(getIndexText(), 3);
						// scale2 records where content may resume below the head band; the
						// repeating-detail path in runWith moves the cursor back to this position.
						this.scale2 = this.cursor.getPosition() + height;
						this.cursor.setPosition(this.scale2);
						this.current = saved;
					}
					if (this.nextShape != null && (!skipRedraw || !this.nextShape.isFixedAtBottom())) {
						ReportPage saved = this.current;
						// By default only the last pending page gets the next band; link kind 7,
						// or an active layout that is not dirtyFlag, places it on every pending
						// page.
						int i = this.children.size() - 1;
						if (this instanceof LinkShape && ((LinkShape) this).getKind() == 7
								|| this.active && !this.dirtyFlag)
							i = 0;
						for (; i < this.children.size(); i++) {
							this.current = (ReportPage) this.children.get(i);
							BaseBand shape = this.nextShape.duplicate();
							shape.prepare();
							if (shape.isVisible()) {
								layoutSection(shape, null, 0);
								if (shape.isLaidOut()) {
									// The band is anchored to the bottom of the content area, so
									// its top is the content height minus the band's own height.
									layoutFloatingWith(shape, getContentHeight() - this.nextShape.getContentHeight(),
											null, 0, null, null, false, true);
									this.cursor.setPosition(getContentHeight());
								}
							}
						}
						if (!saved.hasContent()) {
							// drop the empty page that was current before the footers were laid out
							for (int j = 0; j < this.children.size(); j++) {
								if (this.children.get(j) == saved) {
									this.children.removeAt(j);
									this.index--;
									this.columnIndex--;
									if (j > 0)
										this.current = (ReportPage) this.children.get(j - 1);
									break;
								}
							}
						} else {
							this.current = saved;
						}
					}
					// Every pending page is closed before the list is published, and the list is
					// then replaced rather than cleared, so the handler can keep the list it was
					// given.
					if (this.children.count() > 0) {
						ReportPage saved = this.current;
						for (int i = 0; i < this.children.count(); i++) {
							this.current = (ReportPage) this.children.get(i);
							closePage();
						}
						this.current = saved;
						// currentLevel is incremented after each publish call, so each batch gets
						// the next sequence number; the last flag is also true during export.
						this.listener.publish(this.children, this.currentLevel++, false, false,
								isLastPass() || this.editor.isExporting());
						this.fresh = false;
					}
				}
				if (!this.hyphenated)
					this.children = new ObjectList(ReportPage.class);
			}
			if (!this.hyphenated) {
				// The new page inherits the restart flag stored by runWith; dirty is set so that
				// an immediate second break drops this page instead of publishing it.
				this.current = new ReportPage(this.context, this.editor, this.owner, this.flipped2);
				this.index += this.pageIndex;
				this.container.setValue(getIndexText(), 3);
				if (!skipRedraw)
					redrawCurrent();
				this.dirty = true;
				this.dirty2 = true;
				this.columnIndex2 = 0;
				this.pageIndex = 1;
			} else {
				this.columnIndex2 = 0;
				this.pageIndex = 1;
				this.hyphenated = false;
			}
			this.active2 = true;
			return true;
		}
		return false;
	}

}
