/*
 * Collects visible cell shapes from report pages into a list of positioned cells, lays them out as
 * a row and column grid, and writes one worksheet as Excel-flavoured HTML, with attribute equals
 * signs written in the quoted-printable form =3D. Each addCells call filters shapes through
 * isExportable and ValueFormats.isVisibleFor, can drop selected row bands with removeBandCells,
 * and then uses normalizeOffsets to stack the new cells below everything added before by moving
 * extent. Later, writeSheet runs computeBands to give each cell a row and a column, and then
 * writeWorkbook builds the markup. writeWorkbook registers CSS classes in the shared styles map
 * through registerStyle and stores the page text in fileMap. count is kept in step with cells on
 * every add and remove, and the loops rely on it.
 */
package oz.export.excel;

import java.util.Iterator;
import java.util.Set;

import app.core.DoubleArray;
import app.core.Disposable;
import app.core.IntHashMap;
import app.core.IntList;
import app.core.MutableBoolean;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import oz.util.PatternNumberFormat;
import oz.client.Dimensions;
import oz.client.FontSpec;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeTypes;
import app.client.shape.TextUtil;
import app.export.powerpoint.PptExporter;
import oz.export.hwpml.ShapeExporter2;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.ExcelSettings;
import oz.viewer.util.NumberUtil;

public class SheetExporter implements Disposable {
	/**
	 * Number of entries in cells; the loops bound themselves by this value, so each add or remove
	 * on cells also adjusts it.
	 */
	protected int count;
	/**
	 * Tolerance used when grouping tops into rows: a top no more than gap above a row's first top
	 * joins that row.
	 */
	protected int gap;
	/**
	 * Bottom edge, truncated to int, of the lowest cell placed so far; the second addCells
	 * overload and normalizeOffsets start new cells here.
	 */
	protected int extent;
	/**
	 * Value of extent when normalizeOffsets last ran, which is the top that the latest batch of
	 * cells was moved to.
	 */
	protected int baseline;
	/**
	 * Largest number of cells found in one row by computeBands; writeWorkbook uses it as the
	 * column count. It only ever grows.
	 */
	private int maxBandSize;
	/**
	 * Set true by the constructor; writeSheet writes nothing while it is false.
	 */
	protected boolean enabled;
	protected ObjectList cells;
	protected ExcelSettings sheet;
	protected ReportController view;
	/**
	 * Ascending, de-duplicated row tops built by computeBands; its size is the sheet's row count
	 * in writeWorkbook, and it is null before computeBands runs.
	 */
	protected DoubleArray bands;
	protected String pageName;
	/**
	 * Directory prefix of the key under which writeWorkbook stores the page in fileMap.
	 */
	String folder;

	/**
	 * path becomes the fileMap folder and name the page file name; gap is fixed at 5, and the
	 * position counters start at zero.
	 */
	public SheetExporter(ExcelSettings sheet, ReportController view, String path, String name) {
		this.sheet = sheet;
		this.view = view;
		this.enabled = true;
		this.count = 0;
		this.gap = 5;
		this.extent = 0;
		this.baseline = 0;
		this.maxBandSize = 0;
		this.folder = path;
		this.cells = new ObjectList(ShapeCell.class);
		this.pageName = name;
	}

	/**
	 * Releases the cell list and collaborators; bands is only cleared while enabled is true.
	 */
	@Override
	public void dispose() {
		this.cells = null;
		if (this.enabled) {
			this.bands = null;
		}

		this.sheet = null;
		this.view = null;
	}

	/**
	 * Adds the exportable shapes of one page with their own coordinates. left and top are only
	 * used to skip shapes whose right or bottom edge lies before them; they do not shift the kept
	 * cells.
	 */
	public void addCells(ReportPage page, double left, double top, boolean isFirstPage) {
		ObjectList shapes = page.getItems();
		int shapeCount = shapes.size();

		for (int i = 0; i < shapeCount; i++) {
			ShapeComponent shape = (ShapeComponent) shapes.get(i);
			// A shape is kept only if it is visible, has non-negative size, reaches past left and
			// top, and is visible for these sheet settings.
			if (shape.isVisible()
					&& (!(shape.getWidth() < 0.0D))
					&& (!(shape.getHeight() < 0.0D))
					&& (!(shape.getX() + shape.getWidth() - left < 0.0D))
					&& (!(shape.getY() + shape.getHeight() - top < 0.0D))
					&& (ValueFormats.isVisibleFor(shape, this.sheet))) {
				if (isExportable(shape)) {
					ShapeCell cell = new ShapeCell(shape, page, i);
					// Clips a cell that starts left of zero by shrinking it by the overshoot, e.g.
					// x -4 and width 20 become x 0 and width 16; the top is clipped the same way.
					if (cell.x < 0.0D) {
						cell.width += cell.x;
						cell.x = 0.0D;
					}

					if (cell.y < 0.0D) {
						cell.height += cell.y;
						cell.y = 0.0D;
					}

					this.cells.add(cell);
					this.count += 1;
				}
			}

		}

		// In compact mode, the page mode decides where bands are dropped: "firstpageexcept" drops
		// them on every page but the first, "firstpageonly" only on the first, and any other mode
		// on every page. This overload passes the whole list, index 0 through count.
		if (this.sheet.isCompacted()) {
			if (OZ.compareIgnoreCase(this.sheet.getPageMode(), "firstpageexcept") == 0) {
				if (!isFirstPage) {
					removeBandCells(0, this.count);
				}
			} else if (OZ.compareIgnoreCase(this.sheet.getPageMode(), "firstpageonly") == 0) {
				if (isFirstPage) {
					removeBandCells(0, this.count);
				}
			} else {
				removeBandCells(0, this.count);
			}
		}

		// Re-stacks the whole list, not just this page, so that its smallest top sits at the
		// current extent.
		normalizeOffsets(0);
	}

	/**
	 * Like the first overload, but places the new cells below the current extent as they are added
	 * and limits band removal and re-stacking to the cells this call appended.
	 */
	public void addCells(ReportPage page, double left, double top, int startRow, int startColumn, boolean isFirstPage) {
		ObjectList shapes = page.getItems();
		int shapeCount = shapes.size();
		int addedCount = 0;

		for (int i = 0; i < shapeCount; i++) {
			ShapeComponent shape = (ShapeComponent) shapes.get(i);
			if (shape.isVisible()
					&& (!(shape.getWidth() < 0.0D))
					&& (!(shape.getHeight() < 0.0D))
					&& (!(shape.getX() + shape.getWidth() - left < 0.0D))
					&& (!(shape.getY() + shape.getHeight() - top < 0.0D))
					&& (ValueFormats.isVisibleFor(shape, this.sheet))) {
				if (isExportable(shape)) {
					ShapeCell cell = new ShapeCell(shape, page, i);
					if (cell.x < 0.0D) {
						cell.width += cell.x;
						cell.x = 0.0D;
					}

					// A cell above the page top is shortened by its overshoot and pinned to
					// extent; any other cell is moved down by extent. With extent 300, y 20
					// becomes 320, and y -10 with height 30 becomes y 300 with height 20.
					if (cell.y < 0.0D) {
						cell.height += cell.y;
						cell.y = this.extent;
					} else {
						cell.y += this.extent;
					}

					this.cells.add(cell);
					this.count += 1;
					addedCount++;
				}
			}
		}

		// Index of the first cell appended by this call. It stays valid after removeBandCells,
		// because removal only touches entries from that index on.
		int startIndex = this.count - addedCount;

		if (this.sheet.isCompacted()) {
			if (OZ.compareIgnoreCase(this.sheet.getPageMode(), "firstpageexcept") == 0) {
				if (!isFirstPage) {
					removeBandCells(this.count - addedCount, addedCount);
				}
			} else if (OZ.compareIgnoreCase(this.sheet.getPageMode(), "firstpageonly") == 0) {
				if (isFirstPage) {
					removeBandCells(this.count - addedCount, addedCount);
				}
			} else {
				removeBandCells(this.count - addedCount, addedCount);
			}
		}

		normalizeOffsets(startIndex);
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void writeSheet(StringMap styles, StringMap fileMap, StringMap sharedStringMap, ReportPage page, PageManager op, ObjectList imageList, String title, String numberFmt, boolean first) {
		if (this.enabled) {
			computeBands();
			writeWorkbook(styles, fileMap, sharedStringMap, page, op, imageList, title, numberFmt, first);
		}
	}

	/**
	 * Counts the distinct integer top and bottom edges of the exportable shapes on a page, using
	 * the map as a set, and changes no state. Shapes at y 0 and y 20, each 20 high, give edges 0,
	 * 20 and 40, so the result is 3.
	 */
	public int measureExtent(ReportPage page, double left, double top) {
		ObjectList shapes = page.getItems();
		int shapeCount = shapes.size();
		IntHashMap rows = new IntHashMap();

		for (int i = 0; i < shapeCount; i++) {
			ShapeComponent shape = (ShapeComponent) shapes.get(i);
			if (shape.isVisible()
					&& (!(shape.getWidth() < 0.0D))
					&& (!(shape.getHeight() < 0.0D))
					&& (!(shape.getX() + shape.getWidth() - left < 0.0D))
					&& (!(shape.getY() + shape.getHeight() - top < 0.0D))
					&& (ValueFormats.isVisibleFor(shape, this.sheet))) {
				if (isExportable(shape)) {
					int rowStart = (int) shape.getY();
					int rowHeight = (int) shape.getHeight();
					rows.put(rowStart, rowStart);
					rows.put(rowStart + rowHeight, rowStart + rowHeight);
				}
			}
		}

		return rows.size();
	}

	/**
	 * Accepts only shapes whose primary class is 7 and whose kind is 1, 5 or 8. Shapes of type 80
	 * or 91 must first pass the band filter: a sheet filter of 4096 excludes them, and so does an
	 * owner default of 4096 unless the sheet filter is 4351.
	 */
	protected boolean isExportable(ShapeComponent shape) {
		int index = -1;
		int type = shape.getShapeType();
		if ((type == 80) || (type == 91)) {
			int rangeType = this.sheet.getBandFilter();
			if (rangeType == 4096) {
				return false;
			}

			if ((rangeType != 4351) && (this.sheet.getOwner().getOptions().getDefaultBandFilter() == 4096)) {
				return false;
			}
		}

		if ((ShapeTypes.classifyPrimary(type) == 7)
				&& (((((CellShape) shape).getKind() == 1) || (((CellShape) shape).getKind() == 5)) || (((CellShape) shape).getKind() == 8))) {
			return true;
		}

		return false;
	}

	// Drops the cells whose top lies in one of the row bands picked by the page selection.
	protected void removeBandCells(int startRow, int bandCount) {
		// Copies the tops of the cells from startRow on; the callers pass bandCount equal to count
		// minus startRow, so the copy fills the array exactly.
		DoubleArray bandValues = new DoubleArray(bandCount);
		for (int i = startRow; i < this.count; i++) {
			bandValues.set(i - startRow, ((ShapeCell) this.cells.get(i)).y);
		}

		OZ.sortDoubles(bandValues.getData(), 0, bandCount - 1);

		// Merges the sorted tops into band tops. A value starts a new band only when it lies more
		// than gap below the last band top, so with gap 5 the tops 0, 3, 5, 6 and 12 give bands 0,
		// 6 and 12.
		DoubleArray bandTops = new DoubleArray();
		for (int i = 0; i < bandCount; i++) {
			if (i == 0) {
				bandTops.push(bandValues.get(i));
			} else {
				if (bandValues.get(i) <= bandTops.get(bandTops.size() - 1) + this.gap)
					continue;
				bandTops.push(bandValues.get(i));
			}
		}

		DoubleArray selectedBandTops = new DoubleArray();

		int compareCount = bandTops.size();
		// With no cells in range there is nothing to select or remove.
		if (compareCount == 0) {
			return;
		}

		// Each selected page index picks one band top, and an index past the last band is clamped
		// to it; with 3 bands, the selection 0 and 7 picks bands 0 and 2.
		IntList pages = this.sheet.getPageSelection();
		for (int i = 0; i < pages.size(); i++) {
			int pageIndex = pages.get(i);
			if (compareCount <= pageIndex) {
				pageIndex = compareCount - 1;
			}
			selectedBandTops.push(bandTops.get(pageIndex));
		}

		int selectedCount = selectedBandTops.size();

		// Removes every cell whose top lies within gap below a selected band top. Stepping i back
		// re-checks the cell that slides into the freed slot, and count drops in step with the
		// list.
		for (int i = startRow; i < this.count; i++) {
			double cellTop = ((ShapeCell) this.cells.get(i)).y;

			for (int j = 0; j < selectedCount; j++) {
				if ((cellTop >= selectedBandTops.get(j))
						&& (cellTop <= selectedBandTops.get(j) + this.gap)) {
					this.cells.remove(i, 1);
					this.count -= 1;
					i--;
					break;
				}
			}
		}
	}

	// Moves the cells from startLayer on so that they begin at the current extent, then grows the extent.
	protected void normalizeOffsets(int startLayer) {
		double minTop = 0.0D;
		// Records the start top before extent moves, so the shift below is measured from the old
		// bottom.
		this.baseline = this.extent;

		// When no cell exists from startLayer on, minTop stays 0 and the loops below do nothing.
		if (startLayer < this.count) {
			minTop = ((ShapeCell) this.cells.get(startLayer)).y;
		}

		for (int i = startLayer; i < this.count; i++) {
			if (minTop > ((ShapeCell) this.cells.get(i)).y) {
				minTop = ((ShapeCell) this.cells.get(i)).y;
			}
		}

		// Equivalent to y = y - minTop + baseline. With baseline 300 and minTop 20, tops 20 and 50
		// become 300 and 330, which keeps their spacing.
		for (int i = startLayer; i < this.count; i++) {
			((ShapeCell) this.cells.get(i)).y -= minTop - this.baseline;
		}

		// extent only grows, to the deepest bottom edge of the moved cells, truncated to int.
		for (int i = startLayer; i < this.count; i++) {
			if (this.extent < ((ShapeCell) this.cells.get(i)).y + ((ShapeCell) this.cells.get(i)).height)
				this.extent = (int) (((ShapeCell) this.cells.get(i)).y + ((ShapeCell) this.cells.get(i)).height);
		}
	}

	// Groups the cells into rows by their top and numbers the columns of each row by x.
	protected void computeBands() {
		// Derives the row tops from all cells, using the same sort and gap merge as
		// removeBandCells.
		DoubleArray bandValues = new DoubleArray(this.count);
		for (int i = 0; i < this.count; i++) {
			bandValues.set(i, ((ShapeCell) this.cells.get(i)).y);
		}

		OZ.sortDoubles(bandValues.getData(), 0, this.count - 1);

		this.bands = new DoubleArray();
		for (int i = 0; i < this.count; i++) {
			if (i == 0) {
				this.bands.push(bandValues.get(i));
			} else {
				if (bandValues.get(i) <= this.bands.get(this.bands.size() - 1) + this.gap)
					continue;
				this.bands.push(bandValues.get(i));
			}
		}

		int bandCount = this.bands.size();

		IntList bandSizes = new IntList(bandCount);

		// Each cell gets exactly one row. Band tops are more than gap apart, and every merged top
		// lies within gap of the band it was folded into, so the ranges tested here cover every
		// top without overlap.
		for (int i = 0; i < bandCount; i++) {
			int n = 0;
			for (int j = 0; j < this.count; j++) {
				if ((((ShapeCell) this.cells.get(j)).y >= this.bands.get(i))
						&& (((ShapeCell) this.cells.get(j)).y <= this.bands.get(i) + this.gap)) {
					((ShapeCell) this.cells.get(j)).row = i;
					n++;
				}
			}
			bandSizes.set(i, n);

			if (this.maxBandSize < n) {
				this.maxBandSize = n;
			}

		}

		// Within each row, a cell's column is its rank by x among that row's cells only, so equal
		// column numbers in different rows need not share an x. When cells in one row share an x,
		// all of them end at the highest rank of that x: x values 10, 10 and 40 give columns 1, 1
		// and 2.
		for (int i = 0; i < bandCount; i++) {
			DoubleArray arrangedCells = new DoubleArray(bandSizes.get(i));
			IntList indexArray = new IntList(bandSizes.get(i));

			int n = 0;
			for (int j = 0; j < this.count; j++) {
				if (((ShapeCell) this.cells.get(j)).row == i) {
					arrangedCells.set(n, ((ShapeCell) this.cells.get(j)).x);
					indexArray.set(n, j);
					n++;
				}
			}

			OZ.sortDoubles(arrangedCells.getData(), 0, bandSizes.get(i) - 1);

			for (int j = 0; j < bandSizes.get(i); j++) {
				for (int k = 0; k < bandSizes.get(i); k++) {
					if (((ShapeCell) this.cells.get(indexArray.get(k))).x == arrangedCells.get(j)) {
						((ShapeCell) this.cells.get(indexArray.get(k))).column = j;
					}
				}
			}

			arrangedCells = null;
			indexArray = null;
		}

		bandValues = null;
	}

	protected void writeWorkbook(StringMap styles, StringMap fileMap, StringMap sharedStringMap, ReportPage page, PageManager op, ObjectList imageList, String title, String numberFmt, boolean first) {
		// Creates the canvas from the page document's settings; shape texts are evaluated against
		// it, and it is reconfigured for kind 8 cells.
		PageRenderer canvas = new PageRenderer(null, page.document.settings.properties, false, page.document.settings.getLayoutMode(), page.document.settings.styleMask, page.document.settings.getRowHeight());
		int columnCount = getMaxBandSize();
		int rowCount = this.bands.size();
		IntList columnWidths = new IntList(columnCount, 0);
		IntList rowHeights = new IntList(rowCount, 0);
		ObjectList zCells = null;
		ShapeCell cell = null;

		StringBuffer sheet = new StringBuffer();
		StringBuffer body = new StringBuffer();

		int totalWidth = 0;

		// Sizes each column and row to the largest cell in it and skips columns above 255.
		// totalWidth adds the new width on every increase of a column maximum, so widths 50 and
		// then 80 in one column add 130.
		for (int i = 0; i < this.count; i++) {
			cell = (ShapeCell) this.cells.get(i);
			if (cell.column <= 255) {
				if (columnWidths.get(cell.column) < cell.width) {
					columnWidths.set(cell.column, (int) cell.width);
					totalWidth = (int) (totalWidth + cell.width);
				}

				if (rowHeights.get(cell.row) < cell.height)
					rowHeights.set(cell.row, (int) cell.height);
			}
		}

		// Column-major grid holding null where no cell sits; a cell goes to column*rowCount+row,
		// e.g. row 2 and column 3 with 4 rows give index 14. A later cell in the same slot
		// replaces an earlier one.
		zCells = new ObjectList(ShapeCell.class, rowCount * columnCount, null);

		for (int i = 0; i < this.cells.size(); i++) {
			cell = (ShapeCell) this.cells.get(i);
			zCells.set(cell.column * rowCount + cell.row, cell);
		}

		cell = null;
		String labelStyle = null;
		// Column widths are scaled by 1.27 and rounded, so 100 becomes 127.
		for (int i = 0; i < columnCount; i++) {
			int width = columnWidths.get(i);
			body.append("<col class=3Dxl24 width=3D" + (int) OZ.roundToLong(width * 1.27D) + " style=3D'mso-width-source:userset'>\n");
		}

		for (int j = 0; j < rowCount; j++) {
			int height = rowHeights.get(j);
			// Row heights are scaled by 4/3 and rounded, so 30 becomes 40.
			body.append("<tr height=3D" + (int) OZ.roundToLong(height * 1.3333333333333333D) + " style=3D'mso-height-source:userset'>\n");

			for (int i = 0; i < columnCount; i++) {
				cell = (ShapeCell) zCells.get(i * rowCount + j);
				// An empty slot absorbs the empty slots that follow it in the row into one colspan
				// cell and moves i past them. With 5 columns and columns 1 to 3 empty, i=1 gives
				// colspan 3 and the next pass continues at column 4. Only a run starting in column
				// 0 carries the unscaled row height.
				if (cell == null) {
					int colspan = 0;
					for (int w = i + 1; (w < columnCount) && (((ShapeCell) zCells.get(w * rowCount + j)) == null); w++) {
						colspan++;
					}
					String out;

					if (i == 0) {
						i += colspan;
						colspan++;

						if (colspan > 1) {
							out = "<td height=3D" + height + " colspan=3D" + colspan + " class=3Dxl24> </td>\n";
						} else {
							out = "<td height=3D" + height + " class=3Dxl24> </td>\n";
						}
					} else {
						i += colspan;
						colspan++;

						if (colspan > 1) {
							out = "<td colspan=3D" + colspan + " class=3Dxl24> </td>\n";
						} else {
							out = "<td class=3Dxl24> </td>\n";
						}

					}

					body.append(out);
				} else {
					// registerStyle returns the style key and not the class name, so the class is
					// looked up again in styles.
					ShapeComponent shape = cell.resolveShape(op);
					cell.label = registerStyle(canvas, styles, shape);
					CellShape clone = (CellShape) shape;
					CssClass band = (CssClass) styles.get(cell.label);
					// labelStyle is not reset for each cell: when no class is found, the previous
					// cell's class is reused, and "x124" is used only when none has been set yet
					// or it is empty.
					if (band != null) {
						labelStyle = band.className;
					}
					if ((labelStyle == null) || (labelStyle.equals(""))) {
						labelStyle = "x124";
					}
					StringRef exportValue = new StringRef("");
					if (ShapeTypes.classifyPrimary(clone.getShapeType()) != 7) {
						body.append("<td class=3D" + labelStyle + " width=3D" + (int) OZ.roundToLong(clone.getWidth() * 1.27D) + ">");
						body.append("</td>");
					} else {
						String out;
						// For kind 8, the text comes from the canvas with the shape document's own
						// settings. Line breaks are removed when horizontal alignment is 4; the
						// remaining breaks become <br> and spaces become &nbsp;.
						if (clone.getKind() == 8) {
							body.append("<td class=3D" + labelStyle + " width=3D" + (int) OZ.roundToLong(clone.getWidth() * 1.27D) + ">");
							canvas.configure(clone.document.settings.properties, clone.document.settings.getLayoutMode(), clone.document.settings.styleMask, clone.document.settings.getRowHeight());
							String rawText = clone.getText(canvas);

							if (clone.getHorizontalAlignment() == 4) {
								rawText = OZ.replaceText(rawText, "\n", "");
							}
							rawText = ValueFormats.escapeEquals(rawText);

							rawText = TextUtil.replacePattern(rawText, "\n", "<br>");
							rawText = OZ.replaceText(rawText, " ", "&nbsp;");
							out = rawText;
							out = out + "</td>";
						} else {
							// isNum starts false and is only handed to formatCell. A cell carries
							// an x:num value only when it has no prefix text and formatCell or
							// formatValue succeeds.
							StringRef isNum = new StringRef(false);
							String prefixValue = clone.getPrefix(canvas);

							if ((OZ.isNullOrEmptyText(prefixValue)) && ((HtmlSheetExporter.formatCell(this.sheet, clone, exportValue, isNum)) || (HtmlSheetExporter.formatValue(this.sheet, clone, exportValue)))) {
								out = "<td class=3D" + labelStyle + " width=3D" + (int) OZ.roundToLong(clone.getWidth() * 1.27D) + " x:num=3D\"" + exportValue + "\">";

								// For text direction 1 or 3, the closing '>' of the tag is
								// replaced so that dir=RTL can be added.
								if ((band != null) && ((band.textDirection == 1) || (band.textDirection == 3))) {
									String tmp = out.substring(0, out.length() - 1);
									out = tmp + " dir=3DRTL>";
								}

							} else {
								out = "<td class=3D" + labelStyle + " width=3D" + (int) OZ.roundToLong(clone.getWidth() * 1.27D) + ">";

								if ((band != null) && ((band.textDirection == 1) || (band.textDirection == 3))) {
									String tmp = out.substring(0, out.length() - 1);
									out = tmp + " dir=3DRTL>";
								}

							}

							body.append(out);

							String escapedText = "";

							// A numeric cell shows the formatted value as it is; other cells show
							// the escaped prefix text, or the shape text when the prefix is empty,
							// with spaces as &nbsp;.
							if (((Boolean) isNum.value).booleanValue()) {
								escapedText = (String) exportValue.value;
							} else {
								if (OZ.isNullOrEmptyText(prefixValue)) {
									escapedText = ValueFormats.escapeEquals(ShapeExporter2.getShapeText(clone));
								} else {
									escapedText = ValueFormats.escapeEquals(prefixValue);
								}
								escapedText = OZ.replaceText(escapedText, " ", "&nbsp;");
							}

							// Layout mode and the underline and strikeout flags decide which of
							// the two line reorderings are applied: mode 5, modes 2 and 6, and all
							// other modes each use a different combination.
							if (clone.getLayoutMode() == 5) {
								if (clone.isUnderline()) {
									escapedText = OZ.reverseSurrogateAware(PptExporter.reorderAtDelimiter(escapedText, "\n"));
								}

								if (!clone.isStrikeout()) {
									escapedText = PptExporter.reorderAtDelimiter(escapedText, "\n");
								}

							} else if ((clone.getLayoutMode() == 2) || (clone.getLayoutMode() == 6)) {
								if (!clone.isStrikeout()) {
									escapedText = OZ.reverseSurrogateAware(PptExporter.reorderAtDelimiter(escapedText, "\n"));
								}

								if (!clone.isUnderline()) {
									escapedText = PptExporter.reorderAtDelimiter(escapedText, "\n");
								}
							} else {
								if (!clone.isUnderline()) {
									escapedText = OZ.reverseSurrogateAware(PptExporter.reorderAtDelimiter(escapedText, "\n"));
								}

								if (clone.isStrikeout()) {
									escapedText = PptExporter.reorderAtDelimiter(escapedText, "\n");
								}
							}

							// Caps the text at 32767 characters, the Excel limit for cell text;
							// the later change from newline to <br> can still lengthen it.
							if (escapedText.length() > 32767) {
								escapedText = escapedText.substring(0, 32767);
							}

							String value = OZ.replaceText(escapedText, "\n", "<br>");
							out = String.format("%s</td>", new Object[] { value });
						}

						body.append(out);
					}

					body.append("\n");
				}
			}
			body.append("</tr>\n");
		}

		// The head declares the Office and Excel namespaces and links to a main file one directory
		// up, named by the sheet's page name, with filelist.xml beside it.
		sheet.append("<html xmlns:o=3D\"urn:schemas-microsoft-com:office:office\"\n");
		sheet.append("xmlns:x=3D\"urn:schemas-microsoft-com:office:excel\"\n");
		sheet.append("xmlns=3D\"http://www.w3.org/TR/REC-html40\">\n\n");

		sheet.append("<head>\n");

		sheet.append("<meta http-equiv=Content-Type content=3D\"text/html; charset=3Dutf-8\">\n");
		sheet.append("<meta name=3DProgId content=3DExcel.Sheet>\n");
		sheet.append("<meta name=3DGenerator content=3D\"Microsoft Excel 11\">\n");
		sheet.append("<link id=3DMain-File rel=3DMain-File href=3D\"../" + this.sheet.getPageName() + "\">\n");
		sheet.append("<link rel=3DFile-List href=3Dfilelist.xml>\n");
		sheet.append("<link rel=3DEdit-Time-Data href=3Deditdata.mso>\n");

		sheet.append("<style>\n");
		sheet.append("<!--table\n");
		sheet.append("{mso-displayed-decimal-separator:\"\\.\";\n");
		sheet.append("mso-displayed-thousand-separator:\"\\,\";}\n");
		sheet.append("@page\n");
		sheet.append("{margin:0in 0in 0in 0in;\n");
		sheet.append("mso-header-margin:0in;\n");
		sheet.append("mso-footer-margin:0in;");
		// Page margins are zero, and orientation is set to landscape whenever the page layout is
		// not portrait.
		if (!page.getLayout().isPortrait())
			sheet.append("mso-page-orientation:landscape;");
		sheet.append("}\n");
		sheet.append("tr\n");
		sheet.append("	{mso-height-source:auto;\n");
		sheet.append("	mso-ruby-visibility:none;}\n");
		sheet.append("col\n");
		sheet.append("	{mso-width-source:auto;\n");
		sheet.append("	mso-ruby-visibility:none;}\n");
		sheet.append("br\n");
		sheet.append("	{mso-data-placement:same-cell;}\n");
		sheet.append("ruby\n");
		sheet.append("	{ruby-align:left;}\n");
		sheet.append(".style0\n");
		sheet.append("	{mso-number-format:General;\n");
		sheet.append("	text-align:general;\n");
		sheet.append("	vertical-align:bottom;\n");
		sheet.append("	white-space:nowrap;\n");
		sheet.append("	mso-rotate:0;\n");
		sheet.append("	mso-background-source:auto;\n");
		sheet.append("	mso-pattern:auto;\n");
		sheet.append("	color:black;\n");
		sheet.append("	font-size:10.0pt;\n");
		sheet.append("	font-weight:400;\n");
		sheet.append("	font-style:normal;\n");
		sheet.append("	text-decoration:none;\n");
		sheet.append("	font-family:Arial, sans-serif;\n");
		sheet.append("	mso-font-charset:0;\n");
		sheet.append("	border:none;\n");
		sheet.append("	mso-protection:locked visible;\n");
		sheet.append("	mso-style-name:Normal;\n");
		sheet.append("	mso-style-id:0;}\n");
		sheet.append("td\n");
		sheet.append("	{mso-style-parent:style0;\n");
		sheet.append("	padding-top:1px;\n");
		sheet.append("	padding-right:1px;\n");
		sheet.append("	padding-left:1px;\n");
		sheet.append("	mso-ignore:padding;\n");
		sheet.append("	color:black;\n");
		sheet.append("	font-size:10.0pt;\n");
		sheet.append("	font-weight:400;\n");
		sheet.append("	font-style:normal;\n");
		sheet.append("	text-decoration:none;\n");
		sheet.append("	font-family:Arial, sans-serif;\n");
		sheet.append("	mso-font-charset:0;\n");
		sheet.append("	mso-number-format:General;\n");
		sheet.append("	text-align:general;\n");
		sheet.append("	vertical-align:bottom;\n");
		sheet.append("	border:none;\n");
		sheet.append("	mso-background-source:auto;\n");
		sheet.append("	mso-pattern:auto;\n");
		sheet.append("	mso-protection:locked visible;\n");
		sheet.append("	white-space:nowrap;\n");
		sheet.append("	mso-rotate:0;}\n");

		sheet.append(".xl24\n");
		sheet.append("	{mso-style-parent:style0;\n");
		sheet.append("	border:none;}\n");
		sheet.append("\n");
		sheet.append("ruby\n");
		sheet.append("{ruby-align:left;}\n");
		sheet.append("rt\n");
		sheet.append("{color:windowtext;\n");
		sheet.append("font-size:8.0pt;\n");
		sheet.append("font-weight:400;\n");
		sheet.append("font-style:normal;\n");
		sheet.append("text-decoration:none;\n");
		sheet.append("font-family:Dotum, monospace;\n");
		sheet.append("mso-font-charset:129;\n");
		sheet.append("mso-char-type:none;\n");
		sheet.append("display:none;}\n");

		sheet.append("-->\n");

		// Writes one class for every entry in the styles map passed in, including entries not used
		// on this sheet.
		Set styleSet = styles.keySet();
		Iterator styleIterator = styleSet.iterator();

		String key = null;
		while (styleIterator.hasNext()) {
			key = (String) styleIterator.next();

			CssClass band = (CssClass) styles.get(key);
			sheet.append("." + band.className + "\n");

			sheet.append("	{mso-style-parent:style0;\n	");

			// Converts the stored color string to an RGB value and writes it as a #rrggbb hex
			// color.
			int tmpColor = BaseCanvas.parseColorString(band.fontColor);
			sheet.append("color:" + "#" + OZ.toHexByte(OZ.red(tmpColor)) + OZ.toHexByte(OZ.green(tmpColor)) + OZ.toHexByte(OZ.blue(tmpColor)) + ";\n	");

			if (band.bold) {
				sheet.append("font-weight:700;\n	");
			}

			if (band.italic) {
				sheet.append("font-style:italic;\n	");
			}

			if (band.strikeout) {
				sheet.append("text-decoration:line-through;\n	");
			}

			// When both strikeout and underline are set, two text-decoration lines are written,
			// and CSS keeps the later one, underline.
			if (band.underline) {
				sheet.append("text-decoration:underline;\n	");
			}

			sheet.append("font-size:" + band.fontSize + ".0pt;\n	");

			String out = "font-family:" + band.fontName + ", monospace;\n	";
			sheet.append(out);

			sheet.append("mso-font-charset:129;\n	");
			// An empty number format falls back to \@, Excel's text format.
			if ((band.numberFormat != null) && (!"".equals(band.numberFormat))) {
				out = "mso-number-format:\"" + band.numberFormat + "\";\n	";
				sheet.append(out);
			} else {
				sheet.append("mso-number-format:\"\\@\";\n	");
			}

			// Matches the strings that registerStyle produces. If none matches, out still holds
			// the font-family line, and that line is appended again.
			if (-1 != band.horizontalAlign.indexOf("Left")) {
				out = "text-align:left;\n	";
			} else if (-1 != band.horizontalAlign.indexOf("Center")) {
				out = "text-align:center;\n	";
			} else if (-1 != band.horizontalAlign.indexOf("Right")) {
				out = "text-align:right;\n	";
			} else if (-1 != band.horizontalAlign.indexOf("121")) {
				out = "text-align:121;\n	";
			} else if (-1 != band.horizontalAlign.indexOf("justify")) {
				out = "text-align:justify;\n	";
			}
			sheet.append(out);

			if (-1 != band.verticalAlign.indexOf("Top")) {
				out = "vertical-align:top;\n	";
			} else if (-1 != band.verticalAlign.indexOf("Middle")) {
				out = "vertical-align:middle;\n	";
			} else if (-1 != band.verticalAlign.indexOf("Bottom")) {
				out = "vertical-align:bottom;\n	";
			} else if (-1 != band.verticalAlign.indexOf("121")) {
				out = "vertical-align:121;\n	";
			} else if (-1 != band.verticalAlign.indexOf("justify")) {
				out = "vertical-align:justify;\n	";
			}
			sheet.append(out);

			int tmpR = OZ.red(band.topBorderColor);
			int tmpG = OZ.green(band.topBorderColor);
			int tmpB = OZ.blue(band.topBorderColor);
			// Border width is half the thickness, truncated to one decimal: thickness 3 gives
			// 1.5pt and thickness 1 gives 0.5pt.
			sheet.append("border-top:" + (int) (band.borderWidths.top * 0.5D * 10.0D) / 10.0D + "pt " + band.topBorderStyle + " " + "#" + OZ.toHexByte(tmpR) + OZ.toHexByte(tmpG) + OZ.toHexByte(tmpB) + ";\n	");

			tmpR = OZ.red(band.rightBorderColor);
			tmpG = OZ.green(band.rightBorderColor);
			tmpB = OZ.blue(band.rightBorderColor);
			sheet.append("border-right:" + (int) (band.borderWidths.right * 0.5D * 10.0D) / 10.0D + "pt " + band.rightBorderStyle + " " + "#" + OZ.toHexByte(tmpR) + OZ.toHexByte(tmpG) + OZ.toHexByte(tmpB) + ";\n	");

			tmpR = OZ.red(band.bottomBorderColor);
			tmpG = OZ.green(band.bottomBorderColor);
			tmpB = OZ.blue(band.bottomBorderColor);
			sheet.append("border-bottom:" + (int) (band.borderWidths.bottom * 0.5D * 10.0D) / 10.0D + "pt " + band.bottomBorderStyle + " " + "#" + OZ.toHexByte(tmpR) + OZ.toHexByte(tmpG) + OZ.toHexByte(tmpB) + ";\n	");

			tmpR = OZ.red(band.leftBorderColor);
			tmpG = OZ.green(band.leftBorderColor);
			tmpB = OZ.blue(band.leftBorderColor);
			sheet.append("border-left:" + (int) (band.borderWidths.left * 0.5D * 10.0D) / 10.0D + "pt " + band.leftBorderStyle + " " + "#" + OZ.toHexByte(tmpR) + OZ.toHexByte(tmpG) + OZ.toHexByte(tmpB) + ";\n	");

			int bgColor = BaseCanvas.parseColorString(band.backgroundColor);

			sheet.append("background:" + "#" + OZ.toHexByte(OZ.red(bgColor)) + OZ.toHexByte(OZ.green(bgColor)) + OZ.toHexByte(OZ.blue(bgColor)) + ";\n	");

			// The brace is closed by the direction switch below.
			if (OZ.compareIgnoreCase(band.wrapText, "true") == 0) {
				sheet.append("white-space:normal;");
			} else {
				sheet.append("white-space:nowrap;");
			}

			if (band.shrinkToFit) {
				sheet.append("\n	mso-text-control:shrinktofit;");
			}

			// Text directions 1 and 3 become vertical flow, 6 horizontal ideographic flow, and 4
			// and 5 rotations of -90 and 90 degrees; each case also closes the class body.
			switch (band.textDirection) {
			case 1:
			case 3:
				sheet.append("\n	layout-flow:vertical-ideographic;}");
				break;
			case 6:
				sheet.append("\n	layout-flow:horizontal-ideographic;}");
				break;
			case 4:
				sheet.append("\n	mso-rotate:-90;}");
				break;
			case 5:
				sheet.append("\n	mso-rotate:90;}");
				break;
			default:
				sheet.append("}");
			}

			sheet.append("\n");
		}
		sheet.append("</style>\n");

		sheet.append("<![if !supportTabStrip]>\n");

		sheet.append("<![endif]><!--[if gte mso 9]><xml>\n");
		sheet.append("<x:WorksheetOptions>\n");

		sheet.append("<x:NoSummaryColumnsRightDetail/>\n");

		sheet.append("<x:NoSummaryColumnsRightDetail/>\n");
		// Gridlines are hidden unless print headings is on.
		if (!this.sheet.isPrintHeadings()) {
			sheet.append("<x:DoNotDisplayGridlines/>\n");
		}

		Dimensions dimension = page.getLayout().getSize();
		boolean orientation = !page.getLayout().isPortrait();
		// The paper code is chosen from the paper type, the size and the orientation, where true
		// means landscape.
		String paperSize = String.valueOf(PaperSizes.findPaperCode(page.getLayout().getPaperType(), orientation, dimension.width, dimension.height));
		// A selected range switches printing to fit-to-page, with the range start and end used as
		// the fit width and height.
		if (this.sheet.isRangeSelected()) {
			sheet.append("<x:FitToPage/>\n");
			sheet.append("<x:Print>\n");
			sheet.append("<x:FitWidth>" + this.sheet.getPageRangeStart() + "</x:FitWidth>\n");
			sheet.append("<x:FitHeight>" + this.sheet.getPageRangeEnd() + "</x:FitHeight>\n");
			sheet.append("<x:ValidPrinterInfo/>\n");

			sheet.append("<x:PaperSizeIndex>");
			sheet.append(paperSize);
			sheet.append("</x:PaperSizeIndex>\n");

			sheet.append("<x:HorizontalResolution>600</x:HorizontalResolution>\n");
			sheet.append("<x:VerticalResolution>600</x:VerticalResolution>\n");
			sheet.append("</x:Print>\n");
		} else {
			sheet.append("<x:Print>\n");
			sheet.append("<x:ValidPrinterInfo/>\n");

			sheet.append("<x:PaperSizeIndex>");
			sheet.append(paperSize);
			sheet.append("</x:PaperSizeIndex>\n");

			sheet.append("<x:HorizontalResolution>600</x:HorizontalResolution>\n");
			sheet.append("<x:VerticalResolution>600</x:VerticalResolution>\n");
			sheet.append("</x:Print>\n");
		}

		int scalePercentage = this.sheet.getScalePercentage();
		if (scalePercentage != 100) {
			sheet.append(String.format("<x:Zoom>%d</x:Zoom>\n", new Object[] { Integer.valueOf(scalePercentage) }));
		}

		// The frozen row count and the frozen column taken from a column letter fall back to 0
		// outside 0..65535 and 0..255.
		int freezeRow = this.sheet.getMaxRows();
		if ((freezeRow < 0) || (freezeRow >= 65536)) {
			freezeRow = 0;
		}

		int freezeColumn = ValueFormats.columnLetterToIndex(this.sheet.getEncoding());
		if ((freezeColumn < 0) || (freezeColumn >= 256)) {
			freezeColumn = 0;
		}

		if ((freezeRow > 0) || (freezeColumn > 0)) {
			String freezeAreaOption = "";

			String freezeSubOption = "";

			sheet.append("<x:FreezePanes/>\n<x:FrozenNoSplit/>\n");

			if (freezeRow > 0) {
				freezeAreaOption = freezeAreaOption + "<x:SplitHorizontal>";
				freezeAreaOption = freezeAreaOption + NumberUtil.intToString(freezeRow);
				freezeAreaOption = freezeAreaOption + "</x:SplitHorizontal>\n<x:TopRowBottomPane>";
				freezeAreaOption = freezeAreaOption + NumberUtil.intToString(freezeRow);
				freezeAreaOption = freezeAreaOption + "</x:TopRowBottomPane>\n";
			}

			if (freezeColumn > 0) {
				freezeAreaOption = freezeAreaOption + "<x:SplitVertical>";
				freezeAreaOption = freezeAreaOption + NumberUtil.intToString(freezeColumn);
				freezeAreaOption = freezeAreaOption + "</x:SplitVertical>\n<x:LeftColumnRightPane>";
				freezeAreaOption = freezeAreaOption + NumberUtil.intToString(freezeColumn);
				freezeAreaOption = freezeAreaOption + "</x:LeftColumnRightPane>\n";
			}

			freezeAreaOption = freezeAreaOption + "<x:Panes>\n<x:Pane>\n<x:Number>3</x:Number>\n</x:Pane>\n";

			// The active pane is the last one assigned: 0 when both rows and columns are frozen, 2
			// for rows only, and 1 for columns only.
			if (freezeColumn > 0) {
				freezeAreaOption = freezeAreaOption + "<x:Pane>\n<x:Number>1</x:Number>\n</x:Pane>\n";
				freezeSubOption = "<x:ActivePane>1</x:ActivePane>\n";
			}

			if (freezeRow > 0) {
				freezeAreaOption = freezeAreaOption + "<x:Pane>\n<x:Number>2</x:Number>\n</x:Pane>\n";
				freezeSubOption = "<x:ActivePane>2</x:ActivePane>\n";
			}

			if ((freezeRow > 0) && (freezeColumn > 0)) {
				freezeAreaOption = freezeAreaOption + "<x:Pane>\n<x:Number>0</x:Number>\n</x:Pane>\n";
				freezeSubOption = "<x:ActivePane>0</x:ActivePane>\n";
			}

			freezeAreaOption = freezeAreaOption + "</x:Panes>\n";
			sheet.append(freezeSubOption + freezeAreaOption);
		}

		sheet.append("<x:PageBreakZoom>100</x:PageBreakZoom>\n");

		sheet.append("<x:ProtectContents>False</x:ProtectContents>\n");
		sheet.append("<x:ProtectObjects>False</x:ProtectObjects>\n");
		sheet.append("<x:ProtectScenarios>False</x:ProtectScenarios>\n");

		sheet.append("</x:WorksheetOptions>\n");
		sheet.append("</xml><![endif]-->\n");
		sheet.append("</head>\n");
		sheet.append("\n");

		sheet.append("<body link=blue vlink=purple>\n");
		sheet.append("\n");
		// The table width is the accumulated totalWidth scaled by 1.27.
		sheet.append("<table x:str border=3D0 cellpadding=3D0 cellspacing=3D0 width=3D" + (int) OZ.roundToLong(totalWidth * 1.27D) + " style=3D'border-collapse: collapse;table-layout:fixed'>\n");

		sheet.append(body.toString());
		sheet.append("\n");
		sheet.append("</table>\n\n");

		sheet.append("</body>\n\n");
		sheet.append("</html>\n\n");

		// The key joins folder and page name with a backslash, and .htm is added.
		fileMap.put(this.folder + "\\" + this.pageName + ".htm", sheet.toString());

		HtmlSheetExporter.saveWorkbook(imageList, title, numberFmt, fileMap.size());

		sheet = null;
		body = null;
		canvas = null;
	}

	/**
	 * Builds a key from every formatting attribute of a cell, so equal keys always describe equal
	 * classes. Each new key gets one CssClass, named "x" plus the settings object's pageScale
	 * counter, which is then incremented. With pageScale at 7, the name is x7 and the next new key
	 * gets x8. The key is returned, and writeWorkbook resolves it to the class.
	 */
	protected String registerStyle(BaseCanvas canvas, StringMap styles, ShapeComponent shape) {
		CellShape clone = (CellShape) shape;
		// Background, the empty rect and the four "solid" border styles never vary, so these parts
		// of the key are constant.
		String backgroundColor = "255,255,255";
		String fontName = "\uad74\ub9bc";
		boolean fontBold = false;
		boolean fontItalic = false;
		boolean fontUL = false;
		boolean fontSO = false;
		String fontColor = "255,255,255";
		String valignStr = "Middle";
		String halignStr = "Center";
		String wrapStr = "False";
		Rect rect = new Rect();
		// A caption override replaces the font name. Otherwise the family is translated through
		// the document properties when there are any, and then resolved.
		if (this.sheet.isCaptionOverride()) {
			fontName = this.sheet.getCaption();
		} else {
			FontSpec font = ((CellShape) shape).getFont();
			String name = font.getFamily();
			if (((CellShape) shape).document.settings.properties != null) {
				name = ((CellShape) shape).document.settings.properties.translate(font.getFamily(), true);
			}
			fontName = FontSpec.resolveFontName(name, font.isAntialiased());
		}
		// Layout mode 3 removes every "@" from the font name.
		if (clone.getLayoutMode() == 3) {
			fontName = fontName.replace("@", "");
		}
		int fontSize = 0;
		// A positive max-lines setting replaces the shape's font size.
		if (this.sheet.getMaxLines() > 0)
			fontSize = this.sheet.getMaxLines();
		else {
			fontSize = clone.getFontSize();
		}
		if (clone.getFont().isBold()) {
			fontBold = true;
		}
		if (clone.getFont().isItalic()) {
			fontItalic = true;
		}
		if (clone.isSuperscript()) {
			fontSO = true;
		}
		if (clone.isEmphasis()) {
			fontUL = true;
		}
		int fgColor = clone.getForegroundColor();
		// With non-empty prefix text, that text is used in place of the shape text, and
		// getSpanLength(true) replaces the foreground color.
		String alternateText = clone.getPrefix(canvas);
		String text;
		if (OZ.isNullOrEmptyText(alternateText))
			text = ShapeExporter2.getShapeText(clone);
		else {
			text = alternateText;
		}

		if (!OZ.isNullOrEmptyText(alternateText)) {
			fgColor = clone.getSpanLength(true);
		}
		fontColor = BaseCanvas.formatRgb(fgColor);

		// Alignment codes map to the strings that writeWorkbook matches by substring; codes
		// outside 0..4 keep the defaults Middle and Center.
		if (clone.getVerticalAlignment() == 0)
			valignStr = "Middle";
		else if (clone.getVerticalAlignment() == 1)
			valignStr = "Top";
		else if (clone.getVerticalAlignment() == 2)
			valignStr = "Bottom";
		else if (clone.getVerticalAlignment() == 3)
			valignStr = "121";
		else if (clone.getVerticalAlignment() == 4) {
			valignStr = "justify";
		}

		if (clone.getHorizontalAlignment() == 0)
			halignStr = "Center";
		else if (clone.getHorizontalAlignment() == 1)
			halignStr = "Left";
		else if (clone.getHorizontalAlignment() == 2)
			halignStr = "Right";
		else if (clone.getHorizontalAlignment() == 3)
			halignStr = "121";
		else if (clone.getHorizontalAlignment() == 4) {
			halignStr = "justify";
		}

		// writeWorkbook compares wrapText with "true" ignoring case, so "True" here turns on
		// normal white-space.
		if ((clone.isSingleLine()) || (text.indexOf("\n") != -1)) {
			wrapStr = "True";
		}
		StringRef value = new StringRef("");
		StringRef decimalSeperator = new StringRef("");
		StringRef isNumber = new StringRef(false);
		// A number format is stored only for cells without prefix text whose value formats as a
		// number or date, and only when date types are saved or the shape pattern is not a date
		// code.
		if ((OZ.isNullOrEmptyText(alternateText))
				&& (((HtmlSheetExporter.formatNumber(this.sheet, clone, value, isNumber, decimalSeperator)) || (HtmlSheetExporter.formatDate(this.sheet, clone, value, decimalSeperator)))) && ((this.sheet.isSaveDateType()) || (!ValueFormats.isDateFormatCode(clone.getFormatPattern())))) {
			if (this.sheet.isUseShapeFormat()) {
				if (ValueFormats.isNumberFormat(clone.getFormatPattern())) {
					String dSep = this.sheet.getNumberFormat();
					if ((dSep == null) || ("".equals(dSep))) {
						dSep = clone.getFormatPattern();
					}
					// Removes trailing commas, so "#,##0,," becomes "#,##0"; the sheet's own
					// number format is preferred over the shape's pattern.
					while ((dSep.length() > 0) && (dSep.charAt(dSep.length() - 1) == ',')) {
						dSep = dSep.substring(0, dSep.length() - 1);
					}
					PatternNumberFormat nf = new PatternNumberFormat();
					nf.applyPattern(dSep);
					MutableBoolean isDate = new MutableBoolean(true);
					nf.parseNumber(text, isDate);
					// When parsing sets the flag but no decimal separator was seen, decimal
					// placeholders are removed from the pattern.
					if (isDate.value) {
						if (!nf.getSawDecimalSeparator()) {
							dSep = ValueFormats.stripDecimalPlaceholders(dSep);
						}
					}
					decimalSeperator.value = dSep;
				}
			} else
				decimalSeperator.value = this.sheet.getNumberFormat();
		}
		String topLine = "solid";
		String rightLine = "solid";
		String bottomLine = "solid";
		String leftLine = "solid";

		// Each border thickness is the sum of that side's spacing, truncated to int.
		int topThick = (int) clone.getTopSpacing().getSum();
		int rightThick = (int) clone.getRightSpacing().getSum();
		int bottomThick = (int) clone.getBottomSpacing().getSum();
		int leftThick = (int) clone.getLeftSpacing().getSum();
		String tmpStyle = backgroundColor + ',' + fontName + ',' + fontSize + ',' + fontBold + ',' + fontItalic + ',' + fontSO + ',' + fontUL + ',' + fontColor + ',' + valignStr + ',' + halignStr + ',' + wrapStr + ',' + topThick + "," + rightThick + "," + bottomThick + "," + leftThick + ',' + rect.left + ',' + rect.top + ',' + rect.right + ',' + rect.bottom + ','
				+ (String) decimalSeperator.value + "," + topLine + "," + rightLine + "," + bottomLine + "," + leftLine + "," + this.sheet.isPrintFooter() + "," + clone.getLayoutMode();
		CssClass band = (CssClass) styles.get(tmpStyle);
		if (band == null) {
			band = new CssClass(backgroundColor, fontName, fontSize, fontBold, fontItalic, fontSO, fontUL, fontColor, valignStr, halignStr, wrapStr, topThick, rightThick, bottomThick, leftThick, rect, (String) decimalSeperator.value, topLine, rightLine, bottomLine, leftLine,
					this.sheet.isPrintFooter(), clone.getLayoutMode());

			band.className = ("x" + this.sheet.pageScale++);
			styles.put(tmpStyle, band);
		}

		return tmpStyle;
	}

	/**
	 * Column count for writeWorkbook; it is only meaningful after computeBands.
	 */
	protected int getMaxBandSize() {
		return this.maxBandSize;
	}
}
