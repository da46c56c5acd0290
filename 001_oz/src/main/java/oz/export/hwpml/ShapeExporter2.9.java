package oz.export.hwpml;

import java.io.IOException;

import app.core.BarcodeException;
import app.core.FileUtil;
import app.core.OZ;
import app.core.ObjectList;
import app.core.OZByteArray;
import app.core.StringMap;
import app.core.StringRef;
import oz.client.canvas.BaseCanvas;
import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeTypes;
import oz.export.ExportUtil;
import oz.util.Base64Encoder;
import oz.util.ResourceLoader;
import oz.viewer.layout.PageItem;
import oz.viewer.settings2.ShapeItem;
import oz.viewer.util.NumberUtil;

/**
 * Writes shapes, pictures, fonts and character styles of a report page as HWPML markup. Picture
 * data is added as Base64 bin items through the static addBinItem.
 */
public class ShapeExporter2
{
	private PageItem canvas;
	private ShapeItem exportOptions;
	private Counters counters;
	private ObjectList shapes;
	private StringMap document;
	private oz.util.TextBuffer out;
	private oz.viewer.controller.ReportController viewerContext;

	private static final int STYLE_DROPSHADOW = 2;
	private static final int STYLE_OUTLINE = 3;

	private StringMap faceIndex;
	private StringMap charShapes;
	private ObjectList lastImage;
	private IdTable context;
	private ObjectList lines;
	private double originX, originY;
	private double footerHeight;
	private StringMap docInfo;
	private int binItemCount;

	/**
	 * Resolves the cell's font through the document repository and registers it as a font file.
	 * Returns -1 when the name is blank, there is no repository, or loading fails.
	 */
	private int findFontId(CellShape cell)
	{
		int result = -1;

		String fontName = cell.getFontName().trim();
		float fontSize = 0, charSpacing = 0;
		// A font is looked up when the text size is not negative, or when the control type is none
		// of 5, 6, 7, 15, 16 or 17. In both cases the trimmed font name must be non-empty.
		if ((cell.getTextSize() >= 0
				|| (cell.getControlType() != 5
					&& cell.getControlType() != 6
					&& cell.getControlType() != 7
					&& cell.getControlType() != 15
					&& cell.getControlType() != 16
					&& cell.getControlType() != 17))
			&& fontName.length() != 0)
		{
			oz.client.cache2.RepositoryAgent repo = cell.document.getRepository();
			if (repo == null) {
				return result;
			}

			oz.client.cache2.ResourcePath items = new oz.client.cache2.ResourcePath();
			int objType = repo.resolve(new StringRef(fontName), items);
			// A connector item is always handled as type 3, so it goes through the repository load
			// in the default branch, whatever resolve returned.
			if (repo.isConnectorItem(fontName)) {
				objType = 3;
			}
			switch (objType) {
				case 6:
					fontName = items.mime + items.getPath();
					break;
				case 4:
					break;
				case 2:
					fontName = items.alias;
					// A local path that does not exist becomes an empty name, and the load below
					// is then expected to fail and be ignored.
					if (!FileUtil.fileExists(fontName)) {
						fontName = "";
					}
					break;
				case 5:
					fontName = items.alias;
					if (!FileUtil.fileExists(fontName)) {
						fontName = "";
					}
					break;
				// Unresolved or connector items return here. They never reach the ResourceLoader
				// step. A failed load gives -1 and registers nothing.
				default:
					// Load the item through the repository
					StringRef itemData = new StringRef(null);
					StringRef itemAlias = new StringRef(fontName);
					OZByteArray itemBuf;
					try {
						repo.loadItem(itemAlias, itemData, false);
						fontName = (String)itemAlias.value;
						itemBuf = (OZByteArray)itemData.value;
					} catch (IOException e) {
						itemBuf = null;
					}
					return itemBuf == null ? -1 : ShapeExporter2.registerFontFile(fontName);
			}

			common.io.resource.ResourceHandle rh = null;
			// The handle is opened only to prove the file can be read. It is closed in finally,
			// even when the function returns early from inside try.
			try {
				rh = ResourceLoader.loadFile(fontName);
				return ShapeExporter2.registerFontFile(fontName);
			} catch (Throwable e) {
				// ignore
			} finally {
				if (rh != null) {
					rh.close();
				}
			}
		}
		return result;
	}
	/**
	 * Renders the shape at the export DPI and stores it as a bin item. It returns the bin index,
	 * or -1 when rendering fails and strict export is off.
	 */
	private int registerImage(ShapeComponent cell)
	{
		// PNG is used only for shape type 57 that is fit to frame or has stretch mode 0, and is
		// transparent or has alpha. Everything else becomes JPEG, so any alpha channel is lost.
		boolean isPng = cell.getShapeType() == 57
			&& (cell.isFitToFrame() || ((CellShape)cell).getStretchMode() == 0)
			&& (((CellShape)cell).isTransparent() || oz.export.word.GeometryUtil.hasAlpha((CellShape)cell));
		String suffix = isPng ? "png" : "jpg";
		boolean isChart = ShapeTypes.isChartType(cell.getShapeType()) && ((CellShape)cell).getSubType() == 11;
		try {
			byte[] image = renderBytes(cell, exportOptions.getDpi(), false, false, isPng, isChart);
			String contents = new Base64Encoder().encode(image);
			return ShapeExporter2.addBinItem(contents, suffix);
		} catch (Throwable t0) {
			// With strict export on, any render failure becomes a RenderException. With it off,
			// the failure is swallowed.
			if (cell.document.getOptions().isStrictExport()) {
				throw new engine.error.RenderException(t0.getMessage());
			}
		}
		return -1;
	}
	private void insertPicture(ShapeComponent cell)
	{
		writeBinPicture(cell, registerImage(cell));
	}
	/**
	 * Writes the cell with a temporarily widened text inset, then restores the inset and adds a
	 * picture of the same shape.
	 */
	private void exportWithOffset(BaseCanvas canvas, ShapeComponent cell, ReportPage orientation)
	{
		double savedInset = ((CellShape)cell).getTextInset();
		// Widen the text inset while writing unless flag bit 1 is set
		if ((cell.document.settings.flags & 1) == 0) {
			double d = ((CellShape)cell).getBaseInset() + 4;
			((CellShape)cell).setTextInset(d);
		}
		writeShape(canvas, (CellShape)cell, orientation);
		((CellShape)cell).setTextInset(savedInset);
		writePictureTag(cell);
	}
	/**
	 * Emits a PICTURE element for the rendered frame. Every error is logged and dropped, so a
	 * failed picture leaves no partial tag only when it fails before the first append.
	 */
	private void writePictureTag(ShapeComponent shape)
	{
		try {
			// Render image bytes
			ValueList frameDim = new ValueList(0.0, 0.0, 12, 12);
			byte[] bytes = renderFrameBytes(shape, frameDim, exportOptions.getDpi());
			if (bytes == null) {
				return;
			}
			// Add picture resource to document
			String imageData = new Base64Encoder().encode(bytes);
			int imageIdx = ShapeExporter2.addBinItem(imageData, "jpg");
			// Coordinates are relative to the export origin and scaled by 100. For example, left
			// 12.5, originX 2 and frame x 0.5 give 1100.
			double originLeft = (shape.getLeft() - originX + frameDim.x) * 100;
			double originTop = (shape.getTop() - originY + frameDim.y) * 100;
			double width = frameDim.width * 100;
			double height = frameDim.height * 100;
			// Write tag
			if (bytes != null) {
				String s = "<PICTURE>" + shapeObjectXml(originLeft, originTop, width, height);
				s += shapeComponentXml(width, height);
				out.append2(s);
				s = "<IMAGERECT X0=\"0\" Y0=\"0\" X1=\"" + NumberUtil.doubleToIntString(width);
				s += "\" Y1=\"0\" X2=\"";
				s += NumberUtil.doubleToIntString(width);
				s += "\" Y2=\"";
				s += NumberUtil.doubleToIntString(height);
				s += "\" X3=\"0\" Y3=\"";
				s += NumberUtil.doubleToIntString(height);
				s += "\"/>\n";
				out.append2(s);
				out.append2("<IMAGECLIP Left=\"0\" Top=\"0\" Right=\"0\" Bottom=\"0\"/>\n");
				out.append2("<INSIDEMARGIN Left=\"0\" Right=\"0\" Top=\"0\" Bottom=\"0\"/>\n");
				// The bin index is written as returned by addBinItem. binItemCount counts pictures
				// written by this method only.
				s = "<IMAGE Bright=\"0\" Contrast=\"0\" Effect=\"RealPic\" BinItem=\"" + imageIdx;
				binItemCount++;
				s += "\"/>\n";
				out.append2(s);
				out.append2("</PICTURE>\n");
			}
		} catch (Throwable t) {
			BarcodeException.printStackTrace_Debug(t);
		}
	}
	/**
	 * Snaps a line width to the nearest listed step at or above it. For example, 0.35 gives "0.4".
	 */
	private String formatWidth(double width)
	{
		String o;

		// Widths above 5 are capped at "5.0". Zero, negative and NaN widths fall to the final else
		// and give "0.1".
		if (width > 0 && width<=0.1) {
			o = "0.1";
		}
		else if (width>0.1 && width<=0.12) {
			o = "0.12";
		}
		else if (width>0.12 && width<=0.15) {
			o = "0.15";
		}
		else if (width>0.15 && width<=0.2) {
			o = "0.2";
		}
		else if (width>0.2 && width<=0.25) {
			o = "0.25";
		}
		else if (width>0.25 && width<=0.3) {
			o = "0.3";
		}
		else if (width>0.3 && width<=0.4) {
			o = "0.4";
		}
		else if (width>0.4 && width<=0.5) {
			o = "0.5";
		}
		else if (width>0.5 && width<=0.6) {
			o = "0.6";
		}
		else if (width>0.6 && width<=0.7) {
			o = "0.7";
		}
		else if (width>0.7 && width<=1) {
			o = "1.0";
		}
		else if (width>1 && width<=1.5) {
			o = "1.5";
		}
		else if (width>1.5 && width<=2) {
			o = "2.0";
		}
		else if (width>2 && width<=3) {
			o = "3.0";
		}
		else if (width>3 && width<=4) {
			o = "4.0";
		}
		else if (width>4 && width<=5) {
			o = "5.0";
		}
		else if (width>5) {
			o = "5.0";
		}
		else {
			o = "0.1";
		}
		return o;
	}

	/**
	 * Seeds the fixed character shapes with ids 0 to 4. These must match the five blocks
	 * hard-coded in writeCharShapes.
	 */
	private void initCharShapes()
	{
		// Only charShapes is cleared. faceIndex and lastImage keep earlier entries, so calling
		// this twice appends the five TextElements again.
		charShapes.clear();
		faceIndex.put("굴림", 0);
		faceIndex.put("바탕", 1);

		// 0~1
		int fontSize = 10;
		int fontColor = ExportUtil.fromRgb(OZ.rgb(0, 0, 0));
		boolean italic = false;
		boolean bold = false;
		String lineInfo;
		lineInfo = "바탕," + NumberUtil.intToString(fontSize);
		lineInfo += "," + NumberUtil.intToString(fontColor);
		lineInfo += "," + NumberUtil.intToString(italic ? 1:0);
		lineInfo += "," + NumberUtil.intToString(bold ? 1:0);
		// Keys are "face,size,color,italic,bold". A new style must build its key in exactly this
		// form to find an existing id.
		charShapes.put(lineInfo, 0);

		lineInfo = "굴림," + NumberUtil.intToString(fontSize);
		lineInfo += "," + NumberUtil.intToString(fontColor);
		lineInfo += "," + NumberUtil.intToString(italic ? 1:0);
		lineInfo += "," + NumberUtil.intToString(bold ? 1:0);
		charShapes.put(lineInfo, 1);

		// 2~4
		fontSize = 9;
		lineInfo = "바탕," + NumberUtil.intToString(fontSize);
		lineInfo += "," + NumberUtil.intToString(fontColor);
		lineInfo += "," + NumberUtil.intToString(italic ? 1:0);
		lineInfo += "," + NumberUtil.intToString(bold ? 1:0);
		charShapes.put(lineInfo, 2);
		lineInfo = "굴림," + NumberUtil.intToString(fontSize);
		lineInfo += "," + NumberUtil.intToString(fontColor);
		lineInfo += "," + NumberUtil.intToString(italic ? 1:0);
		lineInfo += "," + NumberUtil.intToString(bold ? 1:0);
		charShapes.put(lineInfo, 3);
		fontSize = 8;
		lineInfo = "바탕," + NumberUtil.intToString(fontSize);
		lineInfo += "," + NumberUtil.intToString(fontColor);
		lineInfo += "," + NumberUtil.intToString(italic ? 1:0);
		lineInfo += "," + NumberUtil.intToString(bold ? 1:0);
		charShapes.put(lineInfo, 4);

		// The second argument is the face index into faceIndex: 1 for 바탕, 0 for 굴림. This matches
		// the FONTID values written for ids 0 to 4.
		lastImage.append(new TextElement(0, 1, "바탕", 10, fontColor));
		lastImage.append(new TextElement(1, 0, "굴림", 10, fontColor));
		lastImage.append(new TextElement(2, 1, "바탕", 9, fontColor));
		lastImage.append(new TextElement(3, 0, "굴림", 9, fontColor));
		lastImage.append(new TextElement(4, 1, "바탕", 8, fontColor));
	}

	/**
	 * Closes an open FONT element. The caller must already have written the opening tag and face
	 * attributes.
	 */
	private String typeInfoXml()
	{
		String o = "<TYPEINFO FamilyType=\"2\" SerifStyle=\"11\" "
			+ "Weight=\"6\" Proportion=\"0\" Contrast=\"0\" StrokeVariation=\"1\" "
			+ "ArmStyle=\"1\" Letterform=\"1\" "
			+ "Midline=\"1\" XHeight=\"1\"/>\n";
		o += "</FONT>\n";
		return o;
	}

	private String tabDefListXml()
	{
		String o = "";

		// Count must equal the number of TABDEF entries that follow, which is 4.
		o += "<TABDEFLIST Count=\"4\">";
		o += "<TABDEF Id=\"0\" AutoTabLeft=\"false\" AutoTabRight=\"false\"/>\n";
		o += "<TABDEF Id=\"1\" AutoTabLeft=\"true\" AutoTabRight=\"false\"/>\n";
		o += "<TABDEF Id=\"2\" AutoTabLeft=\"false\" AutoTabRight=\"true\"/>\n";
		o += "<TABDEF Id=\"3\" AutoTabLeft=\"false\" AutoTabRight=\"false\">";
		o += "<TABITEM Pos=\"0\" Type=\"Left\"/>\n";
		o += "</TABDEF>\n";
		o += "</TABDEFLIST>\n";

		return o;
	}

	private void writeCharShapes(oz.util.TextBuffer out)
	{
		out.append2("<CHARSHAPE Id=\"0\" Height=\"1000\" TextColor=\"0\" ShadeColor=\"4294967295\" UseFontSpace=\"true\" UseKerning=\"false\" SymMark=\"0\">"
				+ "<FONTID Hangul=\"1\" Latin=\"1\" Hanja=\"1\" Japanese=\"1\" Other=\"1\" Symbol=\"1\" User=\"1\"/>\n");
		out.append2(
				"<RATIO Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
				+ "<CHARSPACING Hangul=\"-5\" Latin=\"-5\" Hanja=\"-5\" Japanese=\"-5\" Other=\"-5\" Symbol=\"-5\" User=\"-5\"/>\n"
				+ "<RELSIZE Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
				+ "<CHAROFFSET Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>\n");
		out.append2("</CHARSHAPE>\n");
		out.append2("<CHARSHAPE Id=\"1\" Height=\"1000\" TextColor=\"0\" ShadeColor=\"4294967295\" UseFontSpace=\"true\" UseKerning=\"false\" SymMark=\"0\">"
				+ "<FONTID Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>\n");
		out.append2(
				"<RATIO Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
				+ "<CHARSPACING Hangul=\"-5\" Latin=\"-5\" Hanja=\"-5\" Japanese=\"-5\" Other=\"-5\" Symbol=\"-5\" User=\"-5\"/>\n"
				+ "<RELSIZE Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
				+ "<CHAROFFSET Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>\n");
		out.append2("</CHARSHAPE>\n");

		out.append2("<CHARSHAPE Id=\"2\" Height=\"900\" TextColor=\"0\" ShadeColor=\"4294967295\" UseFontSpace=\"true\" UseKerning=\"false\" SymMark=\"0\">"
				+ "<FONTID Hangul=\"1\" Latin=\"1\" Hanja=\"1\" Japanese=\"1\" Other=\"1\" Symbol=\"1\" User=\"1\"/>\n");
		out.append2("<RATIO Hangul=\"95\" Latin=\"95\" Hanja=\"95\" Japanese=\"95\" Other=\"95\" Symbol=\"95\" User=\"95\"/>\n"
						+ "<CHARSPACING Hangul=\"-5\" Latin=\"-5\" Hanja=\"-5\" Japanese=\"-5\" Other=\"-5\" Symbol=\"-5\" User=\"-5\"/>\n"
						+ "<RELSIZE Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
						+ "<CHAROFFSET Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>\n");
		out.append2("</CHARSHAPE>\n");
		out.append2("<CHARSHAPE Id=\"3\" Height=\"900\" TextColor=\"0\" ShadeColor=\"4294967295\" UseFontSpace=\"true\" UseKerning=\"false\" SymMark=\"0\">"
				+ "<FONTID Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>\n");
		out.append2("<RATIO Hangul=\"98\" Latin=\"98\" Hanja=\"98\" Japanese=\"98\" Other=\"98\" Symbol=\"98\" User=\"98\"/>\n"
						+ "<CHARSPACING Hangul=\"-5\" Latin=\"-5\" Hanja=\"-5\" Japanese=\"-5\" Other=\"-5\" Symbol=\"-5\" User=\"-5\"/>\n"
						+ "<RELSIZE Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
						+ "<CHAROFFSET Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>\n");
		out.append2("</CHARSHAPE>\n");
		out.append2("<CHARSHAPE Id=\"4\" Height=\"800\" TextColor=\"0\" ShadeColor=\"4294967295\" UseFontSpace=\"true\" UseKerning=\"false\" SymMark=\"0\">"
				+ "<FONTID Hangul=\"1\" Latin=\"1\" Hanja=\"1\" Japanese=\"1\" Other=\"1\" Symbol=\"1\" User=\"1\"/>\n");
		out.append2("<RATIO Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
						+ "<CHARSPACING Hangul=\"-5\" Latin=\"-5\" Hanja=\"-5\" Japanese=\"-5\" Other=\"-5\" Symbol=\"-5\" User=\"-5\"/>\n"
						+ "<RELSIZE Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
						+ "<CHAROFFSET Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>\n");
		out.append2("</CHARSHAPE>\n");

		// Ids 0~4 are written above; only the added char shapes follow
		for (int i = 0 ; i < lastImage.count(); i++) {
			TextElement elem = (TextElement)lastImage.itemAt(i);
			if (elem.id >= 0x05) {
				String fontStyleStr = "<CHARSHAPE Id=\"" + NumberUtil.intToString(elem.id);
				// Height is the point size times 100. For example, size 10 gives 1000.
				fontStyleStr += "\" Height=\"" + NumberUtil.intToString(elem.size * 100);
				fontStyleStr += "\" TextColor=\"" + NumberUtil.intToString(elem.color);
				fontStyleStr += "\" ShadeColor=\"4294967295\" UseFontSpace=\"true\" UseKerning=\"false\" SymMark=\"0\">";
				fontStyleStr += "<FONTID Hangul=\"" + NumberUtil.intToString(elem.fontId);
				fontStyleStr += "\" Latin=\"" + NumberUtil.intToString(elem.fontId);
				fontStyleStr += "\" Hanja=\"" + NumberUtil.intToString(elem.fontId);
				fontStyleStr += "\" Japanese=\"" + NumberUtil.intToString(elem.fontId);
				fontStyleStr += "\" Other=\"" + NumberUtil.intToString(elem.fontId);
				fontStyleStr += "\" Symbol=\"" + NumberUtil.intToString(elem.fontId);
				fontStyleStr += "\" User=\"" + NumberUtil.intToString(elem.fontId);
				fontStyleStr += "\"/>\n";
				out.append2(fontStyleStr);
				// The width ratio is clamped by ExportUtil.clampPercent before use.
				int ratio = ExportUtil.clampPercent(elem.widthScale);

				fontStyleStr = String.format("<RATIO Hangul=\"%d\" Latin=\"%d\" Hanja=\"%d\" Japanese=\"%d\" Other=\"%d\" Symbol=\"%d\" User=\"%d\"/>\n"
											, ratio, ratio, ratio, ratio, ratio, ratio, ratio);
				out.append2(fontStyleStr);

				int csGap;
				// Zero spacing keeps the default -5. Otherwise the value is spacing×100−5, clamped
				// to the range -50..50. For example, 0.3 gives 25, and 1.0 gives 95, clamped to
				// 50.
				if (elem.spacing == 0.0) {
					out.append2("<CHARSPACING Hangul=\"-5\" Latin=\"-5\" Hanja=\"-5\" Japanese=\"-5\" Other=\"-5\" Symbol=\"-5\" User=\"-5\"/>\n");
				} else {
					if (elem.size > 0) {
						csGap = (int) OZ.roundToLong(elem.spacing * 100);
					} else {
						csGap = (int) OZ.roundToLong(elem.spacing * 100);
					}
					csGap = csGap - 5;
					if (csGap > 50) {
						csGap = 50;
					} else if (csGap < -50) {
						csGap = -50;
					}
					fontStyleStr = String.format("<CHARSPACING Hangul=\"%d\" Latin=\"%d\" Hanja=\"%d\" Japanese=\"%d\" Other=\"%d\" Symbol=\"%d\" User=\"%d\"/>\n"
								, csGap, csGap, csGap, csGap, csGap, csGap, csGap);
					out.append2(fontStyleStr);
				}

				out.append2("<RELSIZE Hangul=\"100\" Latin=\"100\" Hanja=\"100\" Japanese=\"100\" Other=\"100\" Symbol=\"100\" User=\"100\"/>\n"
							+ "<CHAROFFSET Hangul=\"0\" Latin=\"0\" Hanja=\"0\" Japanese=\"0\" Other=\"0\" Symbol=\"0\" User=\"0\"/>\n");
				if (elem.italic) {
					out.append2("<ITALIC/>\n");
				}
				if (elem.bold) {
					out.append2("<BOLD/>\n");
				}
				if (elem.underline) {
					out.append2("<UNDERLINE Type=\"Bottom\" Shape=\"Solid\" Color=\"0\"/>\n");
				}
				if (elem.superscript) {
					out.append2("<SUPERSCRIPT/>\n");
				}
				if (elem.subscript) {
					out.append2("<SUBSCRIPT/>\n");
				}
				if (elem.strikeout) {
					out.append2("<STRIKEOUT Color=\"0\" Shape=\"Solid\" Type=\"Continuous\"/>\n");
				}

				// Drop shadow and outline both become a SHADOW element. Only the colour differs.
				if (elem.effect == STYLE_DROPSHADOW || elem.effect == STYLE_OUTLINE) {
					// Smaller fonts get a larger shadow offset
					int newY = 0;
					int newX = 0;
					// The offset shrinks as the font grows: size ≤10 gives 5, ≤20 gives 4, ≤30
					// gives 3, and larger sizes give 2.
					if (elem.size <= 10) {
						newY = 5;
						newX = 5;
					} else if (elem.size <= 20) {
						newY = 4;
						newX = 4;
					} else if(elem.size <= 30) {
						newY = 3;
						newX = 3;
					} else {
						newY = 2;
						newX = 2;
					}

					if (elem.effect == STYLE_DROPSHADOW) {
						fontStyleStr = String.format("<SHADOW Color=\"0\" OffsetX=\"%d\" OffsetY=\"%d\" Type=\"Drop\"/>\n"
								, newY, newX);
					} else if (elem.effect == STYLE_OUTLINE) {
						fontStyleStr = String.format("<SHADOW Color=\"14474460\" OffsetX=\"%d\" OffsetY=\"%d\" Type=\"Drop\"/>\n"
								, newY, newX);
					}
					out.append2(fontStyleStr);
				}

				out.append2("</CHARSHAPE>\n");
			}
		}

	}
}
