package oz.export.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import app.core.EntryIterator;
import app.core.MapEntry;
import app.core.ObjectList;
import common.io.StreamException;
import oz.export.excel.sheet.BookLinks;
import oz.export.excel.sheet.RowTable;
import oz.export.sheet.BorderInfo;
import oz.export.sheet.ColumnFormat;
import oz.export.sheet.FormatInfo;
import oz.export.sheet.NodeList2;
import oz.export.sheet.RowInfo;
import oz.export.sheet.SheetWriter;
import oz.export.sheet.Worksheet;
import oz.export.stream.BaseStream;

/**
 * Writes an ExcelWorkbook as a BIFF8 workbook stream inside an OLE compound file: the globals
 * (window, fonts, number formats, cell formats, styles, palette, sheet list, links, shared
 * strings) followed by one substream per sheet (print setup, columns, rows, cells, notes, window,
 * panes and merged ranges).
 */
public class WorkbookWriter {
	private static final String[] BUILTIN_FORMATS = { "General", "0", "0.00", "#,##0", "#,##0.00", null, null, null, null, "0%", "0.00%", "0.00E+00" };
	private final ExcelWorkbook book;
	private ExcelWriter out;
	private final ObjectList formats = new ObjectList(String.class);

	public WorkbookWriter(ExcelWorkbook book) {
		this.book = book;
	}

	/** Little-endian record body. */
	private static final class Body extends ByteArrayOutputStream {
		Body u8(int v) { write(v & 0xFF); return this; }
		Body u16(int v) { u8(v); return u8(v >> 8); }
		Body u32(int v) { u16(v); return u16(v >>> 16); }
		Body f64(double v) { long b = Double.doubleToLongBits(v); u32((int) b); return u32((int) (b >>> 32)); }
		Body utf16(String s) {
			for (int i = 0; i < s.length(); i++) u16(s.charAt(i));
			return this;
		}
		/** XLUnicodeString: 16-bit length, flag, UTF-16 characters. */
		Body string16(String s) { u16(s.length()); u8(1); return utf16(s); }
		/** ShortXLUnicodeString: 8-bit length, flag, UTF-16 characters. */
		Body string8(String s) { u8(s.length()); u8(1); return utf16(s); }
	}

	private void record(int type, Body body) {
		out.writeShortPair(type, body.size());
		if (body.size() > 0) out.write(body.toByteArray(), 0, body.size());
	}

	private void record(int type, int value) {
		record(type, new Body().u16(value));
	}

	private void bof(int kind) {
		record(0x0809, new Body().u16(0x0600).u16(kind).u16(0x0DBB).u16(0x07CC).u32(0x41).u32(0x06));
	}

	public void write(BaseStream output, Hashtable properties) {
		out = new ExcelWriter();
		if (output != null) out.setSink(output);
		out.setOffsetTracker(book.getBufferPool());
		out.open(book.getTitle(), book.getBiffVersion());
		Worksheet sheets = book.getSheetList();
		int[] sheetOffsets = writeGlobals(sheets);
		for (int i = 0; i < sheets.getCount(); i++) {
			int start = out.tell();
			out.seek(sheetOffsets[i], 0);
			out.writeShort(start & 0xFFFF);
			out.writeShort(start >>> 16);
			out.seek(0, 2);
			writeSheet(sheets.getItemAt(i), i);
		}
		try {
			out.save(properties);
		} catch (IOException e) {
			throw new StreamException(e);
		}
	}

	/** Writes the workbook globals and returns the stream positions of the sheet offsets to fill in. */
	private int[] writeGlobals(Worksheet sheets) {
		bof(0x0005);
		record(0x0042, 1200);
		PageSetup window = book.getPageSetup();
		record(0x003D, new Body().u16(window.scaleX).u16(window.scaleY).u16(window.maxWidth).u16(window.maxHeight).u16(window.marginTop)
				.u16(book.getActiveSheet()).u16(book.getFirstVisibleTab()).u16(1).u16(600));
		record(0x0022, 0);
		record(0x000E, book.getPrecision());
		record(0x00DA, 0);
		NodeList2 fonts = book.getStyleTable();
		for (int i = 0; i < fonts.getCount(); i++) {
			// Font index 4 does not exist in BIFF; the table keeps a placeholder there.
			if (i != 4) writeFont(fonts.getNode(i));
		}
		RowTable xfs = book.getSheetTable();
		for (int i = 0; i < xfs.size(); i++)
			formatIndex(xfs.get(i).getName());
		for (int i = 0; i < formats.size(); i++)
			record(0x041E, new Body().u16(164 + i).string16((String) formats.get(i)));
		writeXfs(xfs);
		int[][] styles = { { 0x10, 3 }, { 0x11, 6 }, { 0x12, 4 }, { 0x13, 7 }, { 0x00, 0 }, { 0x14, 5 } };
		for (int[] s : styles)
			record(0x0293, new Body().u16(0x8000 | s[0]).u8(s[1]).u8(0xFF));
		Body palette = new Body().u16(56);
		for (int i = 8; i < 64; i++) {
			int custom = i - 10;
			palette.u32(custom >= 0 && custom < book.sharedStrings.size() ? book.sharedStrings.get(custom) : DefaultPalette.colors[i]);
		}
		record(0x0092, palette);
		int[] offsets = new int[sheets.getCount()];
		for (int i = 0; i < sheets.getCount(); i++) {
			byte[] name = sheets.getItemAt(i).getSheetName();
			Body b = new Body().u32(0).u8(0).u8(0);
			int chars = name[0] == 1 ? (name.length - 1) / 2 : name.length - 1;
			b.u8(chars);
			b.write(name, 0, name.length);
			out.writeShortPair(0x0085, b.size());
			offsets[i] = out.tell();
			out.write(b.toByteArray(), 0, b.size());
		}
		BookLinks links = book.getBookLinks();
		if (links.getRefCount() > 0) {
			for (int i = 0; i < links.getBookCount(); i++) {
				String key = links.getBook(i);
				if (NamedNodeList.CONSTANT_KEY.equals(key))
					record(0x01AE, new Body().u16(sheets.getCount()).u16(0x0401));
				else
					record(0x01AE, new Body().u16(0).string16(key));
			}
			Body xti = new Body().u16(links.getRefCount());
			for (int i = 0; i < links.getRefCount(); i++)
				xti.u16(links.getRef(i, 0)).u16(links.getRef(i, 1)).u16(links.getRef(i, 2));
			record(0x0017, xti);
		}
		sheets.addRow(out);
		record(0x000A, new Body());
		return offsets;
	}

	private void writeFont(FormatInfo font) {
		int height = font.getShapeType() > 0 ? font.getShapeType() * 20 : 200;
		int flags = font.getFlags();
		Body b = new Body().u16(height).u16(((flags & 2) != 0 ? 2 : 0) | (font.getLockPages() != 0 ? 8 : 0));
		b.u16(font.getColor() > 0 ? font.getColor() : 0x7FFF).u16((flags & 1) != 0 ? 700 : 400).u16(0);
		b.u8((flags & 4) != 0 ? 1 : 0).u8(0).u8(font.getCharset()).u8(0);
		b.string8(font.getName().length() == 0 ? "Arial" : font.getName());
		record(0x0031, b);
	}

	private int formatIndex(String code) {
		if ("@".equals(code)) return 49;
		for (int i = 0; i < BUILTIN_FORMATS.length; i++)
			if (code.equals(BUILTIN_FORMATS[i])) return i;
		int i = formats.indexOf(code);
		if (i < 0) {
			formats.add(code);
			i = formats.size() - 1;
		}
		return 164 + i;
	}

	private void xf(int font, int format, int flags, int align, int rotation, int indent, int used, int border1, int border2, int colors) {
		record(0x00E0, new Body().u16(font).u16(format).u16(flags).u8(align).u8(rotation).u8(indent).u8(used).u32(border1).u32(border2).u16(colors));
	}

	/** The 21 built-in formats (16 styles and the default cell format, then 5 number styles), then the cell formats. */
	private void writeXfs(RowTable xfs) {
		int defaultColors = 64 | (65 << 7);
		xf(0, 0, 0xFFF5, 0x20, 0, 0, 0, 0, 0, defaultColors);
		for (int i = 1; i < 15; i++)
			xf(i < 3 ? 1 : i < 5 ? 2 : 0, 0, 0xFFF5, 0x20, 0, 0, 0xF4, 0, 0, defaultColors);
		xf(0, 0, 0x0001, 0x20, 0, 0, 0, 0, 0, defaultColors);
		int[] numberStyles = { 43, 41, 44, 42, 9 };
		for (int f : numberStyles)
			xf(1, f, 0xFFF5, 0x20, 0, 0, 0xF8, 0, 0, defaultColors);
		for (int i = 0; i < xfs.size(); i++) {
			RowInfo x = xfs.get(i);
			int align = (x.getHorizontalAlignment() & 7) | (x.getWrapMode() << 3) | ((x.getVerticalAlignment() & 7) << 4);
			int indent = (x.getIndentLevel() & 15) | (x.getShrinkToFit() << 4);
			int border1 = (x.getBorderStyle(0) & 15) | (x.getBorderStyle(1) & 15) << 4 | (x.getBorderStyle(2) & 15) << 8
					| (x.getBorderStyle(3) & 15) << 12 | (x.getBorderColor(0) & 127) << 16 | (x.getBorderColor(1) & 127) << 23
					| (x.getDiagonalFlags() & 3) << 30;
			int border2 = (x.getBorderColor(2) & 127) | (x.getBorderColor(3) & 127) << 7 | (x.getBorderColor(4) & 127) << 14
					| (x.getBorderStyle(4) & 15) << 21 | (x.getFillPattern() & 63) << 26;
			xf(x.getFontIndex(), formatIndex(x.getName()), x.getLockState() | x.getHiddenState() << 1, align, x.getRotation(), indent,
					x.getUsedAttributes() << 2, border1, border2, (x.getPatternColor() & 127) | (x.getBackgroundColor() & 127) << 7);
		}
	}

	private void writeSheet(SheetWriter sheet, int index) {
		int version = book.getBiffVersion();
		PageSetup setup = sheet.getPageSetup();
		bof(0x0010);
		record(0x002A, 0);
		record(0x002B, book.isShowGridlines() ? 1 : 0);
		record(0x0082, 1);
		record(0x0225, new Body().u16(0).u16(0xFF));
		boolean fit = setup.getFillPattern() > 0 || setup.getColorIndex() > 0;
		record(0x0081, sheet.getTypeCode() | (fit ? 0x100 : 0));
		BorderInfo.List breaks = setup.getBorderInfos();
		if (breaks.getCount() > 0) {
			Body b = new Body().u16(breaks.getCount());
			for (int i = 0; i < breaks.getCount(); i++)
				b.u16(breaks.get(i).value).u16(breaks.get(i).min).u16(breaks.get(i).max);
			record(0x001B, b);
		}
		record(0x0026, new Body().f64(setup.getLeftMargin()));
		record(0x0027, new Body().f64(setup.getRightMargin()));
		record(0x0028, new Body().f64(setup.getTopMargin()));
		record(0x0029, new Body().f64(setup.getBottomMargin()));
		int grbit = (setup.getFlags() & 2) | ((sheet.getTypeCode() & 0x100) != 0 ? 1 : 0);
		record(0x00A1, new Body().u16(setup.getPaperSize()).u16(sheet.getExtra()).u16(1).u16(setup.getFillPattern()).u16(setup.getColorIndex())
				.u16(grbit).u16(600).u16(600).f64(setup.getHeaderMargin()).f64(setup.getFooterMargin()).u16(1));
		for (int i = 0; i < sheet.getFormatTable().getCount(); i++) {
			ColumnFormat c = sheet.getFormatTable().getColumnFormat(i);
			int flags = (c.isHidden() ? 1 : 0) | (c.getOutlineLevel() & 7) << 8 | (c.isCollapsed() ? 0x1000 : 0);
			record(0x007D, new Body().u16(c.getFirstColumn()).u16(c.getLastColumn()).u16(c.getWidth()).u16(c.getXfIndex() > 0 ? c.getXfIndex() : 15)
					.u16(flags).u16(0));
		}
		sheet.refreshCells();
		// The cell table keys columns as x and rows as y.
		boolean empty = sheet.getMinRowIndex() > sheet.getMinColIndex();
		record(0x0200, new Body().u32(empty ? 0 : sheet.getMaxRowIndex()).u32(empty ? 0 : sheet.getMaxColIndex() + 1)
				.u16(empty ? 0 : sheet.getMinRowIndex()).u16(empty ? 0 : sheet.getMinColIndex() + 1).u16(0));
		EntryIterator heights = sheet.getRowHeights().entries().iterator();
		while (heights.hasNext()) {
			MapEntry e = heights.next();
			record(0x0208, new Body().u16(e.getKey()).u16(0).u16(0).u16(((Integer) e.getValue()).intValue()).u16(0).u16(0).u16(0x0140).u16(0x0F));
		}
		sheet.writeRecords(version, out);
		sheet.writeComments(version, out);
		int rows = sheet.getFooterLength(), cols = sheet.getHeader();
		boolean frozen = rows > 0 || cols > 0;
		int window = ((sheet.getFlags() & 1) != 0 ? 0x02 : 0) | 0x04 | 0x10 | 0x20 | 0x80 | (frozen ? 0x108 : 0) | (index == book.getActiveSheet() ? 0x600 : 0);
		record(0x023E, new Body().u16(window).u16(0).u16(0).u32(64).u16(0).u16(0).u32(0));
		if (frozen)
			record(0x0041, new Body().u16(cols).u16(rows).u16(rows).u16(cols).u8(rows > 0 && cols > 0 ? 0 : rows > 0 ? 2 : 1).u8(0));
		sheet.writeColumnInfo(version, out);
		record(0x000A, new Body());
	}
}
