package oz.export.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import app.core.EntryIterator;
import app.core.MapEntry;
import app.core.ObjectList;
import common.io.StreamException;
import oz.export.excel.sheet.BookLinks;
import oz.export.excel.sheet.ImageStore;
import oz.export.excel.sheet.XfTable;
import oz.export.sheet.PageBreak;
import oz.export.sheet.ColumnFormat;
import oz.export.sheet.FontRecord;
import oz.export.sheet.ImageInfo;
import oz.export.sheet.FontTable;
import oz.export.sheet.PictureInfo;
import oz.export.sheet.XfRecord;
import oz.export.sheet.ShapeList;
import oz.export.sheet.SheetWriter;
import oz.export.sheet.Worksheet;
import oz.export.stream.BaseStream;

/**
 * Writes an ExcelWorkbook as a BIFF8 workbook stream inside an OLE compound file: the globals
 * (window, fonts, number formats, cell formats, styles, palette, sheet list, links, shared
 * strings, the images of the pictures) followed by one substream per sheet (print setup, columns,
 * rows, cells, pictures, notes, window, panes and merged ranges).
 */
public class WorkbookWriter {
	private static final String[] BUILTIN_FORMATS = { "General", "0", "0.00", "#,##0", "#,##0.00", null, null, null, null, "0%", "0.00%", "0.00E+00" };
	private final ExcelWorkbook book;
	private ExcelWriter out;
	private final ObjectList formats = new ObjectList(String.class);
	/** Number of the sheet drawings (sheets with pictures) written so far. */
	private int drawings;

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

	/** Header of a drawing (Escher) record: version and instance, type, body length. */
	private static Body escher(Body b, int version, int instance, int type, int length) {
		return b.u16(version | instance << 4).u16(type).u32(length);
	}

	/** A drawing record whose body goes on in Continue records past the 8224 bytes one record holds. */
	private void drawingRecord(int type, Body body) {
		byte[] data = body.toByteArray();
		for (int at = 0; at == 0 || at < data.length; at += 8224) {
			out.writeShortPair(at == 0 ? type : 0x003C, Math.min(8224, data.length - at));
			out.write(data, at, Math.min(8224, data.length - at));
		}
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
		drawings = 0;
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
		FontTable fonts = book.getFontTable();
		for (int i = 0; i < fonts.getCount(); i++) {
			// Font index 4 does not exist in BIFF; the table keeps a placeholder there.
			if (i != 4) writeFont(fonts.getNode(i));
		}
		XfTable xfs = book.getXfTable();
		for (int i = 0; i < xfs.size(); i++)
			formatIndex(xfs.get(i).getNumberFormat());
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
		writeDrawingGroup(sheets);
		sheets.addRow(out);
		record(0x000A, new Body());
		return offsets;
	}

	/**
	 * The drawing group (MSODRAWINGGROUP) of the pictures: one drawing per sheet with pictures,
	 * shape ids 1024 * drawing + 0 (the group) .. + count, and the image pool as the BLIP store.
	 */
	private void writeDrawingGroup(Worksheet sheets) {
		ImageStore images = book.getImageStore();
		if (images.size() == 0) return;
		Body clusters = new Body();
		int count = 0, shapes = 0, lastId = 0;
		for (int i = 0; i < sheets.getCount(); i++) {
			int pictures = sheets.getItemAt(i).getStyleCache().getCount();
			if (pictures == 0) continue;
			count++;
			shapes += pictures + 1;
			lastId = count * 1024 + pictures + 1;
			clusters.u32(count).u32(pictures + 1);
		}
		Body store = new Body();
		for (int i = 0; i < images.size(); i++) {
			ImageInfo image = images.get(i);
			byte[] data = new byte[image.getLength()];
			for (int k = 0; k < data.length; k++) data[k] = (byte) image.getByte(k);
			int refs = 0;
			for (int k = 0; k < sheets.getCount(); k++) {
				ShapeList pictures = sheets.getItemAt(k).getStyleCache();
				for (int j = 0; j < pictures.getCount(); j++)
					if (pictures.getShape(j).getObjectType() == i + 1) refs++;
			}
			byte[] uid;
			try {
				uid = MessageDigest.getInstance("MD5").digest(data);
			} catch (NoSuchAlgorithmException e) {
				throw new StreamException(e);
			}
			// the pictures are JPEG (ShapeExporter2.renderBytes); PNG and DIB (BMP) by their own BLIP types
			int type = image.getType() == 6 || image.getType() == 7 ? image.getType() : 5;
			Body blip = escher(new Body(), 0, type == 5 ? 0x46A : type == 6 ? 0x6E0 : 0x7A8, 0xF018 + type, 17 + data.length);
			blip.write(uid, 0, 16);
			blip.u8(0xFF).write(data, 0, data.length);
			escher(store, 2, type, 0xF007, 36 + blip.size()).u8(type).u8(type);
			store.write(uid, 0, 16);
			store.u16(0xFF).u32(blip.size()).u32(refs).u32(0).u32(0);
			store.write(blip.toByteArray(), 0, blip.size());
		}
		Body group = escher(new Body(), 0xF, 0, 0xF000, 24 + clusters.size() + 8 + store.size());
		escher(group, 0, 0, 0xF006, 16 + clusters.size()).u32(lastId).u32(count + 1).u32(shapes).u32(count);
		group.write(clusters.toByteArray(), 0, clusters.size());
		escher(group, 0xF, images.size(), 0xF001, store.size()).write(store.toByteArray(), 0, store.size());
		drawingRecord(0x00EB, group);
	}

	/**
	 * The sheet's drawing (MSODRAWING): the group shape, then each picture (its BLIP number, its
	 * anchor from the first to the end column and row) followed by its OBJ record.
	 */
	private void writeDrawing(SheetWriter sheet) {
		ShapeList pictures = sheet.getStyleCache();
		int count = pictures.getCount();
		if (count == 0) return;
		int id = ++drawings * 1024;
		Body b = escher(new Body(), 0xF, 0, 0xF002, 16 + 8 + 48 + count * 72);
		escher(b, 0, drawings, 0xF008, 8).u32(count + 1).u32(id + count);
		escher(b, 0xF, 0, 0xF003, 48 + count * 72);
		escher(b, 0xF, 0, 0xF004, 40);
		escher(b, 1, 0, 0xF009, 16).u32(0).u32(0).u32(0).u32(0);
		escher(b, 2, 0, 0xF00A, 8).u32(id).u32(0x5);
		for (int i = 0; i < count; i++) {
			PictureInfo picture = pictures.getShape(i);
			escher(b, 0xF, 0, 0xF004, 64);
			escher(b, 2, 75, 0xF00A, 8).u32(id + i + 1).u32(0xA00);
			escher(b, 3, 1, 0xF00B, 6).u16(0x4104).u32(picture.getObjectType());
			escher(b, 0, 0, 0xF010, 18).u16(2).u16(picture.getLeft()).u16(0).u16(picture.getTop()).u16(0)
					.u16(picture.getRight()).u16(0).u16(picture.getBottom()).u16(0);
			escher(b, 0, 0, 0xF011, 0);
			drawingRecord(0x00EC, b);
			b = new Body();
			// ftCmo (a picture, locked, printed), ftCf (bitmap), ftPioGrbit (auto picture), ftEnd
			record(0x005D, new Body().u16(0x15).u16(18).u16(8).u16(i + 1).u16(0x6011).u32(0).u32(0).u32(0)
					.u16(0x07).u16(2).u16(0x0009).u16(0x08).u16(2).u16(0x0001).u32(0));
		}
	}

	private void writeFont(FontRecord font) {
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
	private void writeXfs(XfTable xfs) {
		int defaultColors = 64 | (65 << 7);
		xf(0, 0, 0xFFF5, 0x20, 0, 0, 0, 0, 0, defaultColors);
		for (int i = 1; i < 15; i++)
			xf(i < 3 ? 1 : i < 5 ? 2 : 0, 0, 0xFFF5, 0x20, 0, 0, 0xF4, 0, 0, defaultColors);
		xf(0, 0, 0x0001, 0x20, 0, 0, 0, 0, 0, defaultColors);
		int[] numberStyles = { 43, 41, 44, 42, 9 };
		for (int f : numberStyles)
			xf(1, f, 0xFFF5, 0x20, 0, 0, 0xF8, 0, 0, defaultColors);
		for (int i = 0; i < xfs.size(); i++) {
			XfRecord x = xfs.get(i);
			int align = (x.getHorizontalAlignment() & 7) | (x.getWrapMode() << 3) | ((x.getVerticalAlignment() & 7) << 4);
			int indent = (x.getIndentLevel() & 15) | (x.getShrinkToFit() << 4);
			int border1 = (x.getBorderStyle(0) & 15) | (x.getBorderStyle(1) & 15) << 4 | (x.getBorderStyle(2) & 15) << 8
					| (x.getBorderStyle(3) & 15) << 12 | (x.getBorderColor(0) & 127) << 16 | (x.getBorderColor(1) & 127) << 23
					| (x.getDiagonalFlags() & 3) << 30;
			int border2 = (x.getBorderColor(2) & 127) | (x.getBorderColor(3) & 127) << 7 | (x.getBorderColor(4) & 127) << 14
					| (x.getBorderStyle(4) & 15) << 21 | (x.getFillPattern() & 63) << 26;
			xf(x.getFontIndex(), formatIndex(x.getNumberFormat()), x.getLockState() | x.getHiddenState() << 1, align, x.getRotation(), indent,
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
		PageBreak.List breaks = setup.getPageBreaks();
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
		writeDrawing(sheet);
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
