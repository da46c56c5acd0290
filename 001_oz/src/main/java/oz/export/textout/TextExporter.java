/*
 * Turns one report page into delimited text and writes it to a caller-supplied Writer, all inside
 * the constructor. collectEntries makes a CellEntry for each shown, flagged text shape, expanding
 * grid containers cell by cell, and sorts the entries into reading order. writeEntries then joins
 * a row's entries with the separator symbol, puts rows on CRLF lines, and applies the row range
 * and CSV quoting. It also appends the page number and the blank lines between pages. formatCell
 * and groupDigits rewrite numeric cells with thousands grouping, and the entries list and
 * entryCount carry data from collection to writing.
 */
package oz.export.textout;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

import app.core.IndexedStrings;
import app.core.MutableBoolean;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.Rect;
import oz.client.canvas.PageRenderer;
import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeBounds;
import app.client.shape.ShapeRegion;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeTypes;
import oz.export.excel.ValueFormats;
import oz.export.hwpml.ShapeExporter2;
import oz.viewer.settings2.TextExportSettings;

public class TextExporter {

	private TextExportSettings view;
	private CellEntry currentEntry;
	private ObjectList entries = new ObjectList(CellEntry.class);
	/**
	 * Number of entries added and sorted; writeEntries runs only when it is positive.
	 */
	private int entryCount;
	private String format;

	public TextExporter(TextExportSettings view, ReportPage item, Writer charStream, boolean firstPage, boolean lastPage,
			int pageNumber, String becausewethehackers, boolean disposeData) throws IOException {

		this.view = view;
		format = becausewethehackers;

		// Only "txt" and "csv" in any case collect entries. Text uses the 64 flag and honours
		// disposeData, while CSV uses 128 and ignores disposeData; any other format writes
		// nothing.
		if (OZ.compareIgnoreCase(format, "txt") == 0)
			collectEntries(item, true, disposeData);
		else if (OZ.compareIgnoreCase(format, "csv") == 0)
			collectEntries(item, false, false);

		if (entryCount > 0)
			writeEntries(charStream, firstPage, lastPage, pageNumber);
	}

	void collectEntries(ReportPage item, boolean isTxt, boolean disposeData) {
		// One renderer built from the document settings serves every getText and getDisplayText
		// call below.
		PageRenderer pr = new PageRenderer(null, item.document.settings.properties, false, item.document.settings.getLayoutMode(), item.document.settings.styleMask, item.document.settings.getRowHeight());
		ObjectList pageItems = item.getItems(), items = null;
		ShapeComponent sb;
		int size = pageItems.size();
		entryCount = 0;
		// With printHeaders on, category-7 shapes by classifyPrimary are filtered first. Those
		// with a border style get a copy of it and go through addItem and layoutBoxes; the rest
		// are appended as they are.
		boolean showHeaders = view.isPrintHeaders();
		if (showHeaders) {
			items = new ObjectList(ShapeComponent.class);
			StringMap boxes = new StringMap();
			for (int i = 0; i < size; i++) {
				sb = (ShapeComponent) pageItems.get(i);
				if (!(isTxt ? sb.isFlag64() : sb.isFlag128()))
					continue;
				int type = sb.getTypeCode(), category = ShapeTypes.classifyPrimary(type);
				if (category != 7 || !ShapeExporter2.isShownIn(sb, view))
					continue;
				ShapeBounds vb = ((CellShape) sb).getBorderStyle();
				if (vb != null) {
					vb = new ShapeBounds(vb);
					ShapeExporter2.addItem(boxes, items, item, vb, (CellShape) sb);
				} else
					items.append(sb);
			}
			ShapeExporter2.layoutBoxes(boxes, items);
		} else {
			items = pageItems;
		}
		entries = new ObjectList(CellEntry.class);
		size = items.size();
		for (int i = 0; i < size; i++) {
			sb = (ShapeComponent) items.get(i);
			if (!(isTxt ? sb.isFlag64() : sb.isFlag128())
					|| !ShapeExporter2.isShownIn(sb, view))
				continue;
			// Text comes from the first match of: non-empty raw text when disposeData is set,
			// getText(pr) for kind 8, or the display text, falling back to getShapeText when that
			// is empty.
			if (isExportable(sb)) {
				String text = "";
				CellShape s = (CellShape) sb;
				String rawText = s.getText();
				if (disposeData && rawText.length() != 0) {
					text = rawText;
				} else if (((CellShape) sb).getKind() == 8)
					text = s.getText(pr);
				else {
					text = s.getDisplayText(pr);
					if (OZ.isNullOrEmptyText(text))
						text = ShapeExporter2.getShapeText(s);
				}
				// Coordinates are truncated to int, so shapes whose tops truncate to the same
				// integer share a row.
				currentEntry = new CellEntry((int) s.getLeft(), (int) s.getTop(), text, s.getStyleClassName());
				entries.add(currentEntry);
				++entryCount;
				continue;
			} else if (sb.getTypeCode() == 56) {
				// container whose cells are laid out as a grid; each cell becomes an entry
				ShapeRegion shapeBounds = (ShapeRegion) sb;
				ShapeBounds bounds;

				ObjectList cells = ShapeExporter2.layoutShapes(shapeBounds, new Rect());
				// A grid with no layout is skipped, and collection goes on with the next shape.
				if (cells == null)
					continue;

				// startY bounds the inner index k and startX the outer index j, and
				// cells.get(j).getAt(k) may be null for an empty slot.
				int rows = shapeBounds.startY;
				int columns = shapeBounds.startX;

				// With isSplitMergedCellAtSaveAsTable on, continuation cells keep their text and
				// move to the row recorded for their origin. With it off, they are blanked or
				// replaced by empty placeholders.
				boolean printOutlines = view.isSplitMergedCellAtSaveAsTable();

				IndexedStrings rowContexts = new IndexedStrings();

				// A first pass maps each origin index bounds.top to a cell's top coordinate, which
				// the row lookup further down reads.
				if (printOutlines) {
					for (int j = 0; j < columns; j++) {
						for (int k = 0; k < rows; k++) {
							CellShape sd = (CellShape) ((ObjectList) cells.get(j)).getAt(k);
							if (sd == null)
								continue;
							bounds = (ShapeBounds) (shapeBounds.textInfo.get(sd));
							if (bounds != null) {
								rowContexts.put(bounds.top, (int) sd.getTop());
							}
						}
					}
				}
				int lastCol = 0;
				for (int j = 0; j < columns; j++) {
					lastCol = 0;
					for (int k = 0; k < rows; k++) {
						CellShape sd = (CellShape) ((ObjectList) cells.get(j)).getAt(k);
						if (sd == null)
							continue;
						bounds = (ShapeBounds) (shapeBounds.textInfo.get(sd));
						if (bounds == null)
							bounds = new ShapeBounds();
						// Without that setting, a cell whose bounds.top lies before j is dropped
						// and counted in lastCol, so the next kept cell of the same j adds that
						// many empty entries to its left.
						if (!printOutlines && bounds.top < j) {
							lastCol++;
							continue;
						}
						String text = "";
						String rawText = sd.getText();
						if (disposeData && rawText.length() != 0) {
							text = rawText;
						} else if (sd.getKind() == 8)
							text = sd.getText(pr);
						else if (isExportable(sd)) {
							text = sd.getDisplayText(pr);
							if (OZ.isNullOrEmptyText(text))
								text = ShapeExporter2.getShapeText(sd);
						}
						double col = sd.getLeft();
						double row = sd.getTop();
						// A cell whose bounds.left lies before k moves one unit right, so it sorts
						// after any entry at its original position in the same row.
						if (bounds.left < k) {
							col += 1;
							if (!printOutlines)
								text = "";
						}

						// If no top was recorded for bounds.top, the cell keeps its own top.
						if (bounds.top < j) {
							if (rowContexts.hasKey(bounds.top))
								row = ((Integer) rowContexts.valueAt(bounds.top)).intValue();
						}
						currentEntry = new CellEntry((int) col, (int) row, text, sd.getStyleClassName());
						entries.add(currentEntry);
						++entryCount;

						// Each placeholder sits l units left of this cell on the same row, so the
						// placeholders sort before it, each adding an empty field; e.g. lastCol 2
						// adds entries at col-1 and col-2.
						if (!printOutlines) {
							for (int l = 1; l <= lastCol; l++) {
								currentEntry = new CellEntry((int) (col - l), (int) row, "", sd.getStyleClassName());
								entries.add(currentEntry);
								++entryCount;
							}
							lastCol = 0;
						}
					}
				}
				// Once every cell has been copied into entries, the per-column lists are released
				// and the outer list is cleared.
				if (cells != null) {
					for (int i1 = 0, l1 = cells.count(); i1 < l1; i1++) {
						((ObjectList) cells.get(i1)).release();
					}
					cells.clear();
					cells = null;
				}
			} else if (disposeData) {
				// With disposeData, any other shape contributes its non-empty default text under
				// an empty style name.
				String rawText = sb.getDefaultText();
				if (rawText.length() == 0)
					continue;
				// These raw-data entries are added to the list and counted in entryCount, so the
				// sort below covers them too.
				currentEntry = new CellEntry((int) sb.getLeft(), (int) sb.getTop(), rawText, "");
				entries.add(currentEntry);
				++entryCount;
				
			}
		}
		if (entryCount < 1)
			return;
		// Sorting uses CellEntry's row-then-column order over the first entryCount elements.
		Arrays.sort(entries.toArray(), 0, entryCount);
	}

	/*
	 * Decides whether a shape contributes a text entry of its own, judged by
	 * its category, its kind and, for types 82 and 57, an empty label.
	 */
	public static boolean isExportable(ShapeComponent shapeObject) {
		int type = shapeObject.getTypeCode();
		int category = ShapeTypes.classifySecondary(type);
		if (category != 7 && category != 8)
			return false;
		// A shape of category 7 or 8 must be a CellShape, and types 82 and 57 a ShapeControl, or
		// the casts throw ClassCastException.
		int kind = ((CellShape) shapeObject).getKind();
		// E.g. a category-8 shape of type 82 with an empty label is exported whatever its kind,
		// but with a label it never is, since the third clause excludes those types.
		return (category == 7 && (kind == 1 || kind == 8))
				|| (82 == type || 57 == type) && OZ.isNullOrEmptyText(((ShapeControl) shapeObject).getLabel())
				|| (category == 8 && (kind == 1 || kind == 8) && 82 != type && 57 != type);
	}

	void writeEntries(Writer stream, boolean firstPage, boolean lastPage, int pageNumber) throws IOException {
		int number = 1;
		// continuous and numbers come from isShowLastPage and isShowFirstPage; startPage and
		// endPage are compared with row numbers, not pages.
		boolean rangeOk = view.isRangeOk(), continuous = view.isShowLastPage(), numbers = view.isShowFirstPage();
		int startPage = view.getRangeStart(), endPage = view.getRangeEnd();
		int row;
		String text = "", tmp = "";
		// lastRow stays true until the page's first text is written, and it decides whether a
		// separator or a line break must come first.
		boolean lastRow = true;
		// The separator symbol is the delimiter between entries of one row.
		String decSep = view.getSeparatorSymbol();
		String pageNumString = view.formatPageNumber(pageNumber);
		// Row tracking starts at the first entry's row, so the page never begins with a line
		// break.
		row = ((CellEntry) entries.getAt(0)).row;
		long encoding = 0L;
		if (view.getEncodingName() == "unicode") {
			long unicodeEncoding = 1200L;
		}
		for (int i = 0; i < entries.length(); i++) {
			String cellText = ((CellEntry) entries.getAt(i)).text;
			boolean number2 = ValueFormats.isNumberFormat(((CellEntry) (entries.getAt(i))).style);
			MutableBoolean multipat = new MutableBoolean(false);
			// Numeric cells without a thousands separator are reformatted when numbers is set.
			// Cells with one lose every separator when isPageNumbersOnly is set; only the first
			// character of thousandSeparator is searched for.
			if (number2) {
				int pos = cellText.indexOf(ValueFormats.thousandSeparator.charAt(0));
				if (pos == -1 && numbers)
					cellText = formatCell(cellText, format, multipat);
				if (pos > -1 && view.isPageNumbersOnly())
					cellText = cellText.replace(String.valueOf(ValueFormats.thousandSeparator.charAt(0)), "");
			}
			// The comparison ignores case, so the quoting below applies whenever the format is
			// "csv" in any case.
			if (OZ.compareIgnoreCase(format, "CSV") == 0) {
				// Quoting is triggered by the delimiter, by a double quote (which is doubled), by
				// a line feed (carriage returns removed) or by formatCell; e.g. ab"c becomes
				// "ab""c".
				if (cellText.indexOf(decSep) != -1 && (decSep.length() != 0))
					multipat.value = true;
				if (cellText.indexOf('\"') != -1) {
					cellText = OZ.replaceText(cellText, "\"", "\"\"");
					multipat.value = true;
				}
				if (cellText.indexOf('\n') != -1) {
					cellText = OZ.replaceText(cellText, "\r", "");
					multipat.value = true;
				}
				if (multipat.value)
					cellText = "\"" + cellText + "\"";
			} else {
				// Outside CSV, line breaks inside a cell become spaces, so each row stays on one
				// line.
				cellText = OZ.replaceChars(cellText, '\r', ' ');
				cellText = OZ.replaceChars(cellText, '\n', ' ');
			}
			if (rangeOk) {
				// On the first page with continuous set, the row range is not applied and every
				// row is written.
				if (continuous && firstPage) {
					if (row < ((CellEntry) entries.getAt(i)).row) {
						tmp += "\r\n" + cellText;
						row = ((CellEntry) entries.getAt(i)).row;
					} else {
						if (!lastRow)
							tmp += decSep;
						tmp += cellText;
						lastRow = false;
					}
				} else {
					// rows numbered inside the start..end range are left out
					if (row < ((CellEntry) entries.getAt(i)).row) {
						// number counts rows from 1 and rises at each row change, so with start 2
						// and end 3 the second and third rows are dropped. A dropped leading row
						// adds no line break, because a break is written only after some text.
						if (++number < startPage || number > endPage) {
							if (lastRow)
								tmp += cellText;
							else
								tmp += "\r\n" + cellText;
							lastRow = false;
						}
						row = ((CellEntry) entries.getAt(i)).row;
					} else {
						if (number < startPage || number > endPage) {
							if (!lastRow)
								tmp += decSep;
							tmp += cellText;
							lastRow = false;
						}
					}
				}
			} else {
				if (row < ((CellEntry) entries.getAt(i)).row) {
					tmp += "\r\n" + cellText;
					row = ((CellEntry) entries.getAt(i)).row;
				} else {
					if (!lastRow)
						tmp += decSep;
					tmp += cellText;
					lastRow = false;
				}
			}
			// Each entry is written as soon as it is formatted, so the page is never held in one
			// string.
			stream.write(tmp);
			tmp = "";
		}
		// The page number, when formatPageNumber gives text, goes on its own line after the last
		// entry.
		if (pageNumString.length() > 0)
			tmp += "\r\n" + pageNumString;
		// Pages other than the last get getStartPage() + 1 line breaks; e.g. 1 ends the current
		// line and leaves one blank line.
		if (!lastPage) {
			for (int i = 0; i < view.getStartPage() + 1; i++)
				tmp += "\r\n";
		}
		stream.write(tmp);
	}

	/**
	 * Inserts thousandSeparator before every third character, counting from the right of the
	 * trimmed value and taking one character at a time; with "," "1234567" becomes "1,234,567". A
	 * sign would be grouped too, so callers strip it first.
	 */
	String groupDigits(String rawValue) {
		String value = OZ.trimEnd(OZ.trimStart(rawValue));
		String num2 = "";
		int counter = 0;
		for (int i = 0; i < value.length(); i++) {
			if (counter == 3) {
				counter = 0;
				num2 = OZ.safeSubstring(value, value.length() - 1 - i, 1) + ValueFormats.thousandSeparator + num2;
			} else {
				num2 = OZ.safeSubstring(value, value.length() - 1 - i, 1) + num2;
			}
			counter++;
		}
		return num2;
	}

	/**
	 * Rewrites a numeric string by its formatCode: 1, 3, 6 and 8 group an integer part longer than
	 * three characters, and 3, 4, 8 and 9 drop the first character and prefix "-". Codes 2 and 7
	 * only trim, 5 and 10 give zero, -1 gives an empty string, and 0 or unknown codes leave the
	 * value unchanged.
	 */
	String formatCell(String num, String becausewethehackers, MutableBoolean multipat) {
		String result = "", decSep = "", value = num, temp = "", whole = "", fraction = "";
		decSep = ValueFormats.decimalSeparator;
		int code = ValueFormats.formatCode(num);
		switch (code) {
			case -1:
				value = result;
				break;
			case 0:
				value = num;
				break;
			case 1:
				temp = OZ.trimEnd(OZ.trimStart(num));
				if (temp.length() > 3)
					value = groupDigits(temp);
				else
					value = temp;
				break;
			case 2:
				value = OZ.trimEnd(OZ.trimStart(num));
				break;
			case 3:
				temp = OZ.substringFrom(num.trim(), 1).trim();
				if (temp.length() > 3)
					value = "-" + groupDigits(temp);
				else
					value = "-" + temp;
				break;
			case 4:
				temp = OZ.substringFrom(num.trim(), 1).trim();
				value = "-" + temp;
				break;
			case 5:
				value = "0";
				break;
			case 6:
				temp = OZ.trimEnd(OZ.trimStart(num));
				// The fraction keeps the separator; e.g. with "." and ",", "12345.67" splits into
				// "12345" and ".67" and becomes "12,345.67".
				whole = OZ.left(temp, temp.indexOf(decSep));
				fraction = OZ.substringFrom(temp, temp.indexOf(decSep));
				if (whole.length() > 3)
					value = groupDigits(whole) + fraction;
				else
					value = whole + fraction;
				break;
			case 7:
				value = OZ.trimEnd(OZ.trimStart(num));
				break;
			case 8:
				// E.g. "-1234.5" loses its sign, splits into "1234" and ".5", and becomes
				// "-1,234.5".
				temp = OZ.substringFrom(num.trim(), 1).trim();
				whole = OZ.left(temp, temp.indexOf(decSep));
				fraction = OZ.substringFrom(temp, temp.indexOf(decSep));
				if (whole.length() > 3)
					value = "-" + groupDigits(whole) + fraction;
				else
					value = "-" + whole + fraction;
				break;
			case 9:
				temp = OZ.substringFrom(num.trim(), 1).trim();
				value = "-" + temp;
				break;
			case 10:
				value = "0" + decSep + "0";
				break;
			default:
				value = num;
				break;
		}
		// Codes 1 to 10 set multipat only when the format is exactly "CSV", which makes
		// writeEntries quote the value.
		if (code >= 1 && code <= 10 && becausewethehackers.equals("CSV"))
			multipat.value = true;
		return value;
	}
}
