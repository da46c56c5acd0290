/*
 * Converts one report page into a stream of tagged binary records: each record starts with a
 * two-letter tag written as UTF-8, followed by a little-endian 16-bit length and a payload that is
 * mostly UTF-16LE text. export walks the page items once and groups bordered cells that share a
 * style index into ShapeRegion tables through addCell. It then sorts the combined list with
 * sortRange and walks it again, writing label, table header and table cell records. parseStyle
 * turns each style string into a StyleInfo whose flags decide whether and how a shape is written.
 * The lastType field is shared between addCell calls and carries over between pages.
 */
package oz.export.bin;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.ShapeComparator;
import app.core.StringMap;
import oz.client.Rect;
import oz.client.canvas.PageRenderer;
import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeBounds;
import app.client.shape.ShapeRegion;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;
import app.client.shape.ShapeTypes;
import oz.export.hwpml.ShapeExporter2;
import oz.util.Base64Encoder2;
import oz.util.StringSplitter;
import oz.util.form.AttributeMap;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.viewer.settings2.BrlSettings;

/**
 * One instance keeps lastType across every page it exports, so the ttype comparison in addCell
 * spans calls to export.
 */
public class SheetExporter {

	private BrlSettings	viewer;
	private int				found;
	/**
	 * ttype of the last table created by addCell, or -1 until the first one; only the constructor
	 * and addCell assign it, so export does not reset it.
	 */
	private int			lastType;

	/** 생성자. */
	SheetExporter(final BrlSettings viewer) {
		this.viewer = viewer;
		this.lastType = -1;
	}

	/**
	 * Sorts the items from begin to end, both inclusive, in place by ShapeComparator order. It
	 * uses the first item as pivot and moves items into the hole that item leaves. A range with
	 * begin >= end, such as 0 to -1 for an empty list, returns at once. The left part is recursed
	 * into only when the item now at begin orders before the pivot, and the right part only when
	 * the item at end does not.
	 */
	void sortRange(ObjectList sortedShapes, int begin, int end) {
		ShapeComparator comp = new ShapeComparator();
		ShapeComponent pivot;
		int i, j, mid;

		i = begin;
		j = end;
		if (i >= j)
			return;
		pivot = (ShapeComponent) sortedShapes.get(i);
		while (i < j) {
			// Walks j leftward past items that do not order before the pivot; the first one that
			// does fills the hole at i, and the hole moves to j.
			for (; comp.compareShapes((ShapeComponent) sortedShapes.get(j), pivot) >= 0 && i < j; j--);
			if (i != j) {
				sortedShapes.set(i, sortedShapes.get(j));
				i++;
			}
			// Walks i rightward past items ordering before the pivot; the first one that does not
			// fills the hole at j.
			for (; comp.compareShapes((ShapeComponent) sortedShapes.get(i), pivot) < 0 && i < j; i++);
			if (i != j) {
				sortedShapes.set(j, sortedShapes.get(i));
				j--;
			}
		}
		// i and j have met at the last hole, which is the pivot's sorted position.
		sortedShapes.set(i, pivot);
		mid = i;
		if (comp.compareShapes((ShapeComponent) sortedShapes.get(begin), pivot) < 0)
			sortRange(sortedShapes, begin, mid - 1);
		if (comp.compareShapes((ShapeComponent) sortedShapes.get(end), pivot) >= 0)
			sortRange(sortedShapes, mid + 1, end);
	}

	/**
	 * Adds one bordered cell to the table for its style index (styleOffset.angle), creating that
	 * table on first use. It then widens the table's grid size, border and fill maps and
	 * coordinate bounds to cover the cell. Tables are keyed by the index as a decimal string, so
	 * cells with an equal index share one table.
	 */
	void addCell(StringMap cellTable, ObjectList newShapes, ShapeContext renderer, ShapeBounds styleOffset, CellShape cellShape) {
		ShapeRegion table = (ShapeRegion) cellTable.get(
				String.valueOf(styleOffset.angle)
		);
		if (table == null) {
			table = new ShapeRegion(renderer);
			table.setTypeCode(56);
			table.index = styleOffset.angle;
			table.setDataIndex(cellShape.getDataIndex());
			// The new table goes into newShapes at the point where its first cell was met, so it
			// is later sorted and written along with plain shapes.
			newShapes.add(table);
			String style = (String) renderer.document.settings.styleMap.get(styleOffset.angle);
			table.caption = style;
			StyleInfo styleInfo = parseStyle(style);
			if (styleInfo != null) {
				// A table whose ttype differs from the previous new table's is disabled; otherwise
				// the mt flag decides. Example: tables with ttype 1 then 2 leave the second
				// disabled, and lastType becomes 2 for the next one.
				if (this.lastType != -1 && this.lastType != styleInfo.tableType) {
					table.enabled = false;
				} else {
					table.enabled = styleInfo.mtFlag;
				}
				this.lastType = styleInfo.tableType;
				styleInfo.release();
				styleInfo = null;
			}
		}
		table.addChild(cellShape);
		table.textInfo.put(cellShape, styleOffset);
		// startX keeps the largest top+bottom and startY the largest left+right over all cells;
		// export uses them as the loop bounds for tc and tr. Example: a cell with top 2 and bottom
		// 1 makes startX at least 3.
		table.startX = OZ.maxInt(table.startX, styleOffset.top + styleOffset.bottom);
		table.startY = OZ.maxInt(table.startY, styleOffset.left + styleOffset.right);

		// -0x1000000 masks the upper 8 bits of the index. Index 5 gives level 1, while index
		// 0x01000005 gives the current startY; since this runs for every cell, such a level
		// follows startY as it grows.
		if ((table.index & -0x1000000) == 0) {
			table.level = 1;
		} else {
			table.level = table.startY;
		}

		// 생성한 테이블을 맵에 등록함
		cellTable.put(String.valueOf(styleOffset.angle), table);

		// borderInfo is keyed by left and left+right and fillInfo by top and top+bottom; a later
		// cell with the same key replaces the earlier value.
		table.borderInfo.put(styleOffset.left, (int) OZ.roundScaled(cellShape.getX()));
		table.borderInfo.put(styleOffset.left + styleOffset.right, (int) OZ.roundScaled(cellShape.getX() + cellShape.getWidth()));
		table.fillInfo.put(styleOffset.top, (int) OZ.roundScaled(cellShape.getY()));
		table.fillInfo.put(styleOffset.top + styleOffset.bottom, (int) OZ.roundScaled(cellShape.getY() + cellShape.getHeight()));

		// 쉐입의 좌표위치를 가지고, 테이블의 좌표영역을 판정함
		table.minColumn = (int) OZ.minLong(table.minColumn, OZ.roundToLong(cellShape.getX() / 2.0));
		// Column and row bounds come from the cell's edges divided by 2.0, while xmin and xmax
		// keep the undivided x extent.
		table.maxColumn = (int) OZ.maxLong(table.maxColumn, OZ.roundToLong((cellShape.getX() + cellShape.getWidth()) / 2.0));
		table.minRow = (int) OZ.minLong(table.minRow, OZ.roundToLong(cellShape.getY() / 2.0));
		table.maxRow = (int) OZ.maxLong(table.maxRow, OZ.roundToLong((cellShape.getY() + cellShape.getHeight()) / 2.0));
		table.startColumn = OZ.maxInt(table.startColumn, styleOffset.left + styleOffset.right);
		table.startRow = OZ.maxInt(table.startRow, styleOffset.top + styleOffset.bottom);
		table.xmin = OZ.minDouble(table.xmin, cellShape.getX());
		table.xmax = OZ.maxDouble(table.xmax, cellShape.getX() + cellShape.getWidth());
	}

	/** 문서객체를 변환함. */
	boolean export(ReportPage currentPage, OZByteArray byteOut) {

		boolean ret = false;
		new PageRenderer(null, currentPage.document.settings.properties, false, currentPage.document.settings.getLayoutMode(), currentPage.document.settings.styleMask, currentPage.document.settings.getRowHeight());

		this.found = 0;

		ObjectList pageShapes = currentPage.getItems();
		ObjectList newShapes;
		StringMap cellTable = null;

		cellTable = new StringMap();
		newShapes = new ObjectList(ShapeComponent.class);
		StyleInfo currentStyle = null;

		// 원본 쉐입과 테이블을 처리함
		int length = pageShapes.size(), index = 0;
		ShapeComponent curShape;
		// Items whose primary class is not 7, cells without a border style, cells whose style does
		// not parse and cells whose ub is not 1 are copied into newShapes unchanged; only the rest
		// go into a table.
		while (index < length) {
			curShape = (ShapeComponent) pageShapes.get(index);

			int kind = curShape.getType();
			if (ShapeTypes.classifyPrimary(kind) != 7) {
				newShapes.add(curShape);
				index += 1;
				continue;
			}
			CellShape cellShape = (CellShape) curShape;

			ShapeBounds styleOffset = cellShape.getBorderStyle();
			if (styleOffset == null) {
				newShapes.add(curShape);
				index += 1;
				continue;
			}
			styleOffset = new ShapeBounds(styleOffset);
			currentStyle = parseStyle((String) currentPage.document.settings.styleMap.get(styleOffset.angle));
			if (currentStyle == null) {
				newShapes.add(curShape);
				index += 1;
				continue;
			} else if (!currentStyle.useBorder) {
				newShapes.add(curShape);
				currentStyle.release();
				currentStyle = null;
				index += 1;
				continue;
			}
			// A cell placed in a table is also kept as a separate item when its text is not
			// visible and its kind is not 2; otherwise it reaches the output only through its
			// table.
			addCell(cellTable, newShapes, currentPage, styleOffset, (CellShape) curShape);
			if (!ShapeExporter2.isTextVisible(cellShape) && cellShape.getKind() != 2) {
				newShapes.add(curShape);
				index += 1;
				continue;
			}
			index += 1;
		}

		// 쉐입의 축약정보를 테이블에 등록함
		ShapeExporter2.layoutBoxes(cellTable, newShapes);

		// 쉐입을 정렬함
		ObjectList sortedShapes = newShapes;
		// Tables and loose shapes are sorted together, so records come out in ShapeComparator
		// order rather than page order.
		sortRange(sortedShapes, 0, sortedShapes.size() - 1);

		// 블럭별 스타일 분석함
		for (int i = 0; i < sortedShapes.size(); i += 1) {
			// Loose cells of class 7 or 8 become label records, type 56 tables a header plus their
			// grid, and any other item with a bordered style a bare LH record.
			int kind = ((ShapeComponent) sortedShapes.get(i)).getType();
			int category = ShapeTypes.classifyPrimary(kind);

			// 셀
			if (category == 7 || category == 8) {
				CellShape cellShape = (CellShape) sortedShapes.get(i);
				cellShape.getKind();

				// 쉐입 스타일을 분석
				currentStyle = parseStyle(((ShapeComponent) sortedShapes.get(i)).getStyleClass());
				// A loose cell is written only when its own style class parses and has ub equal to
				// 1.
				if (currentStyle == null) {
					continue;
				} else if (!currentStyle.useBorder) {
					currentStyle.release();
					currentStyle = null;
					continue;
				}

				// 라벨 셀
				if (cellShape.getKind() == 1) {
					// Paragraph text falls back from the style's lp value to its rt value to the
					// cell's own text.
					String paragraph;
					if (!OZ.isNullOrEmpty(currentStyle.labelParagraph)) {
						paragraph = currentStyle.labelParagraph;
					} else if (!OZ.isNullOrEmpty(currentStyle.rightText)) {
						paragraph = currentStyle.rightText;
					} else {
						paragraph = cellShape.getText();
					}

					// 기호 텍스트
					if (currentStyle.type == 1) {
						// Style type 1 selects the tag PT, type 2 OM, and any other value LH.
						writeLabelRecord(byteOut, "PT", currentStyle.labelName, currentStyle.labelText, paragraph, currentStyle.bitmap, currentStyle.bitmapLength);
					}
					// 기호 라벨
					else if (currentStyle.type == 2) {
						writeLabelRecord(byteOut, "OM", currentStyle.labelName, currentStyle.labelText, paragraph, currentStyle.bitmap, currentStyle.bitmapLength);
					}
					// 기타 라벨
					else {
						writeLabelRecord(byteOut, "LH", currentStyle.labelName, currentStyle.labelText, paragraph, currentStyle.bitmap, currentStyle.bitmapLength);
					}
				}
				// 기타 쉐입
				else {
					String paragraph;
					if (!OZ.isNullOrEmpty(currentStyle.rightText)) {
						paragraph = currentStyle.rightText;
					} else {
						paragraph = cellShape.getText();
					}
					// Non-label cells get an LH record with an empty name and label text and no
					// bitmap, since a length of -1 skips the BC section.
					writeLabelRecord(byteOut, "LH", "", "", paragraph, null, -1);
				}
				ret = true;
				currentStyle.release();
				currentStyle = null;
			}
			// 테이블
			else if (kind == 56) {
				// A table writes a TH header only when its caption style has ub equal to 1, and
				// that also switches every styled cell below to a TC record.
				StyleInfo prevStyleInfo = null;
				boolean titleExist = false;
				ShapeRegion table = (ShapeRegion) sortedShapes.get(i);

				prevStyleInfo = parseStyle(table.caption);
				if (prevStyleInfo != null && prevStyleInfo.useBorder) {
					titleExist = true;
					// 타이틀이 기록된이후에는 남은 셀을 모두 처리한다.
					writeTextRecord(byteOut, prevStyleInfo.titleText, prevStyleInfo.titleMemo, prevStyleInfo.titleName, prevStyleInfo.tableType, table.startY, table.startX, table.level, prevStyleInfo.bitmap, prevStyleInfo.bitmapLength);
					ret = true;
					prevStyleInfo.release();
					prevStyleInfo = null;
				}
				if (prevStyleInfo != null) {
					prevStyleInfo.release();
					prevStyleInfo = null;
				}

				table.finish();

				// 테이블에 소속된 쉐입들을 도형으로 변환함
				ObjectList extShapes = ShapeExporter2.layoutShapes(table, new Rect());
				// extShapes is read as startY rows of startX slots; empty slots are null and
				// skipped.
				for (int tr = 0; tr < table.startY; tr += 1) {
					for (int tc = 0; tc < table.startX; tc += 1) {
						int mergeWidth = 0, mergeHeight = 0;
						CellShape newShape = (CellShape) ((ObjectList) extShapes.get(tr)).getAt(tc);
						if (newShape == null) {
							continue;
						}
						ShapeBounds styleOffset = (ShapeBounds) table.textInfo.get(newShape);
						// Example: a cell that starts at column 1 and is met again in slot tc 2
						// has top 1 < 2, so it is written only once.
						if (styleOffset.top < tc || styleOffset.left < tr) {
							// 병합된 셀은 건너뛴다.
							continue;
						}

						StyleInfo styleInfo = parseStyle(newShape.getStyleClass());
						if (styleInfo == null) {
							// 스타일이 없는 셀은 건너뛴다.
							continue;
						}

						// 세로병합 가로병합 셀위치
						mergeWidth = styleOffset.bottom;
						// mergeWidth comes from bottom and mergeHeight from right; they reach
						// writeCellRecord as colspan and rowspan.
						mergeHeight = styleOffset.right;

						String paragraph;
						if (!OZ.isNullOrEmpty(styleInfo.labelParagraph)) {
							paragraph = styleInfo.labelParagraph;
						} else if (!OZ.isNullOrEmpty(styleInfo.rightText)) {
							paragraph = styleInfo.rightText;
						} else {
							paragraph = newShape.getText();
						}

						// With a title, every styled cell becomes a TC record with alignHorizontal
						// 1, even when its own ub is not 1; without one, only cells whose ub is 1
						// are written, as label records.
						if (titleExist) {
							// 타이틀이 기록된이후에는 남은 셀을 모두 처리한다.
							writeCellRecord(byteOut, tc, tr, mergeWidth, mergeHeight, 0, styleInfo.cellType, 1, styleInfo.labelName, styleInfo.labelText, paragraph, styleInfo.bitmap, styleInfo.bitmapLength);
						}
						// 테두리를 사용하지 않는 셀은 건너뛴다.
						else if (!styleInfo.useBorder) {
							styleInfo.release();
							styleInfo = null;
							continue;
						}
						// 라벨
						else if (newShape.getKind() == 1) {

							// 기호
							if (styleInfo.type == 1) {
								writeLabelRecord(byteOut, "PT", styleInfo.labelName, styleInfo.labelText, paragraph, styleInfo.bitmap, styleInfo.bitmapLength);
							}
							// 기호 라벨
							else if (styleInfo.type == 2) {
								writeLabelRecord(byteOut, "OM", styleInfo.labelName, styleInfo.labelText, paragraph, styleInfo.bitmap, styleInfo.bitmapLength);
							}
							// 기타 라벨
							else {
								writeLabelRecord(byteOut, "LH", styleInfo.labelName, styleInfo.labelText, paragraph, styleInfo.bitmap, styleInfo.bitmapLength);
							}
						}
						// 기타
						else {
							String thisParagraph;
							if (!OZ.isNullOrEmpty(styleInfo.rightText)) {
								thisParagraph = styleInfo.rightText;
							} else {
								thisParagraph = newShape.getText();
							}
							// Non-label cells carry only the rt text or the cell text, with no
							// name, label text or bitmap.
							writeLabelRecord(byteOut, "LH", "", "", thisParagraph, null, -1);
						}
						ret = true;
						styleInfo.release();
						styleInfo = null;
					}
				}

				// 등재된 쉐입을 모두 클리어
				if (extShapes != null) {
					// length and index from the first pass are reused here; the slots are set to
					// null before clear empties the list.
					length = extShapes.count();
					index = 0;
					while (index < length) {
						extShapes.set(index++, null);
					}
					extShapes.clear();
					extShapes = null;
				}
			}
			// 기타 쉐입
			else {
				// Other items produce an LH record with the rt text and bitmap only when their
				// style parses with ub equal to 1.
				currentStyle = parseStyle(((ShapeComponent) sortedShapes.get(i)).getStyleClass());
				if (currentStyle != null) {
					if (!currentStyle.useBorder) {
						currentStyle.release();
						currentStyle = null;
					} else {
						writeLabelRecord(byteOut, "LH", "", "", currentStyle.rightText, currentStyle.bitmap, currentStyle.bitmapLength);
						ret = true;
						currentStyle.release();
						currentStyle = null;
					}
				}
			}
		}

		return ret;
	}

	/** 형식구조체 파서. */
	public StyleInfo parseStyle(String xmlStyle) {
		try {
			if (OZ.isNullOrEmptyText(xmlStyle)) {
				return null;
			}

			FormNode formNode = new FormParser(xmlStyle).parse();
			StyleInfo styleInfo = new StyleInfo();
			if (formNode.getType() == 1) {
				FormNode type;
				AttributeMap xml = (AttributeMap) formNode;
				type = xml.get("type");
				if (type != null && type.getType() == 3) {
					styleInfo.type = OZ.parseIntLenient(type.getValue());
				}
				type = xml.get("ttype");
				if (type != null && type.getType() == 3) {
					styleInfo.tableType = OZ.parseIntLenient(type.getValue());
				}
				type = xml.get("ct");
				if (type != null && type.getType() == 3) {
					styleInfo.cellType = OZ.parseIntLenient(type.getValue());
				}
				type = xml.get("ln");
				if (type != null && type.getType() == 3) {
					styleInfo.labelName = type.getValue();
				}
				type = xml.get("lp");
				if (type != null && type.getType() == 3) {
					styleInfo.labelParagraph = type.getValue();
				}
				type = xml.get("lt");
				if (type != null && type.getType() == 3) {
					styleInfo.labelText = type.getValue();
				}
				type = xml.get("bc");
				if (type != null && type.getType() == 3) {
					// bitmapLength is set from the decoded byte count, which the writers later
					// emit as the BC length.
					styleInfo.bitmap = Base64Encoder2.decode(type.getValue());
					styleInfo.bitmapLength = styleInfo.bitmap.length;
				}
				type = xml.get("tt");
				if (type != null && type.getType() == 3) {
					styleInfo.titleText = type.getValue();
				}
				type = xml.get("tm");
				if (type != null && type.getType() == 3) {
					styleInfo.titleMemo = type.getValue();
				}
				type = xml.get("tn");
				if (type != null && type.getType() == 3) {
					styleInfo.titleName = type.getValue();
				}
				type = xml.get("rt");
				if (type != null && type.getType() == 3) {
					styleInfo.rightText = type.getValue();
				}
				type = xml.get("ub");
				if (type != null && type.getType() == 3) {
					// ub and mt become true only for a value that parses as 1; any other present
					// value sets them false.
					styleInfo.useBorder = (OZ.parseIntLenient(type.getValue()) == 1);
				}
				type = xml.get("mt");
				if (type != null && type.getType() == 3) {
					styleInfo.mtFlag = (OZ.parseIntLenient(type.getValue()) == 1);
				}
			}
			return styleInfo;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * UTF16 문자열을 기록한다.
	 *
	 * @param out
	 *            스트림
	 * @param str
	 *            문자열
	 */
	public void writeUtf16(OZByteArray out, String str) {
		try {
			// Emits two bytes per char, low byte first, with no byte order mark; an exception is
			// printed and the call returns, so the stream can lack the text.
			out.write(str.getBytes("UTF-16LE"));
		} catch (UnsupportedEncodingException u) {
			u.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * UTF8 문자열을 기록한다.
	 *
	 * @param out
	 *            스트림
	 * @param str
	 *            문자열
	 */
	public void writeUtf8(OZByteArray out, String str) {
		try {
			// Used for the tags, whose letters take one byte each in UTF-8; errors are printed and
			// swallowed as in writeUtf16.
			out.write(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException u) {
			u.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 2바이트를 기록한다.
	 *
	 * @param out
	 *            스트림
	 * @param value
	 *            값
	 */
	public void writeShort(OZByteArray out, short value) {
		// Little-endian: the low byte comes first. Example: 0x0102 gives 02 then 01, and -1 gives
		// FF FF.
		byte[] b = new byte[2];
		b[0] = (byte) (value & 0xFF);
		b[1] = (byte) ((value >> 8) & 0xFF);
		try {
			out.write(b);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 1바이트를 기록한다.
	 *
	 * @param out
	 *            스트림
	 * @param value
	 *            값
	 */
	public void writeByte(OZByteArray out, short value) {
		// Only the low 8 bits are written; 0x1FF becomes FF.
		byte b = (byte) (value & 0xFF);
		try {
			out.write(b);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** 라벨 레코드를 기록함. */
	public void writeLabelRecord(OZByteArray byteOut, String prefix, String labelName, String labelText, String labelParagraph, byte[] labelContent, int labelContentLength) {
		// 데이터헤더를 기록
		writeUtf8(byteOut, prefix);
		// A label record is the prefix tag and a zero length, then an optional LN, one or more LP,
		// an optional LT and an optional BC section, each made of a tag, a byte length and a
		// payload.
		writeShort(byteOut, (short) 0);

		// 표식자
		if (!OZ.isNullOrEmptyText(labelName)) {
			writeUtf8(byteOut, "LN");
			// The length counts UTF-16LE bytes, two per char. Example: name AB gives LN, 04 00,
			// then 41 00 42 00.
			writeShort(byteOut, (short) (labelName.length() * 2));
			writeUtf16(byteOut, labelName);
		}

		// 문단텍스트
		if (!OZ.isNullOrEmptyText(labelParagraph)) {
			// Each line of a multi-line paragraph gets its own LP section, and a paragraph without
			// text still gets one LP of length 0. Example: a\nbc gives LP with length 2, then LP
			// with length 4.
			String[] text = StringSplitter.split("\n", labelParagraph);
			String line = "";

			for (int i = 0; i < text.length; i += 1) {
				line = text[i];

				writeUtf8(byteOut, "LP");
				writeShort(byteOut, (short) (line.length() * 2));
				writeUtf16(byteOut, line);
			}

		} else {
			writeUtf8(byteOut, "LP");
			writeShort(byteOut, (short) 0);
			writeUtf16(byteOut, "");
		}

		// 기호텍스트
		if (!OZ.isNullOrEmptyText(labelText)) {
			writeUtf8(byteOut, "LT");
			writeShort(byteOut, (short) (labelText.length() * 2));
			writeUtf16(byteOut, labelText);
		}

		// 배경 비트맵
		if (labelContentLength > 0) {
			writeUtf8(byteOut, "BC");
			// Unlike the text sections, the BC length is the byte count itself, not doubled; a
			// length of 0 or -1 leaves BC out.
			writeShort(byteOut, (short) labelContentLength);
			try {
				byteOut.write(labelContent);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/** 테이블 헤더 레코드를 기록함. */
	public void writeTextRecord(OZByteArray byteOut, String text, String memo, String name, int alignHorizontal, int firstRow, int fistColumn, int lastRow, byte[] backgroundContent, int backgroundLength) {
		// 데이터헤더를 기록
		writeUtf8(byteOut, "TH");
		// TH headers use the same tag, zero length and optional text sections as label records,
		// under TT, TM and TN tags.
		writeShort(byteOut, (short) 0);

		// 테이블 타이틀을 조사
		if (!OZ.isNullOrEmptyText(text)) {
			writeUtf8(byteOut, "TT");
			writeShort(byteOut, (short) (text.length() * 2));
			writeUtf16(byteOut, text);
		}

		// 테이블 메모
		if (!OZ.isNullOrEmptyText(memo)) {
			writeUtf8(byteOut, "TM");
			writeShort(byteOut, (short) (memo.length() * 2));
			writeUtf16(byteOut, memo);
		}

		// 테이블 이름표시자
		if (!OZ.isNullOrEmptyText(name)) {
			writeUtf8(byteOut, "TN");
			writeShort(byteOut, (short) (name.length() * 2));
			writeUtf16(byteOut, name);
		}

		// 배경 비트맵
		if (backgroundLength > 0) {
			writeUtf8(byteOut, "BC");
			writeShort(byteOut, (short) backgroundLength);
			try {
				byteOut.write(backgroundContent);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		// 표시방법
		writeUtf8(byteOut, "TB");
		// The declared 12 bytes are four single bytes and four shorts: align, 0, 0, 2, firstRow,
		// fistColumn, the last-row value and -1.
		writeShort(byteOut, (short) (12));
		writeByte(byteOut, (short) alignHorizontal);
		writeByte(byteOut, (short) 0);
		writeByte(byteOut, (short) 0);
		writeByte(byteOut, (short) 2);
		writeShort(byteOut, (short) firstRow);
		writeShort(byteOut, (short) fistColumn);
		// Callers pass the table's ttype here: 1 or 2 write lastRow (the table level), 3 writes 1,
		// and any other value writes 0.
		switch (alignHorizontal) {
		case 1:
		case 2:
			writeShort(byteOut, (short) lastRow);
			break;
		case 3:
			writeShort(byteOut, (short) 1);
			break;
		default:
			writeShort(byteOut, (short) 0);
			break;
		}
		writeShort(byteOut, (short) -1);
	}

	/** 테이블 셀 레코드를 기록함. */
	public void writeCellRecord(OZByteArray byteOut, int column, int row, int colspan, int rowspan, int borderLeft, int colType, int alignHorizontal, String labelName, String labelText, String labelParagraph, byte[] backgroundContent, int backgroundLength) {
		// 데이터헤더를 기록
		writeUtf8(byteOut, "TC");
		// The declared 12 covers column, row, rowspan and colspan at 2 bytes each, two single
		// bytes and the closing short; the LN, LP, LT and BC sections that follow are not counted.
		writeShort(byteOut, (short) (12));

		// 시작점
		writeShort(byteOut, (short) column);
		writeShort(byteOut, (short) row);

		// 병합점
		writeShort(byteOut, (short) rowspan);
		// colspan is written after rowspan, the reverse of the parameter order.
		writeShort(byteOut, (short) colspan);

		// 표시방법
		writeByte(byteOut, (short) borderLeft);
		writeByte(byteOut, (short) colType);
		// colType 0 ends the record with a zero short and no label sections.
		if (colType == 0) {
			writeShort(byteOut, (short) 0);
			return;
		}

		// Otherwise the closing short holds alignHorizontal, and the label sections follow in the
		// same layout as writeLabelRecord.
		writeShort(byteOut, (short) alignHorizontal);

		// 표식자
		if (!OZ.isNullOrEmptyText(labelName)) {
			writeUtf8(byteOut, "LN");
			writeShort(byteOut, (short) (labelName.length() * 2));
			writeUtf16(byteOut, labelName);
		}

		// 문단텍스트
		if (!OZ.isNullOrEmptyText(labelParagraph)) {
			String[] text = StringSplitter.split("\n", labelParagraph);
			String line = "";

			for (int i = 0; i < text.length; i += 1) {
				line = text[i];

				writeUtf8(byteOut, "LP");
				writeShort(byteOut, (short) (line.length() * 2));
				writeUtf16(byteOut, line);
			}

		} else {
			writeUtf8(byteOut, "LP");
			writeShort(byteOut, (short) 0);
			writeUtf16(byteOut, "");
		}

		// 기호텍스트
		if (!OZ.isNullOrEmptyText(labelText)) {
			writeUtf8(byteOut, "LT");
			writeShort(byteOut, (short) (labelText.length() * 2));
			writeUtf16(byteOut, labelText);
		}

		// 배경 비트맵
		if (backgroundLength > 0) {
			writeUtf8(byteOut, "BC");
			writeShort(byteOut, (short) backgroundLength);
			try {
				byteOut.write(backgroundContent);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
