/*
 * Lays out the printable shapes of report pages as one HTML table. collectCells gathers shape
 * bounds as cells, and buildGrid turns their distinct edges into column and row boundaries.
 * assignCellSlots, splitCell and mergeCell then decide which cells may own table slots, and
 * buildHtml writes the styles, images and td elements. Cells whose slots are already taken are
 * written after the table as positioned div overlays by renderOverlay. Styles are shared through a
 * caller map keyed by the text that styleFor builds, and image and class names take numbers from
 * counters on SessionState.current() rather than from this object.
 */
package oz.export.html;

import java.util.Set;

import common.io.vfs.VirtualFileOutputStream;
import app.core.Bounds;
import app.core.Disposable;
import app.core.FloatArray;
import app.core.IntList;
import app.core.LongTreeMap;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import app.core.StringRef;
import oz.api.OZReportAPI;
import oz.client.Dimensions;
import oz.client.FontSpec;
import oz.client.Rect;
import oz.client.ScaledImage;
import oz.client.cache2.RepositoryAgent;
import oz.client.cache2.ResourcePath;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import app.client.shape.CellShape;
import app.client.shape.ChoiceShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeProperties;
import app.client.shape.ShapeTypes;
import app.client.shape.TextUtil;
import oz.export.excel.ItemCounter;
import oz.export.excel.Span2;
import oz.export.hwpml.ShapeExporter2;
import oz.export.html2.HtmlPage;
import oz.export.word.GeometryUtil;
import oz.util.ResourceLoader;
import oz.util.TextBuffer;
import oz.viewer.controller.ReportController;
import oz.viewer.settings2.MhtSettings;
import oz.viewer.util.DataUri;
import app.core.BarcodeException;

/**
 * Holds per-sheet layout state from collectCells through render; dispose drops every reference it
 * holds.
 */
public class SheetHtmlExporter implements Disposable {
	/**
	 * ElementBounds for each collected shape, in collection order; a cell's position in this list
	 * is the id stored in grid slots and passed to splitCell and mergeCell.
	 */
	protected ObjectList cells;
	/**
	 * Column edges kept by buildGrid. Table column k (k at least 1) spans from boundary k-1 to
	 * boundary k, and table column 0 spans from 0 to the first boundary.
	 */
	protected FloatArray columnBoundaries;
	/**
	 * Row edges kept by buildGrid, read the same way as the column boundaries.
	 */
	protected FloatArray rowBoundaries;
	/**
	 * One ItemCounter per slot, at index row * columnCount + col, listing the ids of the cells
	 * that cover the slot. assignCellSlots fills it, and splitCell and mergeCell update its counts
	 * and dirty flags.
	 */
	protected ObjectList grid;
	/**
	 * Candidate slot positions that splitCell gathers for one cell and mergeCell reads; splitCell
	 * sets it back to null when it is done with the cell.
	 */
	protected ObjectList pendingRegion;
	/**
	 * Export options: which shapes are shown, font overrides, link saving and render DPI.
	 */
	protected MhtSettings settings;

	/**
	 * render builds nothing and returns an empty string unless this is true.
	 */
	protected boolean enabled;
	protected int columnCount;
	protected int rowCount;
	/**
	 * Number of cells added by collectCells. buildGrid and assignCellSlots loop up to this count
	 * instead of asking the list for its size.
	 */
	protected int cellCount;
	/**
	 * When true, render skips assignCellSlots and buildHtml skips splitCell, so cells keep the
	 * spans buildGrid gave them.
	 */
	protected boolean skipImages;
	protected ReportController context;
	/**
	 * Prefix joined with a backslash to every image file name built in this class.
	 */
	protected String basePath;
	protected ObjectList tempCells;

	protected String fileName;

	/**
	 * An edge closer than this distance to the previous kept boundary shares that boundary's
	 * column or row index in buildGrid.
	 */
	protected int columnGap;
	protected int rowGap;

	/**
	 * Extensions that mark a resolved resource as an image in buildHtml. The test is a substring
	 * search in the lower-cased extension, over all eight entries.
	 */
	protected final static String[] imageExtensions = { ".jpg", ".jpeg",
			".bmp", ".gif", ".png", ".wmf", ".emf", ".pict" };

	/**
	 * Source document whose settings configure the PageRenderer in buildHtml; set by setSource.
	 */
	protected ShapeDocument sheet = null;

	/**
	 * Caller's list that receives the URL of each image file written by writeImageFile.
	 */
	private ObjectList outputFiles;

	private Dimensions owner;

	/**
	 * Starts with an empty cell list, no grid and gaps of 2. fileName is taken from just after the
	 * last backslash of basePath, from index 0 when there is no backslash.
	 */
	public SheetHtmlExporter(MhtSettings settings, ReportController context,
			String basePath, ObjectList outputFiles) {
		this.settings = settings;
		this.context = context;
		this.skipImages = false;
		this.enabled = true;
		this.outputFiles = outputFiles;
		this.columnCount = 0;
		this.rowCount = 0;
		this.cells = new ObjectList(ElementBounds.class);
		this.grid = null;
		this.columnBoundaries = null;
		this.rowBoundaries = null;
		this.cellCount = 0;
		this.basePath = basePath;
		this.fileName = OZ.substringFrom(basePath,
				basePath.lastIndexOf('\\') + 1);
		this.columnGap = 2;
		this.rowGap = 2;
	}

	/**
	 * Lets dispose run its body only once.
	 */
	private boolean disposed = false;

	/**
	 * Clears all references. Any later layout call would meet null lists.
	 */
	public void dispose() {
		if (!disposed) {
			this.cells = null;
			if (this.enabled) {
				this.columnBoundaries = null;
				this.rowBoundaries = null;
				if (!this.skipImages) {
					this.grid = null;
				}
			}
			this.disposed = true;
			this.tempCells = null;
			this.outputFiles = null;
			this.context = null;
			this.settings = null;
			this.owner = null;
			this.sheet = null;
			this.grid = null;
			this.pendingRegion = null;
			this.columnBoundaries = null;
			this.cells = null;
			this.rowBoundaries = null;
		}
	}

	boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Adds one ElementBounds per visible shape on the page and moves it into sheet coordinates. A
	 * shape is skipped when it is marked no-print, when its left or top is negative, when its
	 * right edge lies before left or its bottom before top, or when ShapeExporter2.isShownIn
	 * rejects it for these settings.
	 */
	void collectCells(ReportPage page, double left, double top, int offsetY,
			int offsetX, int offsetZ, boolean skipImages) {
		int v = 0;
		ObjectList items = page.getItems();
		float n = (float) left;
		float n2 = (float) top;
		int count = items.getCount();
		for (int i = 0; i < count; ++i) {
			ShapeComponent shape = (ShapeComponent) items.elementAt(i);
			if (!shape.isNoPrint() && !(shape.getLeft() < 0.0)
					&& !(shape.getTop() < 0.0)
					&& !(shape.getWidth() + shape.getLeft() - left < 0.0)
					&& !(shape.getHeight() + shape.getTop() - top < 0.0)
					&& ShapeExporter2.isShownIn(shape, this.settings)) {

				ElementBounds elementBounds = new ElementBounds(shape);
				// cellCount grows with the list, so later loops can index cells 0 to cellCount-1.
				++cellCount;
				++v;
				// A cell that starts before the left edge gets its x added to its width and is
				// moved to x 0. Example: x -3 and width 20 become x 0 and width 17.
				if (elementBounds.x < left - 0.001) {
					final ElementBounds elementBounds2 = elementBounds;
					elementBounds2.width += elementBounds.x;
					elementBounds.x = 0.0f;
				}
				// A cell above the top edge is adjusted the same way and placed at offsetY. Any
				// other cell moves down by offsetY, so y 50 with offsetY 800 becomes 850.
				if (elementBounds.y < top - 0.001) {
					final ElementBounds elementBounds3 = elementBounds;
					elementBounds3.height += elementBounds.y;
					elementBounds.y = (float) offsetY;
				} else {
					final ElementBounds elementBounds4 = elementBounds;
					elementBounds4.y += (float) offsetY;
				}
				// This check runs again on the updated x. After the first clip set x to 0, it is
				// true again whenever left is above 0.001: it adds 0 to the width and places the
				// cell at offsetX. Otherwise x is shifted by offsetX.
				if (elementBounds.x < left - 0.001) {
					final ElementBounds elementBounds5 = elementBounds;
					elementBounds5.width += elementBounds.x;
					elementBounds.x = (float) offsetX;
				} else {
					final ElementBounds elementBounds6 = elementBounds;
					elementBounds6.x += (float) offsetX;
				}
				this.cells.add(elementBounds);
			}
		}
	}

	/**
	 * Runs the layout steps in order. buildGrid must come first, because assignCellSlots sizes the
	 * slot list from columnCount and rowCount. repository reaches buildHtml as its images map
	 * (file name to data or URL), and images reaches it as imageRefs (source text to image path).
	 */
	String render(StringMap styles, StringMap repository, StringMap images) {
		String html = "";
		if (this.enabled) {
			this.buildGrid();
			if (!this.skipImages) {
				this.assignCellSlots();
			}
			html = this.buildHtml(styles, repository, images);
		}
		return html;
	}

	/**
	 * Must be called before render, because buildHtml builds its PageRenderer from sheet.settings.
	 * owner is only stored here and cleared in dispose.
	 */
	void setSource(Dimensions owner, ShapeDocument sheet) {
		this.owner = owner;
		this.sheet = sheet;
	}

	/**
	 * Turns cell edges into the two boundary lists and gives each cell start and end column and
	 * row indices into them; the end indices are exclusive.
	 */
	void buildGrid() {
		// Each map first collects every top and bottom (or left and right) edge as a key, so equal
		// edges share one entry. The values are replaced with boundary indices below.
		final LongTreeMap yIndices = new LongTreeMap();
		final LongTreeMap xIndices = new LongTreeMap();
		final int n = 1;
		for (int k = 0; k < cellCount; ++k) {
			final ElementBounds elementBounds = (ElementBounds) this.cells
					.get(k);
			yIndices.put(Float.valueOf(elementBounds.y), Integer.valueOf(0));
			yIndices.put(Float.valueOf(elementBounds.y + elementBounds.height),
					Integer.valueOf(0));
			xIndices.put(Float.valueOf(elementBounds.x), Integer.valueOf(0));
			xIndices.put(Float.valueOf(elementBounds.x + elementBounds.width),
					Integer.valueOf(0));
		}
		if (this.columnBoundaries != null) {
			this.columnBoundaries.clear();
			this.columnBoundaries = null;
		}
		if (this.rowBoundaries != null) {
			this.rowBoundaries.clear();
			this.rowBoundaries = null;
		}
		this.columnBoundaries = new FloatArray();
		this.rowBoundaries = new FloatArray();
		int yIndex = -1;
		float lastY = -1E4f;
		// An edge opens a new row boundary only when it lies at least rowGap past the last kept
		// one; a nearer edge gets the current index. Example: keys visited as 10, 11, 15 get
		// indices 0, 0, 1, and rowBoundaries becomes [10, 15]. The start value -1E4 lets any first
		// key above -9998 open index 0.
		for (final Float boxedKey : (Set<Float>) yIndices.keySet()) {
			final float key = boxedKey;
			if (lastY + this.rowGap <= key) {
				lastY = key;
				++yIndex;
				this.rowBoundaries.addReturnIndex(key);
			}
			yIndices.put(Float.valueOf(key), Integer.valueOf(yIndex));
		}
		// Columns are merged the same way, using columnGap.
		float lastX = -1E4f;
		int xIndex = -1;
		for (final Float boxedKey2 : (Set<Float>) xIndices.keySet()) {
			final float key2 = boxedKey2;
			// at most 256 columns are kept
			if (xIndex <= 255) {
				if (lastX + this.columnGap <= key2) {
					lastX = key2;
					++xIndex;
					this.columnBoundaries.addReturnIndex(key2);
				}
				xIndices.put(Float.valueOf(key2), Integer.valueOf(xIndex));
				continue;
			}
			// Once xIndex has passed 255, later keys are removed from the map. The lookups below
			// then miss them, and those cell indices are left unchanged.
			xIndices.remove(Float.valueOf(key2));
		}
		// These counts are numbers of boundaries, not numbers of gaps between them.
		this.columnCount = this.columnBoundaries.size();
		this.rowCount = this.rowBoundaries.size();
		// The lookups use the same float sums that were used as keys above, so every key still
		// present maps straight to its boundary index.
		for (int l = 0; l < this.cellCount; ++l) {
			final ElementBounds elementBounds2 = (ElementBounds) this.cells
					.get(l);
			if (xIndices.containsKey(Float.valueOf(elementBounds2.x))) {
				elementBounds2.startCol = (Integer) xIndices.get(elementBounds2.x);
			}
			if (xIndices.containsKey(Float.valueOf(elementBounds2.x
					+ elementBounds2.width))) {
				elementBounds2.endCol = (Integer) xIndices.get(elementBounds2.x
						+ elementBounds2.width);
			}
			if (yIndices.containsKey(Float.valueOf(elementBounds2.y))) {
				elementBounds2.startRow = (Integer) yIndices.get(elementBounds2.y);
			}
			if (yIndices.containsKey(Float.valueOf(elementBounds2.y
					+ elementBounds2.height))) {
				elementBounds2.endRow = (Integer) yIndices.get(elementBounds2.y
						+ elementBounds2.height);
			}
			// A cell that has a start column but an end column still at -1 is stretched to the
			// last boundary index.
			if (elementBounds2.startCol != -1 && elementBounds2.endCol == -1) {
				elementBounds2.endCol = this.columnCount - 1;
			}
		}
	}

	/**
	 * Records which cells cover each slot, then marks cells whose slots are all shared. A cell
	 * covers columns startCol to endCol-1 and rows startRow to endRow-1.
	 */
	void assignCellSlots() {
		if (this.grid != null) {
			this.grid = null;
		}
		this.grid = new ObjectList(ItemCounter.class);
		if (this.columnCount * this.rowCount > 0) {
			this.grid.ensureCapacity(this.columnCount * this.rowCount);
		}
		// set is called for every index after ensureCapacity, so every slot gets a fresh
		// ItemCounter before cells are added.
		for (int i = 0; i < this.columnCount * this.rowCount; ++i) {
			this.grid.set(i, new ItemCounter());
		}
		int n1 = -1;
		int n2 = -1;
		int n3 = -1;
		int n4 = -1;
		// First pass: adds the id of each cell to every slot it covers.
		for (int j = 0; j < this.cellCount; ++j) {
			ElementBounds elementBounds = (ElementBounds) this.cells.get(j);
			int v = -1;
			elementBounds.shape.getTypeCode();
			final int startCol = elementBounds.startCol;
			final int endCol = elementBounds.endCol;
			final int startRow = elementBounds.startRow;
			final int endRow = elementBounds.endRow;
			for (int col = startCol; col <= endCol - 1; ++col) {
				for (int row = startRow; row <= endRow - 1; ++row) {
					final ItemCounter itemCounter = (ItemCounter) this.grid
							.get(row * this.columnCount + col);
					itemCounter.add(j);
				}
			}
		}
		// Walking from the last cell back, a cell whose slots all have more than one owner gets
		// index 1 and withdraws from them, so earlier cells see lower counts. Example: A covers
		// slots (0,0) and (0,1) and B covers (0,0). B sees count 2 in its only slot, gets 1 and
		// leaves. A then sees counts 1 and 1 and gets 3. A cell that covers no slot also gets 1,
		// since both of its counts are 0.
		for (int i = this.cellCount - 1; i > -1; --i) {
			ElementBounds elementBounds2 = (ElementBounds) this.cells.get(i);
			int v2 = -1;
			elementBounds2.shape.getTypeCode();
			int startCol2 = elementBounds2.startCol;
			int endCol2 = elementBounds2.endCol;
			int startRow2 = elementBounds2.startRow;
			int endRow2 = elementBounds2.endRow;
			int count = 0;
			int count2 = 0;
			for (int col = startCol2; col <= endCol2 - 1; ++col) {
				for (int row = startRow2; row <= endRow2 - 1; ++row) {
					final ItemCounter itemCounter2 = (ItemCounter) this.grid
							.get(row * this.columnCount + col);
					if (itemCounter2.count > 1) {
						++count;
					}
					++count2;
				}
			}
			if (count == count2) {
				elementBounds2.index = 1;
				for (int col = startCol2; col <= endCol2 - 1; ++col) {
					for (int row = startRow2; row <= endRow2 - 1; ++row) {
						final ItemCounter itemCounter3 = (ItemCounter) this.grid
								.get(row * this.columnCount + col);
						itemCounter3.remove(i);
					}
				}
			} else {
				// Index 3 cells are settled later, in buildHtml, through splitCell.
				elementBounds2.index = 3;
			}
		}
	}

	/**
	 * Settles an index 3 cell from its slots' owner counts and from the dirty flags set by cells
	 * already handled in buildHtml's list-order loop.
	 */
	void splitCell(int cellId) {
		ElementBounds elementBounds = (ElementBounds) this.cells.get(cellId);
		int startCol = elementBounds.startCol;
		int endCol = elementBounds.endCol;
		int startRow = elementBounds.startRow;
		int endRow = elementBounds.endRow;
		int count = 0;
		int count2 = 0;
		int count3 = 0;
		int count4 = 0;
		for (int col = startCol; col <= endCol - 1; ++col) {
			for (int row = startRow; row <= endRow - 1; ++row) {
				final ItemCounter itemCounter = (ItemCounter) this.grid
						.get(row * this.columnCount + col);
				if (itemCounter.count > 1) {
					++count;
				}
				++count2;
			}
		}
		// When no slot is shared, the cell keeps its span, gets index 0 and marks its slots dirty
		// so later cells treat them as taken.
		if (count == 0) {
			elementBounds.index = 0;
			for (int col = startCol; col <= endCol - 1; ++col) {
				for (int row = startRow; row <= endRow - 1; ++row) {
					final ItemCounter itemCounter2 = (ItemCounter) this.grid
							.get(row * this.columnCount + col);
					itemCounter2.dirty = true;
				}
			}
		} else if (count == count2) {
			// When every slot is shared, the cell gets index 1 and withdraws from its slots, as in
			// assignCellSlots.
			elementBounds.index = 1;
			for (int col = startCol; col <= endCol - 1; ++col) {
				for (int row = startRow; row <= endRow - 1; ++row) {
					final ItemCounter itemCounter3 = (ItemCounter) this.grid
							.get(row * this.columnCount + col);
					itemCounter3.remove(cellId);
				}
			}
		} else {
			// For a partly shared span, candidate positions inside the span are gathered. Around
			// each dirty slot, the free neighbours above, below, left and right are added. A free
			// slot at one of the span's four corners is added itself. Before each add, the list is
			// scanned for an entry with matching start and end.
			this.pendingRegion = new ObjectList(Span2.class);
			for (int col = startCol; col <= endCol - 1; ++col) {
				for (int row = startRow; row <= endRow - 1; ++row) {
					final ItemCounter itemCounter4 = (ItemCounter) this.grid
							.get(row * this.columnCount + col);
					if (itemCounter4.dirty) {
						count4 = 1;
						if (row - 1 >= startRow
								&& !((ItemCounter) this.grid
										.get((row - 1) * this.columnCount + col)).dirty) {
							int n4 = 0;
							for (int k = 0; k < this.pendingRegion.size(); ++k) {
								if (((Span2) this.pendingRegion.get(k)).start == row - 1
										&& ((Span2) this.pendingRegion.get(k)).end == col) {
									n4 = 1;
									break;
								}
							}
							if (n4 == 0) {
								this.pendingRegion.add(new Span2(col, row - 1));
							}
						}
						if (row + 1 <= endRow - 1
								&& !((ItemCounter) this.grid
										.get((row + 1) * this.columnCount + col)).dirty) {
							int n5 = 0;
							for (int l2 = 0; l2 < this.pendingRegion.size(); ++l2) {
								if (((Span2) this.pendingRegion.get(l2)).start == row + 1
										&& ((Span2) this.pendingRegion.get(l2)).end == col) {
									n5 = 1;
									break;
								}
							}
							if (n5 == 0) {
								this.pendingRegion.add(new Span2(col, row + 1));
							}
						}
						if (col - 1 >= startCol
								&& !((ItemCounter) this.grid
										.get(row * this.columnCount + (col - 1))).dirty) {
							int n6 = 0;
							for (int n7 = 0; n7 < this.pendingRegion.size(); ++n7) {
								if (((Span2) this.pendingRegion.get(n7)).start == row
										&& ((Span2) this.pendingRegion.get(n7)).end == col - 1) {
									n6 = 1;
									break;
								}
							}
							if (n6 == 0) {
								this.pendingRegion.add(new Span2(col - 1, row));
							}
						}
						if (col + 1 <= endCol - 1
								&& !((ItemCounter) this.grid
										.get(row * this.columnCount + (col + 1))).dirty) {
							int n8 = 0;
							for (int n9 = 0; n9 < this.pendingRegion.size(); ++n9) {
								if (((Span2) this.pendingRegion.get(n9)).start == row
										&& ((Span2) this.pendingRegion.get(n9)).end == col + 1) {
									n8 = 1;
									break;
								}
							}
							if (n8 == 0) {
								this.pendingRegion.add(new Span2(col + 1, row));
							}
						}
					} else if ((row == startRow || row == endRow - 1)
							&& (col == startCol || col == endCol - 1)) {
						int n10 = 0;
						for (int n11 = 0; n11 < this.pendingRegion.size(); ++n11) {
							if (((Span2) this.pendingRegion.get(n11)).start == row
									&& ((Span2) this.pendingRegion.get(n11)).end == col) {
								n10 = 1;
								break;
							}
						}
						if (n10 == 0) {
							this.pendingRegion.add(new Span2(col, row));
						}
					}
				}
			}
			// If any slot in the span was already dirty, mergeCell shrinks the cell onto a free
			// area. Otherwise nothing blocks it, and it claims its whole span with index 0.
			if (count4 == 1) {
				this.mergeCell(cellId);
			} else {
				elementBounds.index = 0;
				for (int col = startCol; col <= endCol - 1; ++col) {
					for (int row = startRow; row <= endRow - 1; ++row) {
						final ItemCounter itemCounter5 = (ItemCounter) this.grid
								.get(row * this.columnCount + col);
						itemCounter5.dirty = true;
					}
				}
			}
			// pendingRegion is used only during this call.
			this.pendingRegion = null;
		}
	}

	/**
	 * Moves the cell to a free part of its span chosen from pendingRegion and gives it index 2.
	 * With no candidates it returns and leaves the span unchanged. With one candidate the cell
	 * shrinks to that single slot, reading start as the column and end as the row.
	 */
	void mergeCell(int cellId) {
		final ElementBounds elementBounds = (ElementBounds) this.cells
				.get(cellId);
		float n = -1.0f;
		int startCol = -1;
		int startRow = -1;
		int endCol = -1;
		int endRow = -1;
		float n2 = -1.0f;
		float n3 = -1.0f;
		int n4 = 0;
		int n5 = -1;
		int n6 = -1;
		int n7 = -1;
		int n8 = -1;
		elementBounds.index = 2;
		if (this.pendingRegion.size() < 1) {
			return;
		}
		if (this.pendingRegion.size() == 1) {
			elementBounds.startCol = ((Span2) this.pendingRegion.get(0)).start;
			elementBounds.startRow = ((Span2) this.pendingRegion.get(0)).end;
			elementBounds.endCol = elementBounds.startCol + 1;
			elementBounds.endRow = elementBounds.startRow + 1;
		} else {
			// For each pair of candidates, the rectangle they span is tested, and one dirty slot
			// rejects it. Accepted rectangles are measured in boundary units. The largest area
			// wins, and the strict comparison keeps the first one found on ties.
			for (int i = 0; i < this.pendingRegion.size() - 1; ++i) {
				for (int j = i + 1; j < this.pendingRegion.size(); ++j) {
					int n9 = 0;
					int n10;
					int n11;
					if (((Span2) this.pendingRegion.get(i)).start <= ((Span2) this.pendingRegion
							.get(j)).start) {
						n10 = ((Span2) this.pendingRegion.get(i)).start;
						n11 = ((Span2) this.pendingRegion.get(j)).start;
					} else {
						n10 = ((Span2) this.pendingRegion.get(j)).start;
						n11 = ((Span2) this.pendingRegion.get(i)).start;
					}
					int n12;
					int n13;
					if (((Span2) this.pendingRegion.get(i)).end <= ((Span2) this.pendingRegion
							.get(j)).end) {
						n12 = ((Span2) this.pendingRegion.get(i)).end;
						n13 = ((Span2) this.pendingRegion.get(j)).end;
					} else {
						n12 = ((Span2) this.pendingRegion.get(j)).end;
						n13 = ((Span2) this.pendingRegion.get(i)).end;
					}
					for (int k = n10; k <= n11; ++k) {
						for (int l = n12; l <= n13; ++l) {
							final ItemCounter itemCounter = (ItemCounter) this.grid
									.get(l * this.columnCount + k);
							if (itemCounter.dirty) {
								n9 = 1;
								break;
							}
						}
						if (n9 == 1) {
							break;
						}
					}
					if (n9 == 0) {
						// The width runs from the first column's boundary to the boundary after
						// the last column. Example: columnBoundaries [0, 30, 80, 120] and columns
						// 1 to 2 give 120 - 30 = 90. Heights are measured the same way.
						if (n10 == n11) {
							n2 = this.columnBoundaries.elementAt(n10 + 1)
									- this.columnBoundaries.elementAt(n10);
						} else {
							n2 = this.columnBoundaries.elementAt(n11 + 1)
									- this.columnBoundaries.elementAt(n10);
						}
						if (n12 == n13) {
							n3 = this.rowBoundaries.elementAt(n12 + 1)
									- this.rowBoundaries.elementAt(n12);
						} else {
							n3 = this.rowBoundaries.elementAt(n13 + 1)
									- this.rowBoundaries.elementAt(n12);
						}
						if (n < n2 * n3) {
							n = n2 * n3;
							startCol = n10;
							startRow = n12;
							endCol = n11;
							endRow = n13;
						}
					}
				}
			}
			// The chosen rectangle's ends become exclusive again, and its slots are marked dirty
			// so later cells avoid them.
			elementBounds.startCol = startCol;
			elementBounds.startRow = startRow;
			elementBounds.endCol = endCol + 1;
			elementBounds.endRow = endRow + 1;
			for (int n14 = startCol; n14 <= endCol; ++n14) {
				for (int n15 = startRow; n15 <= endRow; ++n15) {
					final ItemCounter itemCounter2 = (ItemCounter) this.grid
							.get(n15 * this.columnCount + n14);
					itemCounter2.dirty = true;
				}
			}
		}
	}

	/**
	 * Places cells in a slot matrix, settles each cell's style key and image, then writes the
	 * whole HTML document: the head styles, one table row per row boundary, and overlays for cells
	 * whose slots were taken. styles maps a style key to a CellStyle, images maps an image file
	 * name to encoded data or a URL, and imageRefs maps an image source text to the path already
	 * made for it.
	 */
	String buildHtml(StringMap styles, StringMap images, StringMap imageRefs) {
		final PageRenderer pageRenderer = new PageRenderer(null,
				this.sheet.settings.properties, false, this.sheet.settings.getLayoutMode(),
				this.sheet.settings.styleMask, this.sheet.settings.getRowHeight());
		float f1 = 0.0f;
		float f2 = 0.0f;
		int n = 0;
		// Holds the cell that owns each table slot, column-major at col * rowCount + row. Cells
		// are stored shifted by one column and one row, so table column 0 and row 0 stay empty
		// spacers for the distance from 0 to the first boundary.
		final ElementBounds[] matrix = new ElementBounds[this.rowCount
				* this.columnCount];
		for (int n7 = 0; n7 < this.rowCount * this.columnCount; ++n7) {
			matrix[n7] = null;
		}
		final int cellCount = this.cells.getSize();
		final IntList list = new IntList();
		// Cells are handled in list order, so an earlier cell wins a contested slot, and splitCell
		// sees the dirty slots left by earlier cells.
		for (int i = 0; i < cellCount; ++i) {
			final ElementBounds elementBounds = (ElementBounds) this.cells
					.get(i);
			if (elementBounds.index == 3 && !this.skipImages) {
				this.splitCell(i);
			}
			// matrix slots are offset by one column and one row
			int n8 = 0;
			// n8 counts the matrix slots in the cell's span that another cell already holds.
			for (int col = elementBounds.startCol; col < elementBounds.endCol; ++col) {
				for (int row = elementBounds.startRow; row < elementBounds.endRow; ++row) {
					if (matrix[(col + 1) * this.rowCount + (row + 1)] != null) {
						++n8;
					}
				}
			}
			// A span with no taken slot is claimed, and the cell becomes index 0, a table cell.
			// Otherwise the cell gets index 2 and is queued in list, to be drawn as an overlay
			// after the table.
			if (n8 == 0) {
				for (int col = elementBounds.startCol; col < elementBounds.endCol; ++col) {
					for (int row = elementBounds.startRow; row < elementBounds.endRow; ++row) {
						if (matrix[(col + 1) * this.rowCount + (row + 1)] == null) {
							elementBounds.index = 0;
							matrix[(col + 1) * this.rowCount + (row + 1)] = elementBounds;
						}
					}
				}
			} else {
				elementBounds.index = 2;
				list.add(i);
			}
			final ShapeComponent shape = elementBounds.shape;
			final int type = elementBounds.shape.getTypeCode();
			boolean applyStyleImage = false;
			// Shapes outside categories 7 and 8 are always rendered to an image; their style is
			// used only for the cell's class.
			final int category = ShapeTypes.classifySecondary(type);
			if (category != 7 && category != 8) {
				applyStyleImage = true;
				elementBounds.label = this.styleFor(pageRenderer, styles,
						elementBounds);
			} else {
				final CellShape m1 = (CellShape) elementBounds.shape;
				int hasLabel = 0;
				// hasLabel marks a type 82 control with a non-empty label text; that label then
				// serves as the image source.
				if (type == 82
						&& !OZ.isNullOrEmptyText(((ShapeControl) m1)
								.getLabel())) {
					hasLabel = 1;
				}
				// Kinds other than 1 and 8 always enter this branch. Kinds 1 and 8 enter only in
				// category 8 and only for type 82 or 57 with a non-empty label. Every other cell
				// gets a text style only.
				if (m1.getKind() != 1 && m1.getKind() != 8
						|| category != 7
						&& (82 != type && 57 != type || !OZ
								.isNullOrEmpty(((ShapeControl) m1).getLabel()))
						&& (category != 8 || 82 == type || 57 == type)) {
					// Kind 2, or a labelled type 82, refers to an image source. Any other kind
					// reaching here is rendered as an image, and its style is built with
					// skipBorders set, so its border widths stay 0.
					if (m1.getKind() != 2 && hasLabel == 0) {
						elementBounds.label = this.styleFor(pageRenderer, styles,
								elementBounds, true);
						applyStyleImage = true;
					} else {
						// The image source text is the cell's getFontFamily value, or the label
						// for type 82. The same text is the key in imageRefs.
						String fontFamily = m1.getFontFamily();
						if (type == 82) {
							fontFamily = ((ShapeControl) m1).getLabel();
						}
						elementBounds.label = this.styleFor(pageRenderer, styles,
								elementBounds);
						int n10 = 0;
						// When the client mode or fetch limit is positive and the frame reports a
						// pixel limit, the shape is rendered instead of its source being copied.
						if (this.context.getClient().getMode() > 0
								|| m1.getFetchLimit() > 0) {
							final ScaledImage frame = m1.getFrame();
							if (frame != null) {
								n10 = frame.getMaxPixels();
							}
						}
						if (n10 > 0) {
							applyStyleImage = true;
						} else if (imageRefs.containsKey(fontFamily)) {
							elementBounds.imagePath = (String) imageRefs.get(fontFamily);
						} else {
							int n11 = 0;
							byte[] array = null;
							// The source is trimmed, and DataUri replaces it with its payload or
							// with the text itself. A repository lookup is tried only when a
							// client context exists and the DataUri reports dpi 0.
							StringRef mom = new StringRef(fontFamily);
							mom.value = OZ.trimStart((String) mom.value);
							mom.value = OZ.trimEnd((String) mom.value);
							final DataUri dataUri = new DataUri((String) mom.value);
							mom.value = dataUri
									.getDataOrDefault((String) mom.value);
							final RepositoryAgent clientContext = m1.document
									.getClientContext();
							if (clientContext != null && dataUri.dpi == 0) {
								final ResourcePath resourcePath = new ResourcePath();
								// resolveSource fills resourcePath and returns a source type,
								// which selects how the bytes are fetched below.
								int type2 = clientContext.resolveSource(mom,
										resourcePath);
								final String file = resourcePath.file;
								String s = "";
								int n12 = 0;
								String substring;
								// A data: source gets the suffix tmp and counts as an image. Any
								// other source needs an extension, taken from the last dot of the
								// resolved file and lower-cased, that contains one of
								// imageExtensions. Example: photo.PNG gives .png and is accepted.
								if (OZ.compareLeftIgnoreCase(
										(String) mom.value, "data:", 5) == 0) {
									substring = "tmp";
									n12 = 1;
								} else {
									final int lastIndex = file.lastIndexOf('.');
									if (lastIndex > -1) {
										s = OZ.right(file,
												file.length() - lastIndex);
									}
									substring = s.toLowerCase();
									for (int i2 = 0; i2 < 8; ++i2) {
										if (substring
												.indexOf(SheetHtmlExporter.imageExtensions[i2]) != -1) {
											n12 = 1;
											break;
										}
									}
								}
								if (n12 != 0) {
									// Connector items are forced to type 3, which falls through to
									// the loadItem path.
									if (clientContext.isConnectorItem((String) mom.value)) {
										type2 = 3;
									}
									// In web mode with a session URL, images are referenced by URL
									// or written to the export streams. Otherwise the bytes are
									// read here and embedded as encoded text.
									if (this.isWebMode()
											&& SessionState.current().hasUrl()) {
										// Types 2 and 5 copy the file at resourcePath.alias to the
										// session's image URL. On success the cell path is
										// basePath plus imageNNN plus the suffix (counter 7 and
										// .png give image007.png), and images maps that name to
										// the URL.
										if (type2 == 2 || type2 == 5) {
											final String imageName = String
													.format("%s\\image%03d%s",
															this.basePath,
															Integer.valueOf(SessionState.current().imageCounter++),
															substring);
											final String buildImageUrl = SessionState
													.current().buildImageUrl(
															this.basePath, true,
															false);
											try {
												if (HtmlPage.copyFile(m1,
														resourcePath.alias,
														buildImageUrl, null)) {
													mom.value = imageName;
												} else {
													mom.value = "";
												}
											} catch (Exception ex) {
												mom.value = "";
											}
											if (!OZ.isNullOrEmptyText((String) mom.value)) {
												elementBounds.imagePath = (String) mom.value;
												final int lastIndex2 = ((String) mom.value)
														.lastIndexOf('\\');
												images.put(
														OZ.substringFrom(
																(String) mom.value,
																lastIndex2 + 1),
														buildImageUrl);
												imageRefs.put(fontFamily,
														elementBounds.imagePath);
											}
										} else if (type2 == 6 || type2 == 4) {
											// Types 6 and 4 point at the resource where it already
											// is, with nothing copied. The images entry holds the
											// mime plus path for type 6 and the folder for type 4.
											String folder;
											if (type2 == 6) {
												folder = resourcePath.mime
														+ resourcePath.getPath();
											} else {
												folder = resourcePath.folder;
											}
											if (!OZ.isNullOrEmptyText(folder)) {
												mom.value = String.format(
														"%s\\image%03d%s",
														this.basePath,
														Integer.valueOf(SessionState.current().imageCounter++),
														substring);
												elementBounds.imagePath = (String) mom.value;
												final int lastIndex3 = ((String) mom.value)
														.lastIndexOf('\\');
												images.put(
														OZ.substringFrom(
																(String) mom.value,
																lastIndex3 + 1),
														folder);
												imageRefs.put(fontFamily,
														elementBounds.imagePath);
											}
										} else {
											// Any other type loads the item's bytes from the
											// repository. A load error is ignored and leaves no
											// image path; loaded bytes go to writeImageFile.
											final StringRef mom2 = new StringRef(
													null);
											try {
												clientContext.loadItem(mom, mom2,
														false);
											} catch (Throwable t) {
											}
											if (mom2.value != null) {
												mom.value = String
														.format("%s\\image%03d%s",
																this.basePath,
																Integer.valueOf(SessionState.current().imageCounter++),
																substring);
												array = ((OZByteArray) mom2.value)
														.toArray();
											} else {
												mom.value = "";
											}
											if (!OZ.isNullOrEmptyText((String) mom.value)) {
												elementBounds.imagePath = (String) mom.value;
												final int lastIndex4 = ((String) mom.value)
														.lastIndexOf('\\');
												writeImageFile(
														OZ.substringFrom(
																(String) mom.value,
																lastIndex4 + 1),
														array, images);
												imageRefs.put(fontFamily,
														elementBounds.imagePath);
											}
										}
									} else {
										// Outside that web mode, types 2 and 5 read the file bytes
										// directly, and other types load through the repository.
										try {
											if (type2 == 2 || type2 == 5) {
												final String imageName = String
														.format("%s\\image%03d%s",
																this.basePath,
																Integer.valueOf(SessionState.current().imageCounter++),
																substring);
												try {
													array = ResourceLoader
															.readAllBytes(resourcePath.alias);
													mom.value = imageName;
												} catch (Throwable t3) {
													// When the export option for invalid images is all,
													// a read failure stops the export with a
													// BarcodeException. Otherwise the cell just gets no
													// image.
													if (OZ.compareIgnoreCase(
															m1.document
																	.getViewer()
																	.peekPendingResult()
																	.getExportOptions()
																	.getDoNotExportAtInvalidImage(),
															"all") == 0) {
														mom.value = "";
														throw new BarcodeException(
																t3.getMessage());
													}
													mom.value = "";
												}
											} else {
												final StringRef mom3 = new StringRef(
														null);
												try {
													clientContext.loadItem(mom,
															mom3, false);
												} catch (Throwable t4) {
													if (OZ.compareIgnoreCase(
															m1.document
																	.getViewer()
																	.peekPendingResult()
																	.getExportOptions()
																	.getDoNotExportAtInvalidImage(),
															"all") == 0) {
														mom = null;
														throw new BarcodeException(
																t4.getMessage());
													}
												}
												if (mom3.value != null) {
													mom.value = String
															.format("%s\\image%03d%s",
																	this.basePath,
																	Integer.valueOf(SessionState.current().imageCounter++),
																	substring);
													array = ((OZByteArray) mom3.value)
															.toArray();
												} else {
													mom.value = "";
												}
											}
										} catch (Throwable t2) {
											// Exceptions thrown above, including the inner
											// BarcodeExceptions, land here. With the option set to
											// all, the viewer is flagged with the error and its
											// message before the exception is thrown again;
											// otherwise it is dropped.
											if (OZ.compareIgnoreCase(
													shape.document
															.getViewer()
															.peekPendingResult()
															.getExportOptions()
															.getDoNotExportAtInvalidImage(),
													"all") == 0) {
												shape.document.getViewer()
														.setImageErrorShown(true);
												shape.document.getViewer()
														.setImageErrorDetail(
																t2.getMessage());
												throw new BarcodeException(
														t2.getMessage());
											}
										}
										// images maps the file name to the encoded bytes, which
										// imageStyle later places after a base64 data URI prefix.
										if (!OZ.isNullOrEmptyText((String) mom.value)) {
											elementBounds.imagePath = (String) mom.value;
											final int lastIndex5 = ((String) mom.value)
													.lastIndexOf('\\');
											images.put(
													OZ.substringFrom(
															(String) mom.value,
															lastIndex5 + 1),
													Formats.encodeBytes(array));
											imageRefs.put(fontFamily,
													elementBounds.imagePath);
										}
									}
								} else {
									// An unrecognised extension falls back to rendering the shape.
									applyStyleImage = true;
								}
							} else {
								// A missing client context, or a DataUri with non-zero dpi, also
								// falls back to rendering.
								applyStyleImage = true;
							}
						}
					}
				} else {
					elementBounds.label = this.styleFor(pageRenderer, styles,
							elementBounds);
				}
			}
			// Rendered images are written as files in web mode with a session URL and stored
			// encoded otherwise. The marker added below tells imageStyle that the image came from
			// the shape.
			if (applyStyleImage) {
				final StringRef mom4 = new StringRef("");
				final byte[] renderImage = this
						.renderImage(shape, mom4);
				elementBounds.imagePath = (String) mom4.value;
				final int lastIndex6 = elementBounds.imagePath.lastIndexOf('\\');
				final String substringFrom = OZ.substringFrom(
						elementBounds.imagePath, lastIndex6 + 1);
				final String format = String.format("%s", substringFrom);
				if (this.isWebMode() && SessionState.current().hasUrl()) {
					writeImageFile(format, renderImage, images);
				} else {
					images.put(
							format,
							Formats.encodeBytes(renderImage));
				}
				// marks an image rendered from the shape itself
				elementBounds.imagePath = "@%@" + elementBounds.imagePath;
			}
		}
		final TextBuffer v = new TextBuffer();
		v.append("<html> \n");
		v.append("<head>\n");
		v.append("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\n");
		v.append("<style>\n");
		// The style block is wrapped in an HTML comment. xl24 is the class used by spacer and
		// empty cells.
		v.append("<!--table\n");
		v.append("@page\n");
		v.append("{margin:0in 0in 0in 0in;}\n");
		v.append(".xl24\n");
		v.append("\t{padding-top:0px;\n");
		v.append("\tpadding-right:0px;\n");
		v.append("\tpadding-left:0px;\n");
		v.append("\tcolor:black;\n");
		v.append("\tfont-size:10.0pt;\n");
		v.append("\tfont-weight:400;\n");
		v.append("\tfont-style:normal;\n");
		v.append("\ttext-decoration:none;\n");
		v.append("\tfont-family:Arial, sans-serif;\n");
		v.append("\ttext-align:general;\n");
		v.append("\tvertical-align:bottom;\n");
		v.append("\tborder:none;\n");
		v.append("\twhite-space:nowrap;\n");
		v.append("\tborder:none;}\n");
		v.append("\n");
		// Every registered style becomes one class. Styles whose kind is 1 or 2 get only an
		// absolute position; all others get the full text, border and background rules.
		for (final String key : (Set<String>) styles.keySet()) {
			final CellStyle v2 = (CellStyle) styles.get(key);
			v.append(String.format(".%s\n", v2.className));
			if (v2.kind != 1 && v2.kind != 2) {
				v.append(String
						.format("{padding-left:%dpx;\n\tpadding-top:%dpx;\n\tpadding-right:%dpx;\n\tpadding-bottom:%dpx;\n\t",
								Integer.valueOf(v2.padding.left),
								Integer.valueOf(v2.padding.top),
								Integer.valueOf(v2.padding.right),
								Integer.valueOf(v2.padding.bottom)));
				// Font and background colours are parsed from hex text. Border colours are already
				// numbers and are split with OZ.red, green and blue.
				final int hexColor = BaseCanvas.parseHexColor(v2.fontColor);
				v.append(String.format("color:#%02X%02X%02X;\n\t",
						Integer.valueOf(OZ.red(hexColor)),
						Integer.valueOf(OZ.green(hexColor)),
						Integer.valueOf(OZ.blue(hexColor))));
				if (v2.bold) {
					v.append("font-weight:700;\n\t");
				} else {
					v.append("font-weight:400;\n\t");
				}
				if (v2.italic) {
					v.append("font-style:italic;\n\t");
				} else {
					v.append("font-style:normal;\n\t");
				}
				v.append("text-decoration:none;\n\t");
				// The font size is written as a whole number of points.
				v.append(String.format("font-size:%d.0pt;\n\t",
						Integer.valueOf(v2.fontSize)));
				v.append(String.format("font-family:%s, monospace;\n\t",
						v2.fontFamily));
				// letter-spacing is the style's opacity field times 0.9.
				v.append(String.format("letter-spacing:%7.3fpt;\n\t",
						Double.valueOf(v2.opacity * 0.9)));
				double unusedHeight = 0.0;
				double lineHeight;
				// Style indexes 1 and 6 add the style's rotation to the line height; the matching
				// cell text is later lifted by half that amount.
				if (v2.styleIndex != 1 && v2.styleIndex != 6) {
					lineHeight = (float) BaseCanvas.toAlphaValue(v2.fontSize);
				} else {
					lineHeight = (float) (BaseCanvas.toAlphaValue(v2.fontSize) + v2.rotation);
				}
				v.append(String.format("line-height:%7.3fpt;\n\t",
						Double.valueOf(lineHeight)));
				String s2;
				// Alignment is matched by substring. Any text containing Left, Center or Right
				// maps to that value, and anything else to general, or to bottom for vertical
				// alignment.
				if (-1 != v2.horizontalAlign.indexOf("Left")) {
					s2 = String.format("text-align:left;\n\t");
				} else if (-1 != v2.horizontalAlign.indexOf("Center")) {
					s2 = String.format("text-align:center;\n\t");
				} else if (-1 != v2.horizontalAlign.indexOf("Right")) {
					s2 = String.format("text-align:right;\n\t");
				} else {
					s2 = String.format("text-align:general;\n\t");
				}
				v.append(s2);
				String s3;
				if (-1 != v2.verticalAlign.indexOf("Top")) {
					s3 = String.format("vertical-align:top;\n\t");
				} else if (-1 != v2.verticalAlign.indexOf("Middle")) {
					s3 = String.format("vertical-align:middle;\n\t");
				} else {
					s3 = String.format("vertical-align:bottom;\n\t");
				}
				v.append(s3);
				int n13 = OZ.red(v2.borderTopColor);
				int n14 = OZ.green(v2.borderTopColor);
				int n15 = OZ.blue(v2.borderTopColor);
				v.append(String.format("border-top:%dpx solid #%02X%02X%02X;\n\t",
						Integer.valueOf(v2.borders.top), Integer.valueOf(n13),
						Integer.valueOf(n14), Integer.valueOf(n15)));
				n13 = OZ.red(v2.borderRightColor);
				n14 = OZ.green(v2.borderRightColor);
				n15 = OZ.blue(v2.borderRightColor);
				v.append(String.format(
						"border-right:%dpx solid #%02X%02X%02X;\n\t",
						Integer.valueOf(v2.borders.right), Integer.valueOf(n13),
						Integer.valueOf(n14), Integer.valueOf(n15)));
				n13 = OZ.red(v2.borderBottomColor);
				n14 = OZ.green(v2.borderBottomColor);
				n15 = OZ.blue(v2.borderBottomColor);
				v.append(String.format(
						"border-bottom:%dpx solid #%02X%02X%02X;\n\t",
						Integer.valueOf(v2.borders.bottom), Integer.valueOf(n13),
						Integer.valueOf(n14), Integer.valueOf(n15)));
				n13 = OZ.red(v2.borderLeftColor);
				n14 = OZ.green(v2.borderLeftColor);
				n15 = OZ.blue(v2.borderLeftColor);
				v.append(String.format("border-left:%dpx solid #%02X%02X%02X;\n\t",
						Integer.valueOf(v2.borders.left), Integer.valueOf(n13),
						Integer.valueOf(n14), Integer.valueOf(n15)));
				final int hexColor2 = BaseCanvas.parseHexColor(v2.backgroundColor);
				v.append(String.format("background:#%02X%02X%02X;\n\t",
						Integer.valueOf(OZ.red(hexColor2)),
						Integer.valueOf(OZ.green(hexColor2)),
						Integer.valueOf(OZ.blue(hexColor2))));
				// Only a wrapText of true, in any case, allows wrapping.
				if (v2.wrapText.compareToIgnoreCase("true") == 0) {
					v.append("white-space:normal;}");
				} else {
					v.append("white-space:nowrap;}");
				}
				v.append("\n");
				continue;
			}
			// Positions use the same 1.338 scale as every size here: shapeLeft 100 gives LEFT
			// 134px.
			final int n16 = (int) OZ.roundToLong(v2.shapeLeft * 1.338);
			final int n17 = (int) OZ.roundToLong(v2.shapeTop * 1.338);
			v.append(String
					.format("\t{\n\tLEFT: %dpx; POSITION: absolute; TOP: %dpx; BACKGROUND-COLOR: transparent\n\t}",
							Integer.valueOf(n16), Integer.valueOf(n17)));
			v.append("\n");
		}
		v.append("-->\n");
		v.append("</style>\n");
		v.append("</head>\n");
		v.append("\n");
		v.append("<body link=blue vlink=purple  leftmargin=0, topmargin=0>\n");
		v.append("\n");
		// The table width is the sum of each column's rounded scaled width, with the first column
		// measured from 0, plus 64 for the trailing spacer column. Example: boundaries [10, 40]
		// give 13 + 40 + 64 = 117.
		for (int n18 = 0; n18 < this.columnCount; ++n18) {
			float n19;
			if (n18 == 0) {
				n19 = this.columnBoundaries.elementAt(n18);
			} else {
				n19 = this.columnBoundaries.elementAt(n18)
						- this.columnBoundaries.elementAt(n18 - 1);
			}
			n += (int) OZ.roundToLong(n19 * 1.338);
		}
		v.append(String.format(
				"<table x:str border=0 cellpadding=0 cellspacing=0 width=%d style='border-collapse: collapse;table-layout:fixed'>\n",
				Integer.valueOf(n + 64)));
		// list2 keeps each column's pixel width for the width attribute written on the first row.
		final IntList list2 = new IntList();
		for (int n20 = 0; n20 < this.columnCount; ++n20) {
			float n21;
			if (n20 == 0) {
				n21 = (int) OZ.roundToLong(this.columnBoundaries
						.elementAt(n20) * 1.338);
			} else {
				n21 = (int) OZ
						.roundToLong((this.columnBoundaries.elementAt(n20) - this.columnBoundaries
								.elementAt(n20 - 1)) * 1.338);
			}
			list2.add((int) n21);
			v.append(String.format("<col class=xl24 width=%d >\n",
					Integer.valueOf((int) n21)));
		}
		// Trailing spacer column, matched by the extra empty td at the end of every row.
		v.append("<col class=xl24 width=64 >\n");
		// Row heights use the same scaling as columns, with row 0 measured from 0.
		for (int n22 = 0; n22 < this.rowCount; ++n22) {
			int n23;
			if (n22 == 0) {
				n23 = (int) OZ
						.roundToLong(this.rowBoundaries.elementAt(n22) * 1.338);
			} else {
				n23 = (int) OZ
						.roundToLong((this.rowBoundaries.elementAt(n22) - this.rowBoundaries
								.elementAt(n22 - 1)) * 1.338);
			}
			final TextBuffer v3 = new TextBuffer();
			// n24 stays 1 until the row's first td is written. That td's opening text (<td
			// height=...) is put in front of the row text afterwards, so the first td's own text
			// starts in the middle of the tag. n25 turns on when a kind 8 cell has auto height,
			// and then the row is written without a height.
			int n24 = 1;
			int n25 = 0;
			for (int n26 = 0; n26 < this.columnCount; ++n26) {
				final ElementBounds elementBounds3 = matrix[n26 * this.rowCount
						+ n22];
				// A run of empty slots becomes one xl24 td with colspan, and n26 jumps past the
				// run. Example: three empty slots in a row give colspan=3.
				if (elementBounds3 == null) {
					int n27 = 0;
					for (int n28 = n26 + 1; n28 < this.columnCount
							&& matrix[n28 * this.rowCount + n22] == null; ++n28) {
						++n27;
					}
					String s4;
					if (n24 != 0) {
						n24 = 0;
						n26 += n27;
						if (++n27 > 1) {
							s4 = String.format(" colspan=%d class=xl24> </td>\n",
									Integer.valueOf(n27));
						} else {
							s4 = " class=xl24> </td>\n";
						}
					} else {
						n26 += n27;
						if (++n27 > 1) {
							s4 = String.format(
									"<td colspan=%d class=xl24> </td>\n",
									Integer.valueOf(n27));
						} else {
							s4 = "<td class=xl24> </td>\n";
						}
					}
					v3.append(s4);
				} else if (elementBounds3.startCol == n26 - 1
						&& elementBounds3.startRow == n22 - 1
						&& elementBounds3.index != 1 && elementBounds3.index != 2) {
					// Only the slot at the cell's top-left (shifted by one) writes a td; rowspan
					// and colspan cover the other slots it owns. Index 1 and 2 cells never write
					// here. Spans below 1 are raised to 1.
					int colSpan = elementBounds3.endCol - elementBounds3.startCol;
					int rowSpan = elementBounds3.endRow - elementBounds3.startRow;
					if (colSpan < 1) {
						colSpan = 1;
					}
					if (rowSpan < 1) {
						rowSpan = 1;
					}
					final CellStyle cellStyle = (CellStyle) styles
							.get(elementBounds3.label);
					String className = "";
					if (cellStyle != null) {
						className = cellStyle.className;
					}
					// A missing or empty class name falls back to x124.
					if (OZ.isNullOrEmptyText(className)) {
						className = "x124";
					}
					ShapeProperties hyperlink = null;
					boolean url = false;
					// For cells, prepareBorder supplies the link properties. url is set for kind 2
					// image cells with link kind 17 or 18 when link saving is on; the anchor is
					// then written before the td, and its closing tag after the text content.
					final int c2 = ShapeTypes.classifySecondary(elementBounds3.shape.getTypeCode());
					if (c2 == 7 || c2 == 8) {
						final CellShape m2 = (CellShape) elementBounds3.shape;
						hyperlink = m2.prepareBorder(0.0, 0.0);
						url = (this.settings.isSaveLinkUrl()
								&& hyperlink != null
								&& m2.getKind() == 2
								&& (hyperlink.getKind() == 17 || hyperlink
										.getKind() == 18));
					}
					String s5;
					if (n24 != 0) {
						n24 = 0;
						s5 = " ";
					} else if (url) {
						String s6 = "<a href=\"" + attributeText(hyperlink.getUrlString());
						if (hyperlink.getContent().length() != 0) {
							s6 = String.valueOf(s6) + "?";
							s6 = String.valueOf(s6) + attributeText(hyperlink.getContent());
						}
						s5 = String.valueOf(s6) + "\" target=\"";
						s5 = String.valueOf(s5) + attributeText(hyperlink.getTarget());
						s5 = String.valueOf(s5) + "\">";
						s5 = String.valueOf(s5) + "<td ";
					} else {
						s5 = "<td ";
					}
					v3.append(s5);
					// Column widths are written only on the first row.
					if (n22 == 0) {
						v3.append(String.format(" width=%d ",
								Integer.valueOf(list2.get(n26))));
					}
					String s7;
					if (rowSpan > 1 && colSpan > 1) {
						s7 = String.format("rowspan=%d colspan=%d class=%s",
								Integer.valueOf(rowSpan), Integer.valueOf(colSpan),
								className);
					} else if (rowSpan > 1) {
						s7 = String.format("rowspan=%d class=%s",
								Integer.valueOf(rowSpan), className);
					} else if (colSpan > 1) {
						s7 = String.format("colspan=%d class=%s",
								Integer.valueOf(colSpan), className);
					} else {
						s7 = String.format("class=%s", className);
					}
					v3.append(s7);
					// Image cells get pixel sizes for their whole span. Height runs from the
					// boundary above the row (0 for row 0) to the span's last boundary, each
					// rounded after scaling. Example: rowBoundaries [10, 40, 70], row 1 and
					// rowSpan 2 give 94 - 13 = 81. The width works the same way, but the
					// difference is rounded once.
					if (!OZ.isNullOrEmptyText(elementBounds3.imagePath)) {
						int n29;
						if (n22 == 0) {
							n29 = (int) OZ
									.roundToLong(this.rowBoundaries
											.elementAt(n22 + rowSpan - 1) * 1.338);
						} else {
							n29 = (int) OZ
									.roundToLong(this.rowBoundaries
											.elementAt(n22 + rowSpan - 1) * 1.338)
									- (int) OZ
											.roundToLong(this.rowBoundaries
													.elementAt(n22 - 1) * 1.338);
						}
						int n30;
						if (n26 == 0) {
							n30 = (int) OZ
									.roundToLong(this.columnBoundaries
											.elementAt(n26 + colSpan - 1) * 1.338);
						} else {
							n30 = (int) OZ
									.roundToLong((this.columnBoundaries
											.elementAt(n26 + colSpan - 1) - this.columnBoundaries
											.elementAt(n26 - 1)) * 1.338);
						}
						// imageStyle returns the style attribute, the closing > and the img tag,
						// which finish the td opened above.
						v3.append(this.imageStyle(elementBounds3,
								images, n30, n29));
						v3.append(" </td>\n");
					} else {
						v3.append(">");
						String s8;
						// Non-cell shapes that reach here have no text, so the td is left empty.
						if (c2 != 7 && c2 != 8) {
							s8 = String
									.format("</td>");
						} else {
							final CellShape m3 = (CellShape) elementBounds3.shape;
							// Kind 8 writes its getFontFamily text as it is, without escaping,
							// after reconfiguring the renderer for this cell's document.
							if (m3.getKind() == 8) {
								pageRenderer.configure(
										m3.document.settings.properties,
										m3.document.getDepth(),
										m3.document.settings.styleMask,
										m3.document.getRowHeight());
								s8 = String.format("%s</td>",
										m3.getFontFamily());
								if (m3.isAutoHeight()) {
									n25 = 1;
								}
							} else {
								final boolean b2 = c2 == 7
										&& m3.getKind() == 1;
								final String prefix = m3.getPrefix(pageRenderer);
								String s9;
								// Type 55 kind 1 choice cells with no prefix show their text
								// directly. CRLF becomes LF, fill modes 1 and 4 put
								// HtmlPage.formatLines output in front, and the text is
								// XML-escaped with line breaks written as <BR> and spaces as
								// &nbsp;.
								if (OZ.isNullOrEmptyText(prefix)
										&& m3.getTypeCode() == 55
										&& m3.getKind() == 1) {
									final String replace = ((ChoiceShape) m3)
											.getFontFamily().replace("\r\n",
													"\n");
									String s10 = "";
									if (m3.getFillMode() == 1) {
										s10 = HtmlPage.formatLines(replace, 1);
									} else if (m3.getFillMode() == 4) {
										s10 = HtmlPage.formatLines(replace, 4);
									}
									final String string = s10 + replace;
									s9 = ("<nobr/>" + TextUtil
											.escapeXml(string))
											.replace("\n", "<BR>").replace(" ",
													"&nbsp;");
								} else {
									s9 = HtmlPage.textContent(pageRenderer,
											m3, b2, null, true, false, false,
											null, prefix);
								}
								// Matches the added line height of styles 1 and 6: rotation 4
								// lifts the text by 2pt.
								if ((m3.getStyleIndex() == 1
										|| m3.getStyleIndex() == 6)
										&& cellStyle.rotation != 0.0) {
									s9 = String
											.format("<div style=\"display:inline;position:relative;top:%7.3fpt;\">",
													Double.valueOf(-(cellStyle.rotation / 2.0)))
											+ s9;
									s9 = String.valueOf(s9) + "</div>";
								}
								// Kind 1 cells in category 7 carry their link inside the td,
								// wrapped around the text.
								if (this.settings.isSaveLinkUrl()
										&& hyperlink != null
										&& b2
										&& (hyperlink.getKind() == 17 || hyperlink
												.getKind() == 18)) {
									String string3 = "<a href=\""
											+ attributeText(hyperlink.getUrlString());
									if (hyperlink.getContent().length() != 0) {
										string3 += "?";
										string3 += attributeText(hyperlink.getContent());
									}
									final String string4 = string3 + "\" target=\"";
									final String string5 = string4
											+ attributeText(hyperlink.getTarget());
									final String string6 = string5 + "\">";
									final String string7 = string6 + s9;
									s8 = string7 + "</a></td>";
								} else {
									s8 = String.format("%s</td>", s9);
									if (url) {
										s8 += "</a>";
									}
								}
							}
						}
						v3.append(s8);
					}
					v3.append("\n");
				}
			}
			// The row height is written unless an auto-height kind 8 cell was found, and the
			// held-back opening of the first td is written only when the row has one.
			if (n25 == 0) {
				v.append(String.format("<tr height=%d >\n", Integer.valueOf(n23)));
				if (n24 == 0) {
					v.append(String.format("<td height=%d", Integer.valueOf(n23)));
				}
			} else {
				v.append("<tr >\n");
				if (n24 == 0) {
					v.append("<td");
				}
			}
			v.append(v3.toString());
			v.append("<td></td>\n");
			v.append("</tr>\n");
		}
		v.append("\n");
		v.append("</table>\n\n");
		// Overlays are written after the table in the order they were queued. n31 is passed by
		// value, so every call starts its z-index at 1.
		final int n31 = 1;
		int i = 0;
		final int size2 = list.size();
		while (i < size2) {
			final ElementBounds overlapping = (ElementBounds) this.cells
					.get(list.get(i));
			v.append(this.renderOverlay(overlapping, images, styles,
					overlapping.shape, n31));
			++i;
		}
		list.clear();
		v.append("</body>\n\n");
		v.append("</html>\n\n");
		return v.toString();
	}

	/**
	 * Writes one queued cell as nested divs, using the cell's style class for its absolute
	 * position; a cell without a stored style writes nothing. It expects imagePath to be non-null.
	 * When the path is empty, the shape is rendered now and stored encoded, without the web file
	 * handling used in buildHtml.
	 */
	public String renderOverlay(ElementBounds elementBounds,
			StringMap imageRepository, StringMap styles, ShapeComponent shape,
			int n) {
		if (elementBounds.imagePath.length() == 0) {
			final StringRef mom = new StringRef("");
			final byte[] renderImage = this
					.renderImage(shape, mom);
			elementBounds.imagePath = (String) mom.value;
			final int lastIndex = elementBounds.imagePath.lastIndexOf('\\');
			imageRepository.put(elementBounds.imagePath.substring(lastIndex + 1,
					elementBounds.imagePath.length()), Formats.encodeBytes(renderImage));
			elementBounds.imagePath = "@%@" + elementBounds.imagePath;
		}
		final String label = elementBounds.label;
		String s = "";
		final CellStyle cellStyle = (CellStyle) styles.get(label);
		if (cellStyle != null) {
			String string = String.format(
					"<div class=%s style=\"z-index:%d\"><div",
					cellStyle.className, Integer.valueOf(n++));
			// The scaled left and top are passed where imageStyle expects the cell width and
			// height. Only types 23, 83, 24 and 84 take their img size from those values.
			final int n2 = (int) OZ.roundToLong(elementBounds.shape.getLeft() * 1.338);
			final int n3 = (int) OZ.roundToLong(elementBounds.shape.getTop() * 1.338);
			string += this.imageStyle(elementBounds,
					imageRepository, n2, n3);
			s = string + "</div></div>\n";
		}
		return s;
	}

	/**
	 * Takes the next image number, stores the resulting path in stringRef and returns the bytes
	 * rendered at the settings DPI. Example: counter 7 with a PNG gives basePath\image007.png. The
	 * counter moves on before rendering, so a failed render still uses up its number. A failure
	 * returns null, unless the invalid-image option is all, which throws BarcodeException.
	 */
	byte[] renderImage(ShapeComponent shapeComponent,
			StringRef stringRef) {
		// A PNG is used only for type 57 shapes that are transparent or have no left offset and that
		// need alpha. Every other shape is rendered as JPEG.
		boolean b = shapeComponent.getTypeCode() == 57
				&& (shapeComponent.isTransparent() || ((CellShape) shapeComponent)
						.getLeftOffset() == 0)
				&& (((CellShape) shapeComponent).isPrintable() || GeometryUtil
						.hasAlpha((CellShape) shapeComponent));

		final String s = b ? ".png" : ".jpg";
		final String format = String.format("%s\\image%03d" + s, this.basePath,
				Integer.valueOf(SessionState.current().imageCounter));

		++SessionState.current().imageCounter;
		stringRef.value = format;
		try {
			return ShapeExporter2.renderBytes(shapeComponent,
					this.settings.getDpi(), false, false, b);
		} catch (Throwable t) {
			if (OZ.compareIgnoreCase(shapeComponent.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0) {
				throw new BarcodeException(t.getMessage());
			}
			return null;
		}
	}

	/**
	 * Builds the tail of a td or div tag: a style attribute, the closing >, and an img, inside a
	 * link when there is one. Cells with an offset, or with a fit mode other than the img modes,
	 * get the image as a CSS background instead.
	 */
	private String imageStyle(ElementBounds elementBounds, StringMap images,
			int cellWidth, int cellHeight) {
		String path = elementBounds.imagePath;
		boolean rendered = false;
		// The @%@ marker means the image was rendered from the shape, so below its fit mode is
		// treated as 2 and any offset is ignored.
		if (path.length() > 3 && path.substring(0, 3).equals("@%@")) {
			rendered = true;
			path = path.substring(3);
		}
		String normalized = path.replace("\\", "/");
		String name = OZ.substringFrom(normalized, normalized.lastIndexOf('/') + 1);
		String src;
		// src is the URL stored in images when a web session has a URL, a cid: reference otherwise
		// in web mode, and outside web mode a data URI built from the stored encoded text.
		if (this.isWebMode()) {
			if (SessionState.current().hasUrl()) {
				src = (String) images.get(name);
			} else {
				src = "cid:" + name;
			}
		} else {
			String data = (String) images.get(name);
			StringBuffer buffer = new StringBuffer();
			buffer.append("data:image/jpg;base64,");
			buffer.append(data);
			src = buffer.toString();
		}
		// Scaled by 1.338 like every other size; the fit modes below may shrink these values and
		// set margins.
		int width = (int) OZ.roundToLong(elementBounds.width * 1.338);
		int height = (int) OZ.roundToLong(elementBounds.height * 1.338);
		int type = elementBounds.shape.getTypeCode();
		String extraStyle = "";
		int marginLeft = 0;
		int marginTop = 0;
		ShapeProperties hyperlink = null;
		if (ShapeTypes.classifyPrimary(type) == 7) {
			CellShape cell = (CellShape) elementBounds.shape;
			hyperlink = cell.prepareBorder(0.0, 0.0);
			if (cell.getKind() == 2 || cell.getTypeCode() == 82) {
				int fitMode = cell.getFitMode();
				double offset = cell.getImageOffset();
				if (rendered) {
					fitMode = 2;
					offset = -1.0;
				}
				Rect margins = cell.getPadding();
				// The background path is used when an offset is set or when the fit mode is none
				// of 2, 5, 15, 6, 16, 7 and 17.
				if (offset >= 0.0 || fitMode != 2 && fitMode != 5
						&& fitMode != 15 && fitMode != 6 && fitMode != 16
						&& fitMode != 7 && fitMode != 17) {
					String positionStyle = "";
					String sizeStyle = "";
					// With non-zero padding and a frame, the position is computed in px from the
					// frame size and written in pt (times 3/4). Example: fit mode 0 with left
					// padding 6 gives posX 8 and a background-position of 6pt.
					if (fitMode != 3
							&& (margins.left != 0.0 || margins.right != 0.0
									|| margins.top != 0.0 || margins.bottom != 0.0)) {
						ScaledImage image = cell.getFrame();
						if (image != null) {
							double posX = 0.0;
							double posY = 0.0;
							int imageWidth = image.getWidth();
							int imageHeight = image.getHeight();
							if (offset >= 0.0) {
								posX = margins.left * 4.0 / 3.0;
								posY = -offset * 4.0 / 3.0;
							} else if (fitMode == 1) {
								posX = width / 2.0 + (margins.left - margins.right - imageWidth) * 2.0 / 3.0;
								posY = height / 2.0 + (margins.top - margins.bottom - imageHeight) * 2.0 / 3.0;
							} else if (fitMode == 0) {
								posX = margins.left * 4.0 / 3.0;
								posY = margins.top * 4.0 / 3.0;
							} else if (fitMode == 8) {
								posX = width / 2.0 + (margins.left - margins.right - imageWidth) * 2.0 / 3.0;
								posY = margins.top * 4.0 / 3.0;
							} else if (fitMode == 9) {
								posX = width - (margins.right + imageWidth) * 4.0 / 3.0;
								posY = margins.top * 4.0 / 3.0;
							} else if (fitMode == 10) {
								posX = margins.left * 4.0 / 3.0;
								posY = height / 2.0 + (margins.top - margins.bottom - imageHeight) * 2.0 / 3.0;
							} else if (fitMode == 11) {
								posX = width - (margins.right + imageWidth) * 4.0 / 3.0;
								posY = height / 2.0 + (margins.top - margins.bottom - imageHeight) * 2.0 / 3.0;
							} else if (fitMode == 12) {
								posX = margins.left * 4.0 / 3.0;
								posY = height - (margins.bottom + imageHeight) * 4.0 / 3.0;
							} else if (fitMode == 13) {
								posX = (width + margins.left - margins.right - imageWidth) / 2.0;
								posY = height - (margins.bottom + imageHeight) * 4.0 / 3.0;
							} else if (fitMode == 14) {
								posX = width - (margins.right + imageWidth) * 4.0 / 3.0;
								posY = height - (margins.bottom + imageHeight) * 4.0 / 3.0;
							}
							String repeat = "no-repeat;background-position:"
									+ OZ.formatNumber(posX * 3.0 / 4.0) + "pt "
									+ OZ.formatNumber(posY * 3.0 / 4.0) + "pt";
							// A DPI other than 72 adds a background-size built from the scaled
							// frame size.
							if (cell.getImageDpi() != 72) {
								sizeStyle = ";background-size:"
										+ OZ.toText(Integer.valueOf((int) OZ.roundToLong(image.getWidth() * 1.338)))
										+ "px "
										+ OZ.toText(Integer.valueOf((int) OZ.roundToLong(image.getHeight() * 1.338)))
										+ "px";
							}
							String style = String.format(
									" style=\"background-image:url(&quot;%s&quot;);width:%d;height:%d;background-repeat:%s%s\">",
									src,
									Integer.valueOf((int) OZ.roundToLong(elementBounds.width * 1.338)),
									Integer.valueOf((int) OZ.roundToLong(elementBounds.height * 1.338)),
									repeat, sizeStyle);
							// The frame cache is cleared once its size has been read.
							cell.clearCache();
							return style;
						}
					} else if (cell.getImageDpi() != 72) {
						ScaledImage image = cell.getFrame();
						if (image != null) {
							sizeStyle = ";background-size:"
									+ OZ.toText(Integer.valueOf((int) OZ.roundToLong(image.getWidth() * 1.338)))
									+ "px "
									+ OZ.toText(Integer.valueOf((int) OZ.roundToLong(image.getHeight() * 1.338)))
									+ "px";
							cell.clearCache();
						}
					}
					String repeat;
					// Otherwise each fit mode maps to fixed CSS: an offset shifts the image up, 3
					// tiles it, 1 centres it, 8 to 14 pin it to an edge or corner, and anything
					// else uses no-repeat.
					if (offset >= 0.0) {
						repeat = "no-repeat;background-position:0pt "
								+ OZ.toText(Integer.valueOf((int) -offset)) + "pt"
								+ sizeStyle + "\">";
					} else if (fitMode == 3) {
						repeat = "repeat" + sizeStyle + "\">";
					} else if (fitMode == 1) {
						repeat = "no-repeat;background-position:center center" + sizeStyle + "\">";
					} else if (fitMode == 0) {
						repeat = "no-repeat" + sizeStyle + "\">";
					} else if (fitMode == 8) {
						repeat = "no-repeat;background-position:top center" + sizeStyle + "\">";
					} else if (fitMode == 9) {
						repeat = "no-repeat;background-position:top right" + sizeStyle + "\">";
					} else if (fitMode == 10) {
						repeat = "no-repeat;background-position:center left" + sizeStyle + "\">";
					} else if (fitMode == 11) {
						repeat = "no-repeat;background-position:center right" + sizeStyle + "\">";
					} else if (fitMode == 12) {
						repeat = "no-repeat;background-position:bottom left" + sizeStyle + "\">";
					} else if (fitMode == 13) {
						repeat = "no-repeat;background-position:bottom center" + sizeStyle + "\">";
					} else if (fitMode == 14) {
						repeat = "no-repeat;background-position:bottom right" + sizeStyle + "\">";
					} else {
						repeat = "no-repeat" + sizeStyle + "\">";
					}
					return String.format(
							" style=\"background-image:url(&quot;%s&quot;);width:%d;height:%d;background-repeat:%s",
							src,
							Integer.valueOf((int) OZ.roundToLong(elementBounds.width * 1.338)),
							Integer.valueOf((int) OZ.roundToLong(elementBounds.height * 1.338)),
							repeat);
				}
				// img path: mode 2 keeps the full cell size. Modes 5 and 15 fit the width, 6 and
				// 16 fit the height, and 7 and 17 compare getLeft over image width with getTop
				// over image height (both less padding) and fit by the smaller. The 15, 16 and 17
				// variants centre the scaled side.
				if (fitMode != 2) {
					ScaledImage image = cell.getFrame();
					if (image != null) {
						double imageWidth = image.getWidth();
						double imageHeight = image.getHeight();
						if (fitMode != 5 && fitMode != 15) {
							if (fitMode != 6 && fitMode != 16) {
								if ((fitMode == 7 || fitMode == 17)
										&& imageWidth > 0.0 && imageHeight > 0.0) {
									if ((cell.getLeft() - margins.left - margins.right) / imageWidth
											< (cell.getTop() - margins.top - margins.bottom) / imageHeight) {
										int scaled = height;
										if (imageWidth > 0.0) {
											scaled = (int) OZ.roundToLong(imageHeight
													* (cell.getLeft() - margins.left - margins.right)
													/ imageWidth * 1.338);
										}
										if (fitMode == 17) {
											marginTop = (int) OZ.roundToLong(margins.top / 2.0 * 1.338)
													+ (height - scaled) / 2
													- (int) OZ.roundToLong(margins.bottom / 2.0 * 1.338);
										} else {
											marginTop = (int) OZ.roundToLong(margins.top * 1.338);
										}
										height = scaled;
										marginLeft = (int) OZ.roundToLong(margins.left * 1.338);
										width -= (int) OZ.roundToLong((margins.left + margins.right) * 1.338);
									} else {
										int scaled = width;
										if (imageHeight > 0.0) {
											scaled = (int) OZ.roundToLong(imageWidth
													* (cell.getTop() - margins.top - margins.bottom)
													/ imageHeight * 1.338);
										}
										if (fitMode == 17) {
											marginLeft = (int) OZ.roundToLong(margins.left / 2.0 * 1.338)
													+ (width - scaled) / 2
													- (int) OZ.roundToLong(margins.right / 2.0 * 1.338);
										} else {
											marginLeft = (int) OZ.roundToLong(margins.left / 2.0 * 1.338);
										}
										width = scaled;
										marginTop = (int) OZ.roundToLong(margins.top * 1.338);
										height -= (int) OZ.roundToLong((margins.top + margins.bottom) * 1.338);
									}
								}
							} else {
								int scaled = width;
								if (imageHeight > 0.0) {
									scaled = (int) OZ.roundToLong(imageWidth
											* (cell.getTop() - margins.top - margins.bottom)
											/ imageHeight * 1.338);
								}
								if (fitMode == 16) {
									marginLeft = (int) OZ.roundToLong(margins.left / 2.0 * 1.338)
											+ (width - scaled) / 2
											- (int) OZ.roundToLong(margins.right / 2.0 * 1.338);
								} else {
									marginLeft = (int) OZ.roundToLong(margins.left / 2.0 * 1.338);
								}
								width = scaled;
								marginTop = (int) OZ.roundToLong(margins.top * 1.338);
								height -= (int) OZ.roundToLong((margins.top + margins.bottom) * 1.338);
							}
						} else {
							// The height becomes the image height times the width ratio. Example:
							// a 200 by 100 image with 300 left after padding gives 100 * 300 / 200
							// * 1.338, rounded to 201.
							int scaled = height;
							if (imageWidth > 0.0) {
								scaled = (int) OZ.roundToLong(imageHeight
										* (cell.getLeft() - margins.left - margins.right)
										/ imageWidth * 1.338);
							}
							if (fitMode == 15) {
								marginTop = (int) OZ.roundToLong(margins.top / 2.0 * 1.338)
										+ (height - scaled) / 2
										- (int) OZ.roundToLong(margins.bottom / 2.0 * 1.338);
							} else {
								marginTop = (int) OZ.roundToLong(margins.top * 1.338);
							}
							height = scaled;
							marginLeft = (int) OZ.roundToLong(margins.left * 1.338);
							width -= (int) OZ.roundToLong((margins.left + margins.right) * 1.338);
						}
						cell.clearCache();
					}
				}
			}
		}
		// Content is anchored top-left, and a saved link wraps only the img.
		String prefix = String.format(" style=\"text-align:left;vertical-align:top\">");
		boolean linked = this.settings.isSaveLinkUrl() && hyperlink != null
				&& (hyperlink.getKind() == 17 || hyperlink.getKind() == 18);
		if (linked) {
			String anchor = prefix + "<a href=\"";
			String href = anchor + attributeText(hyperlink.getUrlString());
			if (hyperlink.getContent().length() != 0) {
				String withQuery = href + "?";
				href = withQuery + attributeText(hyperlink.getContent());
			}
			String withTarget = href + "\" target=\"";
			String target = withTarget + attributeText(hyperlink.getTarget());
			prefix = target + "\">";
		}
		String img;
		// Types 23, 83, 24 and 84 fill the given cell size less one pixel; type 57 trims one pixel
		// from the width.
		if (type != 23 && type != 83 && type != 24 && type != 84) {
			if (type == 57) {
				img = String.format(
						"<img width=%d height=%d style=\"margin-left:%dpx;margin-top:%dpx\" src=\"%s\">",
						Integer.valueOf(width - 1), Integer.valueOf(height),
						Integer.valueOf(marginLeft), Integer.valueOf(marginTop), src);
			} else {
				img = String.format(
						"<img width=%d height=%d style=\"margin-left:%dpx;margin-top:%dpx\" src=\"%s\">",
						Integer.valueOf(width), Integer.valueOf(height),
						Integer.valueOf(marginLeft), Integer.valueOf(marginTop), src);
			}
		} else {
			img = String.format(
					"<img width=%d height=%d style=\"margin-left:%dpx;margin-top:%dpx\" src=\"%s\">",
					Integer.valueOf(cellWidth - 1), Integer.valueOf(cellHeight - 1),
					Integer.valueOf(marginLeft), Integer.valueOf(marginTop), src);
		}
		String result = prefix + img;
		if (linked) {
			result = result + "</a>";
		}
		return result;
	}

	/**
	 * Builds the style key with borders included.
	 */
	String styleFor(BaseCanvas baseCanvas, StringMap styles,
			ElementBounds elementBounds) {
		return styleFor(baseCanvas, styles, elementBounds, false);
	}

	/**
	 * Builds a text key describing the cell's look, registers a CellStyle under it on first use
	 * and returns the key. Keys starting with b are for table cells and include padding. Keys
	 * starting with a are for index 1 and 2 cells and include x and y, so each position gets its
	 * own class.
	 */
	String styleFor(BaseCanvas baseCanvas, StringMap styles,
			ElementBounds elementBounds, boolean skipBorders) {
		String javaColor = "255,255,255";
		String defaultFont = "\uad74\ub9bc";
		int defaultSize = 12;
		boolean formatBitOne = false;
		boolean formatBitTwo = false;
		String defaultColor = "255,255,255";
		String defaultVertical = "Middle";
		String defaultHorizontal = "Center";
		String s3 = "False";
		int n5 = 0;
		int n6 = 0;
		int n7 = 0;
		int n8 = 0;
		final Bounds bounds = new Bounds(0, 0, 0, 0);
		final Bounds bounds2 = new Bounds(0, 0, 0, 0);
		String s4 = "";
		final int type = elementBounds.shape.getTypeCode();
		double n9 = 0.0;
		double rotation = 0.0;
		int styleIndex = 0;
		final int category = ShapeTypes.classifySecondary(type);
		String textAt;
		int n;
		String rgb;
		String s;
		String s2;
		// Non-cell shapes use fixed values and the default white background.
		if (category != 7 && category != 8) {
			textAt = "";
			formatBitOne = false;
			formatBitTwo = false;
			n = 0;
			rgb = BaseCanvas.formatRgb(0);
			s = "";
			s2 = "";
		} else {
			// The background is set only for opaque shapes, and a labelled type 82 control always
			// gets white.
			if (!elementBounds.shape.isTransparent()) {
				if (type == 82
						&& ((ShapeControl) elementBounds.shape)
								.getLabel().length() != 0) {
					javaColor = BaseCanvas.formatRgb(OZ.rgb(255, 255, 255));
				} else {
					javaColor = BaseCanvas.formatRgb(elementBounds.shape
							.getBackgroundColor());
				}
			}
			final CellShape m = (CellShape) elementBounds.shape;
			n9 = m.getOpacity() * 0.9;
			rotation = m.getRotation();
			styleIndex = m.getStyleIndex();

			// A save font in the settings overrides the cell font. Otherwise the brush family is
			// translated through the document properties when present and then resolved.
			if (this.settings.isUseSaveFont()) {
				textAt = this.settings.getSaveFont();
			} else {
				final FontSpec brush = m.getBrush();
				String family = brush.getFamily();
				if (m.document.settings.properties != null) {
					family = m.document.settings.properties.translate(
							brush.getFamily(), true);
				}
				textAt = FontSpec.resolveFontName(family,
						brush.isAntialiased());
			}
			// A save font size that parses to more than 0 overrides the cell's size.
			if (OZ.parseIntOrDefault(this.settings.getSaveFontSize()) > 0) {
				n = OZ.parseIntOrDefault(this.settings.getSaveFontSize());
			} else {
				n = m.getFontSize();
			}
			if (m.getFont().isBold()) {
				formatBitOne = true;
			}
			if (m.getFont().isItalic()) {
				formatBitTwo = true;
			}
			// The text colour is the cell's own, replaced by getSpanLength(true) when a prefix
			// exists.
			int n10 = m.getTextColor();
			String prefix = m.getPrefix(baseCanvas);
			if (OZ.isNullOrEmptyText(prefix)) {
				prefix = m.getFontFamily();
			} else {
				n10 = m.getSpanLength(true);
			}
			rgb = BaseCanvas.formatRgb(n10);
			// Vertical alignment follows getBorderWidth 0, 1 and 2, then isUnderline.
			if (m.getBorderWidth() == 0) {
				s = "Middle";
			} else if (m.getBorderWidth() == 1) {
				s = "Top";
			} else if (m.getBorderWidth() == 2) {
				s = "Bottom";
			} else if (m.isUnderline()) {
				s = "Top";
			} else {
				s = "Bottom";
			}
			// Horizontal alignment follows getCharset 0, 1 and 2, then isStrikeout.
			if (m.getCharset() == 0) {
				s2 = "Center";
			} else if (m.getCharset() == 1) {
				s2 = "Left";
			} else if (m.getCharset() == 2) {
				s2 = "Right";
			} else if (m.isStrikeout()) {
				s2 = "Left";
			} else {
				s2 = "Right";
			}
			// Bold text or text with a line break is marked as wrapping.
			if (m.getFont().isBold() || prefix.indexOf("\n") != -1) {
				s3 = "True";
			}
			// Border widths are spacing sums converted from pt to px (96/72) and never below 1
			// once positive: 0.75 gives 1, 3 gives 4, and 0 stays 0. skipBorders leaves all four
			// at 0.
			if (!m.isPrintable() && !skipBorders) {
				final double width = m.getLeftSpacing().getSum();
				bounds.left = (int) ((width > 0.0) ? (OZ.maxDouble(
						(width * 96.0) / 72.0, 1.0)) : 0.0);
				final double width2 = m.getTopSpacing().getSum();
				bounds.top = (int) ((width2 > 0.0) ? (OZ.maxDouble(
						(width2 * 96.0) / 72.0, 1.0)) : 0.0);
				final double width3 = m.getRightSpacing().getSum();
				bounds.right = (int) ((width3 > 0.0) ? (OZ.maxDouble(
						(width3 * 96.0) / 72.0, 1.0)) : 0.0);
				final double width4 = m.getBottomSpacing().getSum();
				bounds.bottom = (int) ((width4 > 0.0) ? (OZ.maxDouble(
						(width4 * 96.0) / 72.0, 1.0)) : 0.0);
			}
			// Padding is converted the same way, but only for category 7 kinds 1 and 8.
			if (category == 7 && (m.getKind() == 1 || m.getKind() == 8)) {
				final double cornerX = m.getPaddingLeft();
				bounds2.left = (int) ((cornerX > 0.0) ? (OZ.maxDouble(
						(cornerX * 96.0) / 72.0, 1.0)) : 0.0);
				final double lineWidth2 = m.getPaddingTop();
				bounds2.top = (int) ((lineWidth2 > 0.0) ? (OZ.maxDouble(
						(lineWidth2 * 96.0) / 72.0, 1.0)) : 0.0);
				final double cornerY = m.getPaddingRight();
				bounds2.right = (int) ((cornerY > 0.0) ? (OZ.maxDouble(
						(cornerY * 96.0) / 72.0, 1.0)) : 0.0);
				final double lineHeight = m.getPaddingBottom();
				bounds2.bottom = (int) ((lineHeight > 0.0) ? (OZ.maxDouble(
						(lineHeight * 96.0) / 72.0, 1.0)) : 0.0);
			}
			n5 = m.getDiagonalColor();
			n6 = m.getHighlightColor();
			n7 = m.getOutlineColor();
			n8 = m.getShadeColor();
		}
		String s6;
		if (elementBounds.index != 1 && elementBounds.index != 2) {
			s6 = new StringBuffer("b").append(javaColor).append(",")
					.append(textAt).append(",").append(n).append(",")
					.append(formatBitOne).append(",").append(formatBitTwo)
					.append(",").append(rgb).append(",").append(s)
					.append(",").append(s2).append(",").append(s3)
					.append(",").append(n5).append(",").append(n6)
					.append(",").append(n7).append(",").append(n8)
					.append(",").append(bounds.left).append(",")
					.append(bounds.top).append(",").append(bounds.right)
					.append(",").append(bounds.bottom).append(",")
					.append(s4).append(",").append(elementBounds.index)
					.append(",").append(bounds2.left).append(",")
					.append(bounds2.top).append(",").append(bounds2.right)
					.append(",").append(bounds2.bottom).append(",")
					.append(n9).append(",").append(rotation).toString();
		} else {
			s6 = new StringBuffer("a").append(javaColor).append(",")
					.append(textAt).append(",").append(n).append(",")
					.append(formatBitOne).append(",").append(formatBitTwo)
					.append(",").append(rgb).append(",").append(s)
					.append(",").append(s2).append(",").append(s3)
					.append(",").append(n5).append(",").append(n6)
					.append(",").append(n7).append(",").append(n8)
					.append(",").append(bounds.left).append(",")
					.append(bounds.top).append(",").append(bounds.right)
					.append(",").append(bounds.bottom).append(",")
					.append(s4).append(",").append(elementBounds.index)
					.append(",").append(elementBounds.x).append(",")
					.append(elementBounds.y).append(",").append(n9)
					.append(",").append(rotation).toString();
		}
		// A new key gets the class x followed by the session's retry counter, so cells that look
		// alike share one class.
		if (!styles.containsKey(s6)) {
			CellStyle value = new CellStyle(javaColor, textAt, n,
					formatBitOne, formatBitTwo, rgb, s, s2, s3, n5,
					n6, n7, n8, bounds, bounds2, s4, elementBounds.index,
					elementBounds.x, elementBounds.y, n9, rotation,
					styleIndex);

			value.className = String.format("x%d",
					Integer.valueOf(SessionState.current().retryCount++));

			styles.put(s6, value);
		}
		return s6;
	}

	String getBasePath() {
		return this.basePath;
	}

	/**
	 * True when the session is connected or the code is not running as the server API.
	 */
	private boolean isWebMode() {
		return SessionState.current().connected || !OZReportAPI.isServerAPI();
	}

	/**
	 * Escapes String.valueOf(value), so null becomes the text null.
	 */
	private static String attributeText(Object value) {
		return TextUtil.escapeXml(String.valueOf(value));
	}

	/**
	 * Writes the bytes to a virtual file at the session's image URL for basePath, with backslashes
	 * turned into slashes. It then adds that URL to outputFiles and maps imageRef to the session's
	 * buildUrl result.
	 */
	private void writeImageFile(String imageRef, byte[] imageBuffer,
			StringMap images) {
		VirtualFileOutputStream os = null;
		final String buildImageUrl = SessionState.current()
				.buildImageUrl(this.basePath + "\\", true, false)
				.replace("\\", "/");
		try {
			os = new VirtualFileOutputStream(buildImageUrl,
					this.context.getExportStreams());
			os.write(imageBuffer);
			this.outputFiles.add(buildImageUrl);
			images.put(imageRef, SessionState.current()
					.buildUrl(false, false));
		} catch (Throwable t) {
			// a failed image write leaves the image out of the export
		} finally {
			// The stream is closed even after a failed write, and errors while closing are
			// dropped.
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
