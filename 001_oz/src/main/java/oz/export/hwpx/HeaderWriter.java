/*
 * Writes the hh:head XML part of a document export by pushing literal XML fragments through the
 * inherited writeText, in one fixed order. writeHeader reads four ObjectLists and a section count
 * from an ElementGroup, then writes the refList children in sequence: font faces, border fills,
 * character properties, tab properties, numberings, paragraph properties and styles.
 * Document-level options follow the refList. Character and paragraph properties each start with a
 * block of constant built-in entries and then add one entry per document item, and their itemCnt
 * attributes add the built-in counts to the list sizes. The built-in styles, tabs and numbering
 * are constants that refer to built-in ids by number, so ids produced elsewhere have to line up
 * with them.
 */
package oz.export.hwpx;

import app.core.OZ;
import app.core.ObjectList;
import oz.export.cache.entries.ChartSettings;
import oz.export.cache.entries.ElementGroup;
import oz.export.cache.entries.ParaShape;
import oz.export.cache.entries.Section;
import oz.export.cache.entries.ShapeStyle;
import oz.export.cache.entries.Size;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

/**
 * Declares no fields of its own; all output goes through writeText inherited from HwpxWriter, onto
 * the stream handed to the superclass constructor.
 */
public class HeaderWriter extends HwpxWriter {

	/**
	 * Only forwards the stream; nothing else is prepared here, so writeHeader can be called
	 * straight after construction.
	 */
	public HeaderWriter(BaseStream stream) {
		super(stream);
	}

	/**
	 * The calls must keep this order: writeHeadStart opens hh:head and hh:refList, each following
	 * writer appends the next refList child, and writeHeadEnd closes refList before writing the
	 * trailing compatibility and option elements.
	 */
	public void writeHeader(ElementGroup group) {
		// The group's lists are used under their accessor names: outlines feed font faces, notes
		// feed border fills, rulers feed character shapes and stamps feed paragraph shapes. Each
		// element is cast by the writer that walks the list, so an element of the wrong type
		// throws ClassCastException at that point.
		ObjectList fontfaces = group.getOutlines();
		ObjectList borderFills = group.getNotes();
		ObjectList charProps = group.getRulers();
		ObjectList paraProps = group.getStamps();
		// The stylesheet count becomes the secCnt attribute; for example, three stylesheets give
		// secCnt="3".
		writeHeadStart(group.getStylesheets().size());
		writeFontFaces(fontfaces);
		// Border fills are written before character and paragraph properties, and both of those
		// refer back to border fill ids through borderFillIDRef.
		writeBorderFills(borderFills);
		writeCharProperties(charProps);
		writeTabProperties();
		writeNumberings();
		writeParaProperties(paraProps);
		writeStyles();
		writeHeadEnd();
	}

	/**
	 * Writes the XML declaration and an opening hh:head tag that binds every namespace prefix used
	 * later, then writes beginNum and opens refList, which stays open until writeHeadEnd.
	 */
	private void writeHeadStart(int sectionCount) {
		writeText("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
		writeText("<hh:head xmlns:ha=\"http://www.hancom.co.kr/hwpml/2011/app\"");
		writeText(" xmlns:hp=\"http://www.hancom.co.kr/hwpml/2011/paragraph\"");
		writeText(" xmlns:hp10=\"http://www.hancom.co.kr/hwpml/2016/paragraph\"");
		writeText(" xmlns:hs=\"http://www.hancom.co.kr/hwpml/2011/section\"");
		writeText(" xmlns:hc=\"http://www.hancom.co.kr/hwpml/2011/core\"");
		writeText(" xmlns:hh=\"http://www.hancom.co.kr/hwpml/2011/head\"");
		writeText(" xmlns:hhs=\"http://www.hancom.co.kr/hwpml/2011/history\"");
		writeText(" xmlns:hm=\"http://www.hancom.co.kr/hwpml/2011/master-page\"");
		writeText(" xmlns:hpf=\"http://www.hancom.co.kr/schema/2011/hpf\"");
		writeText(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");
		writeText(" xmlns:opf=\"http://www.idpf.org/2007/opf/\"");
		writeText(" xmlns:ooxmlchart=\"http://www.hancom.co.kr/hwpml/2016/ooxmlchart\"");
		writeText(" xmlns:hwpunitchar=\"http://www.hancom.co.kr/hwpml/2016/HwpUnitChar\"");
		writeText(" xmlns:epub=\"http://www.idpf.org/2007/ops\"");
		writeText(" xmlns:config=\"urn:oasis:names:tc:opendocument:xmlns:config:1.0\"");
		// The opening tag is built across several writeText calls, so secCnt and the closing '>'
		// must follow the namespace declarations with no other output in between.
		writeText(" version=\"1.5\" secCnt=\"");
		writeText(NumberUtil.intToString(sectionCount));
		writeText("\">");
		// Every start number (page, footnote, endnote, picture, table, equation) is fixed at 1 and
		// does not depend on the group.
		writeText("<hh:beginNum page=\"1\" footnote=\"1\" endnote=\"1\" pic=\"1\" tbl=\"1\" equation=\"1\"/>");
		writeText("<hh:refList>");
	}

	/**
	 * Must run last, because it closes the refList opened in writeHeadStart and then closes
	 * hh:head; everything it writes is constant.
	 */
	private void writeHeadEnd() {
		writeText("</hh:refList>");
		writeText("<hh:compatibleDocument targetProgram=\"HWP201X\">");
		writeText("<hh:layoutCompatibility/>");
		writeText("</hh:compatibleDocument>");
		writeText("<hh:docOption>");
		writeText("<hh:linkinfo path=\"\" pageInherit=\"1\" footnoteInherit=\"0\"/>");
		writeText("</hh:docOption>");
		writeText("<hh:trackchageConfig flags=\"56\"/>");
		writeText("</hh:head>");
	}

	/**
	 * itemCnt is the list size, and the loop writes exactly that many fontface entries, so the two
	 * always agree; an empty list gives itemCnt="0" and no children.
	 */
	private void writeFontFaces(ObjectList fontfaces) {
		int cnt = fontfaces.size();
		writeText("<hh:fontfaces itemCnt=\"");
		writeText(NumberUtil.intToString(cnt));
		writeText("\">");
		for (int i = 0; i < cnt; i++) {
			// Each element must be a Section: its title becomes the language and its items become
			// the fonts.
			writeFontFace((Section) fontfaces.get(i));
		}
		writeText("</hh:fontfaces>");
	}

	/**
	 * Writes one language group; fontCnt equals the number of items, and the loop below writes
	 * that many fonts.
	 */
	private void writeFontFace(Section section) {
		ObjectList fonts = section.getItems();
		int cnt = fonts.size();
		writeText("<hh:fontface lang=\"");
		// The title is written straight into the lang attribute, so it must already be a value the
		// format accepts for that attribute.
		writeText(section.getTitle());
		writeText("\" fontCnt=\"");
		writeText(NumberUtil.intToString(cnt));
		writeText("\">");
		for (int i = 0; i < cnt; i++) {
			writeFont((Size) fonts.get(i));
		}
		writeText("</hh:fontface>");
	}

	/**
	 * Writes one font: the Size's numeric size becomes the id and its label becomes the face. The
	 * type, the embedding flag and the typeInfo child are constants.
	 */
	private void writeFont(Size size) {
		writeText("<hh:font id=\"");
		// The built-in charPr entries point at font ids 0 and 1 through fontRef, so those
		// references resolve only if each group holds Sizes with those sizes.
		writeText(NumberUtil.intToString(size.getSize()));
		writeText("\" face=\"");
		writeText(size.getLabel());
		writeText("\" type=\"TTF\" isEmbedded=\"0\">");
		// Every font gets the same typeInfo child, whatever the source font is.
		writeTypeInfo();
		writeText("</hh:font>");
	}

	/**
	 * A single constant classification; nothing from the Size reaches these attributes.
	 */
	private void writeTypeInfo() {
		writeText("<hh:typeInfo familyType=\"FCAT_GOTHIC\" weight=\"6\" proportion=\"0\" contrast=\"0\" strokeVariation=\"1\" armStyle=\"1\" letterform=\"1\" midline=\"1\" xHeight=\"1\"/>");
	}

	/**
	 * Count and loop agree here as they do for font faces, and each element must be a
	 * ChartSettings.
	 */
	private void writeBorderFills(ObjectList borderFills) {
		int cnt = borderFills.size();
		writeText("<hh:borderFills itemCnt=\"");
		writeText(NumberUtil.intToString(cnt));
		writeText("\">");
		for (int i = 0; i < cnt; i++) {
			// Elements are written in list order; each carries its own id from getIndex, so
			// position in the list does not decide the id.
			writeBorderFill((ChartSettings) borderFills.get(i));
		}
		writeText("</hh:borderFills>");
	}

	/**
	 * Maps one ChartSettings onto a borderFill. getIndex is the id that borderFillIDRef attributes
	 * elsewhere point at. The four label/scale/color triples give the left, right, top and bottom
	 * borders, and note, hidden, locked and summary decide the fill.
	 */
	private void writeBorderFill(ChartSettings chartDefault) {
		writeText("<hh:borderFill id=\"");
		writeText(NumberUtil.intToString(chartDefault.getIndex()));
		writeText("\" threeD=\"0\" shadow=\"0\" centerLine=\"NONE\" breakCellSeparateLine=\"0\">");
		// Slash and back slash are switched separately: isEnabled selects CENTER for the slash and
		// isFlagged selects it for the back slash; a false flag writes NONE.
		String strSlash = chartDefault.isEnabled() ? "CENTER" : "NONE";
		String strBackSlash = chartDefault.isFlagged() ? "CENTER" : "NONE";
		writeText("<hh:slash type=\"");
		writeText(strSlash);
		writeText("\" Crooked=\"0\" isCounter=\"");
		// isCounter takes the depth for the slash and the limit for the back slash, written as
		// integers without change.
		writeText(NumberUtil.intToString(chartDefault.getDepth()));
		writeText("\"/>");
		writeText("<hh:backSlash type=\"");
		writeText(strBackSlash);
		writeText("\" Crooked=\"0\" isCounter=\"");
		writeText(NumberUtil.intToString(chartDefault.getLimit()));
		writeText("\"/>");
		writeText("<hh:leftBorder type=\"");
		writeText(chartDefault.getLabel());
		writeText("\" width=\"");
		// The width is the scale value followed by the text " mm", so a scale of 0.12 is written
		// as "0.12 mm"; its format is whatever the value prints as.
		writeText(chartDefault.getScale() + " mm");
		writeText("\" color=\"");
		writeText(chartDefault.getPrimaryColor());
		writeText("\"/>");
		writeText("<hh:rightBorder type=\"");
		writeText(chartDefault.getSecondaryLabel());
		writeText("\" width=\"");
		writeText(chartDefault.getSecondaryScale() + " mm");
		writeText("\" color=\"");
		writeText(chartDefault.getSecondaryColor());
		writeText("\"/>");
		writeText("<hh:topBorder type=\"");
		writeText(chartDefault.getTertiaryLabel());
		writeText("\" width=\"");
		writeText(chartDefault.getTertiaryScale() + " mm");
		writeText("\" color=\"");
		writeText(chartDefault.getTertiaryColor());
		writeText("\"/>");
		writeText("<hh:bottomBorder type=\"");
		writeText(chartDefault.getQuaternaryLabel());
		writeText("\" width=\"");
		writeText(chartDefault.getQuaternaryScale() + " mm");
		writeText("\" color=\"");
		writeText(chartDefault.getQuaternaryColor());
		writeText("\"/>");
		// The diagonal line is always SOLID and 0.1 mm wide; only its color comes from the
		// settings.
		writeText("<hh:diagonal type=\"SOLID\" width=\"0.1 mm\" color=\"");
		writeText(chartDefault.getAccentColor());
		writeText("\"/>");
		// A fillBrush is written only when the note color has text, or when the settings are
		// locked with an image; in every other case the borderFill has borders only.
		if (!OZ.isNullOrEmptyText(chartDefault.getNote())) {
			writeText("<hc:fillBrush>");
			// isHidden selects a two-color gradation built from note and background; otherwise the
			// note color becomes a flat winBrush face color.
			if (chartDefault.isHidden()) {
				// precision selects a gradation preset; a value that matches no case keeps the
				// defaults set below.
				int precision = chartDefault.getPrecision();
				// When the gradation tag is written, op goes into centerX, dim into centerY and cz
				// into angle.
				int op = 0;
				int dim = 0;
				// The defaults are LINEAR, angle 90, center 0,0, running from the note color to
				// the background; precision 2 matches no case and is written with exactly these
				// values.
				int cz = 90;
				String background = chartDefault.getBackground();
				// first and second gradation colors
				String startColor = chartDefault.getNote();
				String endColor = background;
				String strTp = "LINEAR";
				switch (precision) {
				// Angle 0 with the default center, and the color order is unchanged.
				case 1:
					cz = 0;
					break;
				// The only low-numbered preset that changes the type: RADIAL, centered at x 0 and
				// y 100, with angle 0.
				case 3:
					strTp = "RADIAL";
					cz = 0;
					dim = 100;
					break;
				// Presets 4 to 8 reverse the color order so that it runs from the background to
				// the note; preset 4 also moves the center to 100,100 and sets angle 135.
				case 4:
					op = 100;
					dim = 100;
					cz = 135;
					startColor = background;
					endColor = chartDefault.getNote();
					break;
				// Angle 0 with the center at 50,50, and the colors reversed.
				case 5:
					op = 50;
					dim = 50;
					cz = 0;
					startColor = background;
					endColor = chartDefault.getNote();
					break;
				// Keeps the default angle 90 but puts the center at x 50 and y 0, with the colors
				// reversed.
				case 6:
					op = 50;
					dim = 0;
					startColor = background;
					endColor = chartDefault.getNote();
					break;
				// Center at 50,50 with angle 45, and the colors reversed.
				case 7:
					op = 50;
					dim = 50;
					cz = 45;
					startColor = background;
					endColor = chartDefault.getNote();
					break;
				// Center at 50,50 with angle 135, and the colors reversed.
				case 8:
					op = 50;
					dim = 50;
					cz = 135;
					startColor = background;
					endColor = chartDefault.getNote();
					break;
				// Angle 0 like preset 1, but running from the background to the note.
				case 65537:
					startColor = background;
					endColor = chartDefault.getNote();
					cz = 0;
					break;
				// LINEAR at the default angle 90 with centerX 100, and colors from note to
				// background.
				case 65538:
					op = 100;
					break;
				// RADIAL like preset 3, but centered at 100,0 instead of 0,100, and colors from
				// note to background.
				case 65539:
					strTp = "RADIAL";
					op = 100;
					cz = 0;
					break;
				// Same geometry as preset 4 (center 100,100, angle 135), but keeps the
				// note-to-background order.
				case 65540:
					op = 100;
					dim = 100;
					cz = 135;
					break;
				// Same geometry as preset 5, with the note-to-background order.
				case 65541:
					op = 50;
					dim = 50;
					cz = 0;
					break;
				// Center at 50,50 with angle 90; the explicit color assignment repeats the
				// defaults, so the order stays note to background.
				case 65542:
					op = 50;
					dim = 50;
					startColor = chartDefault.getNote();
					endColor = background;
					break;
				// Same geometry as preset 7, with the note-to-background order.
				case 65543:
					op = 50;
					dim = 50;
					cz = 45;
					break;
				// Same geometry as preset 8, with the note-to-background order.
				case 65544:
					op = 50;
					dim = 50;
					cz = 135;
					break;
				}
				// For example, precision 4 writes type LINEAR, angle 135, centerX 100 and centerY
				// 100, with the background as the first color and the note as the second.
				writeText("<hc:gradation type=\"");
				writeText(strTp);
				writeText("\" angle=\"");
				writeText(NumberUtil.intToString(cz));
				writeText("\" centerX=\"");
				writeText(NumberUtil.intToString(op));
				writeText("\" centerY=\"");
				writeText(NumberUtil.intToString(dim));
				// step, colorNum, stepCenter and alpha are constants; colorNum stays 2 because
				// exactly two hc:color children follow.
				writeText("\" step=\"255\" colorNum=\"2\" stepCenter=\"50\" ");
				writeText("alpha=\"");
				writeText("0");
				// Redeclares the hc prefix with the same namespace already bound on hh:head, so
				// the binding in effect does not change.
				writeText("\" xmlns:hc=\"http://www.hancom.co.kr/hwpml/2011/core\">");
				writeText("<hc:color value=\"");
				writeText(startColor);
				writeText("\"/>");
				writeText("<hc:color value=\"");
				writeText(endColor);
				writeText("\"/>");
				writeText("</hc:gradation>");
			} else {
				// Flat fill: the note color is the face color and the hatch color is fixed black.
				writeText("<hc:winBrush faceColor=\"");
				writeText(chartDefault.getNote());
				writeText("\" hatchColor=\"#000000\" alpha=\"0\"/>");
			}
			// A locked fill adds an image brush next to the color brush inside the same fillBrush,
			// and names the binary item by the summary text.
			if (chartDefault.isLocked()) {
				writeText("<hc:imgBrush mode=\"TOTAL\">");
				writeText("<hc:img binaryItemIDRef=\"");
				writeText(chartDefault.getSummary());
				writeText("\" bright=\"0\" contrast=\"0\" effect=\"REAL_PIC\" alpha=\"0\"/>");
				writeText("</hc:imgBrush>");
			}
			writeText("</hc:fillBrush>");
		} else if (chartDefault.isLocked()) {
			if (chartDefault.getSummary() != "") {
				writeText("<hc:fillBrush>");
				writeText("<hc:winBrush faceColor=\"#FFFFFF\" hatchColor=\"#000000\" alpha=\"0\"/>");
				writeText("<hc:imgBrush mode=\"TOTAL\">");
				writeText("<hc:img binaryItemIDRef=\"");
				writeText(chartDefault.getSummary());
				writeText("\" bright=\"0\" contrast=\"0\" effect=\"REAL_PIC\" alpha=\"0\"/>");
				writeText("</hc:imgBrush>");
				writeText("</hc:fillBrush>");
			}
		}
		// Closes the borderFill in every fill outcome, including when no fillBrush was written.
		writeText("</hh:borderFill>");
	}

	/**
	 * Document character shapes are written after the built-ins with their getX ids as given;
	 * nothing here renumbers them to start after id 4.
	 */
	private void writeCharProperties(ObjectList charProps) {
		int cnt = charProps.size();
		writeText("<hh:charProperties itemCnt=\"");
		// five built-in char properties precede the document's own
		writeText(NumberUtil.intToString(cnt + 5));
		writeText("\">");
		// The built-ins come first, and the styles from writeStyles refer to charPr ids 0 to 3 by
		// number.
		writeDefaultCharProperties();
		for (int i = 0; i < cnt; i++) {
			writeCharProperty((ShapeStyle) charProps.get(i));
		}
		writeText("</hh:charProperties>");
	}

	/**
	 * Writes charPr ids 0 to 4 with constant values; they differ only in height, fontRef and
	 * ratio, and all of them point to borderFill id 1.
	 */
	private void writeDefaultCharProperties() {
		// Id 0 has height 1000, font id 1 in every language group and ratio 100; the Normal, Body
		// and outline styles use it.
		writeText("<hh:charPr id=\"0\" height=\"1000\" textColor=\"#000000\" shadeColor=\"none\" useFontSpace=\"1\" useKerning=\"0\" symMark=\"NONE\" borderFillIDRef=\"1\">");
		writeText("<hh:fontRef hangul=\"1\" latin=\"1\" hanja=\"1\" japanese=\"1\" other=\"1\" symbol=\"1\" user=\"1\"/>");
		writeText("<hh:ratio hangul=\"100\" latin=\"100\" hanja=\"100\" japanese=\"100\" other=\"100\" symbol=\"100\" user=\"100\"/>");
		writeText("<hh:spacing hangul=\"-5\" latin=\"-5\" hanja=\"-5\" japanese=\"-5\" other=\"-5\" symbol=\"-5\" user=\"-5\"/>");
		writeText("<hh:relSz hangul=\"100\" latin=\"100\" hanja=\"100\" japanese=\"100\" other=\"100\" symbol=\"100\" user=\"100\"/>");
		writeText("<hh:offset hangul=\"0\" latin=\"0\" hanja=\"0\" japanese=\"0\" other=\"0\" symbol=\"0\" user=\"0\"/>");
		writeText("<hh:underline type=\"NONE\" shape=\"SOLID\" color=\"#000000\"/>");
		writeText("<hh:strikeout shape=\"NONE\" color=\"#000000\"/>");
		writeText("<hh:outline type=\"NONE\"/>");
		writeText("<hh:shadow type=\"NONE\" color=\"#C0C0C0\" offsetX=\"10\" offsetY=\"10\"/>");
		writeText("</hh:charPr>");

		// Id 1 is like id 0 but uses font id 0 in every group; the Page Number style uses it.
		writeText("<hh:charPr id=\"1\" height=\"1000\" textColor=\"#000000\" shadeColor=\"none\" useFontSpace=\"1\" useKerning=\"0\" symMark=\"NONE\" borderFillIDRef=\"1\">");
		writeText("<hh:fontRef hangul=\"0\" latin=\"0\" hanja=\"0\" japanese=\"0\" other=\"0\" symbol=\"0\" user=\"0\"/>");
		writeText("<hh:ratio hangul=\"100\" latin=\"100\" hanja=\"100\" japanese=\"100\" other=\"100\" symbol=\"100\" user=\"100\"/>");
		writeText("<hh:spacing hangul=\"-5\" latin=\"-5\" hanja=\"-5\" japanese=\"-5\" other=\"-5\" symbol=\"-5\" user=\"-5\"/>");
		writeText("<hh:relSz hangul=\"100\" latin=\"100\" hanja=\"100\" japanese=\"100\" other=\"100\" symbol=\"100\" user=\"100\"/>");
		writeText("<hh:offset hangul=\"0\" latin=\"0\" hanja=\"0\" japanese=\"0\" other=\"0\" symbol=\"0\" user=\"0\"/>");
		writeText("<hh:underline type=\"NONE\" shape=\"SOLID\" color=\"#000000\"/>");
		writeText("<hh:strikeout shape=\"NONE\" color=\"#000000\"/>");
		writeText("<hh:outline type=\"NONE\"/>");
		writeText("<hh:shadow type=\"NONE\" color=\"#C0C0C0\" offsetX=\"10\" offsetY=\"10\"/>");
		writeText("</hh:charPr>");

		// Id 2 has height 900, font id 1 and ratio 95; the Footnote style uses it.
		writeText("<hh:charPr id=\"2\" height=\"900\" textColor=\"#000000\" shadeColor=\"none\" useFontSpace=\"1\" useKerning=\"0\" symMark=\"NONE\" borderFillIDRef=\"1\">");
		writeText("<hh:fontRef hangul=\"1\" latin=\"1\" hanja=\"1\" japanese=\"1\" other=\"1\" symbol=\"1\" user=\"1\"/>");
		writeText("<hh:ratio hangul=\"95\" latin=\"95\" hanja=\"95\" japanese=\"95\" other=\"95\" symbol=\"95\" user=\"95\"/>");
		writeText("<hh:spacing hangul=\"-5\" latin=\"-5\" hanja=\"-5\" japanese=\"-5\" other=\"-5\" symbol=\"-5\" user=\"-5\"/>");
		writeText("<hh:relSz hangul=\"100\" latin=\"100\" hanja=\"100\" japanese=\"100\" other=\"100\" symbol=\"100\" user=\"100\"/>");
		writeText("<hh:offset hangul=\"0\" latin=\"0\" hanja=\"0\" japanese=\"0\" other=\"0\" symbol=\"0\" user=\"0\"/>");
		writeText("<hh:underline type=\"NONE\" shape=\"SOLID\" color=\"#000000\"/>");
		writeText("<hh:strikeout shape=\"NONE\" color=\"#000000\"/>");
		writeText("<hh:outline type=\"NONE\"/>");
		writeText("<hh:shadow type=\"NONE\" color=\"#C0C0C0\" offsetX=\"10\" offsetY=\"10\"/>");
		writeText("</hh:charPr>");

		// Id 3 has height 900, font id 0 and ratio 98; the Header style uses it.
		writeText("<hh:charPr id=\"3\" height=\"900\" textColor=\"#000000\" shadeColor=\"none\" useFontSpace=\"1\" useKerning=\"0\" symMark=\"NONE\" borderFillIDRef=\"1\">");
		writeText("<hh:fontRef hangul=\"0\" latin=\"0\" hanja=\"0\" japanese=\"0\" other=\"0\" symbol=\"0\" user=\"0\"/>");
		writeText("<hh:ratio hangul=\"98\" latin=\"98\" hanja=\"98\" japanese=\"98\" other=\"98\" symbol=\"98\" user=\"98\"/>");
		writeText("<hh:spacing hangul=\"-5\" latin=\"-5\" hanja=\"-5\" japanese=\"-5\" other=\"-5\" symbol=\"-5\" user=\"-5\"/>");
		writeText("<hh:relSz hangul=\"100\" latin=\"100\" hanja=\"100\" japanese=\"100\" other=\"100\" symbol=\"100\" user=\"100\"/>");
		writeText("<hh:offset hangul=\"0\" latin=\"0\" hanja=\"0\" japanese=\"0\" other=\"0\" symbol=\"0\" user=\"0\"/>");
		writeText("<hh:underline type=\"NONE\" shape=\"SOLID\" color=\"#000000\"/>");
		writeText("<hh:strikeout shape=\"NONE\" color=\"#000000\"/>");
		writeText("<hh:outline type=\"NONE\"/>");
		writeText("<hh:shadow type=\"NONE\" color=\"#C0C0C0\" offsetX=\"10\" offsetY=\"10\"/>");
		writeText("</hh:charPr>");

		// Id 4 has height 800, font id 1 and ratio 100; no style written in this file refers to
		// it.
		writeText("<hh:charPr id=\"4\" height=\"800\" textColor=\"#000000\" shadeColor=\"none\" useFontSpace=\"1\" useKerning=\"0\" symMark=\"NONE\" borderFillIDRef=\"1\">");
		writeText("<hh:fontRef hangul=\"1\" latin=\"1\" hanja=\"1\" japanese=\"1\" other=\"1\" symbol=\"1\" user=\"1\"/>");
		writeText("<hh:ratio hangul=\"100\" latin=\"100\" hanja=\"100\" japanese=\"100\" other=\"100\" symbol=\"100\" user=\"100\"/>");
		writeText("<hh:spacing hangul=\"-5\" latin=\"-5\" hanja=\"-5\" japanese=\"-5\" other=\"-5\" symbol=\"-5\" user=\"-5\"/>");
		writeText("<hh:relSz hangul=\"100\" latin=\"100\" hanja=\"100\" japanese=\"100\" other=\"100\" symbol=\"100\" user=\"100\"/>");
		writeText("<hh:offset hangul=\"0\" latin=\"0\" hanja=\"0\" japanese=\"0\" other=\"0\" symbol=\"0\" user=\"0\"/>");
		writeText("<hh:underline type=\"NONE\" shape=\"SOLID\" color=\"#000000\"/>");
		writeText("<hh:strikeout shape=\"NONE\" color=\"#000000\"/>");
		writeText("<hh:outline type=\"NONE\"/>");
		writeText("<hh:shadow type=\"NONE\" color=\"#C0C0C0\" offsetX=\"10\" offsetY=\"10\"/>");
		writeText("</hh:charPr>");
	}

	/**
	 * Maps one ShapeStyle onto a charPr. getX() is the id, getY() the height, and getWidth() the
	 * borderFill reference. The font, ratio and spacing values are copied per language group, in
	 * the order DocumentExporter sets them (fontRef: height, radius, strokeWidth, rotation, skew,
	 * shadowWidth, padding; ratio: opacity, borderWidth, marginTop, marginBottom, offsetX, offsetY,
	 * scaleX; spacing: scaleY, skewX, skewY, gap, spacing, zOrder, lineSpacing; transparency is the
	 * shadow type), while the relative size and offset are always fixed at 100 and 0.
	 */
	private void writeCharProperty(ShapeStyle style) {
		// getY is read again further down to choose the drop-shadow offset, so changing the height
		// also moves the shadow.
		writeText("<hh:charPr id=\"");
		writeText(NumberUtil.intToString(style.getX()));
		writeText("\" height=\"");
		writeText(NumberUtil.intToString(style.getY()));
		writeText("\" textColor=\"");
		writeText(style.getColor());
		// The reference resolves only if some ChartSettings written by writeBorderFills has a
		// matching getIndex.
		writeText("\" shadeColor=\"none\" useFontSpace=\"1\" useKerning=\"0\" symMark=\"NONE\" borderFillIDRef=\"");
		writeText(NumberUtil.intToString(style.getWidth()));
		writeText("\">");
		writeText("<hh:fontRef hangul=\"");
		writeText(NumberUtil.intToString(style.getHeight()));
		writeText("\" latin=\"");
		writeText(NumberUtil.intToString(style.getRadius()));
		writeText("\" hanja=\"");
		writeText(NumberUtil.intToString(style.getStrokeWidth()));
		writeText("\" japanese=\"");
		writeText(NumberUtil.intToString(style.getRotation()));
		writeText("\" other=\"");
		writeText(NumberUtil.intToString(style.getSkew()));
		writeText("\" symbol=\"");
		writeText(NumberUtil.intToString(style.getShadowWidth()));
		writeText("\" user=\"");
		writeText(NumberUtil.intToString(style.getPadding()));
		writeText("\"/>");
		writeText("<hh:ratio hangul=\"");
		writeText(NumberUtil.intToString(style.getOpacity()));
		writeText("\" latin=\"");
		writeText(NumberUtil.intToString(style.getBorderWidth()));
		writeText("\" hanja=\"");
		writeText(NumberUtil.intToString(style.getMarginTop()));
		writeText("\" japanese=\"");
		writeText(NumberUtil.intToString(style.getMarginBottom()));
		writeText("\" other=\"");
		writeText(NumberUtil.intToString(style.getOffsetX()));
		writeText("\" symbol=\"");
		writeText(NumberUtil.intToString(style.getOffsetY()));
		writeText("\" user=\"");
		writeText(NumberUtil.intToString(style.getScaleX()));
		writeText("\"/>");
		writeText("<hh:spacing hangul=\"");
		writeText(NumberUtil.intToString(style.getScaleY()));
		writeText("\" latin=\"");
		writeText(NumberUtil.intToString(style.getSkewX()));
		writeText("\" hanja=\"");
		writeText(NumberUtil.intToString(style.getSkewY()));
		writeText("\" japanese=\"");
		writeText(NumberUtil.intToString(style.getGap()));
		writeText("\" other=\"");
		writeText(NumberUtil.intToString(style.getSpacing()));
		writeText("\" symbol=\"");
		writeText(NumberUtil.intToString(style.getZOrder()));
		writeText("\" user=\"");
		writeText(NumberUtil.intToString(style.getLineSpacing()));
		writeText("\"/>");
		writeText("<hh:relSz hangul=\"100\" latin=\"100\" hanja=\"100\" japanese=\"100\" other=\"100\" symbol=\"100\" user=\"100\"/>");
		writeText("<hh:offset hangul=\"0\" latin=\"0\" hanja=\"0\" japanese=\"0\" other=\"0\" symbol=\"0\" user=\"0\"/>");
		// Italic and bold are empty marker elements, written only when isFilled and isDashed are
		// set, respectively.
		if (style.isFilled()) {
			writeText("<hh:italic/>");
		}
		if (style.isDashed()) {
			writeText("<hh:bold/>");
		}
		// Underline and strikeout are always written; only their type or shape changes: isShadowed
		// gives a BOTTOM underline and isRounded a SOLID strikeout, and NONE otherwise.
		if (style.isShadowed()) {
			writeText("<hh:underline type=\"BOTTOM\" shape=\"SOLID\" color=\"#000000\"/>");
		} else {
			writeText("<hh:underline type=\"NONE\" shape=\"SOLID\" color=\"#000000\"/>");
		}
		if (style.isRounded()) {
			writeText("<hh:strikeout shape=\"SOLID\" color=\"#000000\"/>");
		} else {
			writeText("<hh:strikeout shape=\"NONE\" color=\"#000000\"/>");
		}
		writeText("<hh:outline type=\"NONE\"/>");
		// A transparency of 0 writes the same NONE shadow that the built-ins use.
		if (style.getTransparency() == 0) {
			writeText("<hh:shadow type=\"NONE\" color=\"#C0C0C0\" offsetX=\"10\" offsetY=\"10\"/>");
		} else {
			// Only 2 and 3 produce a DROP shadow, in black and light gray; 1 and any value above 3
			// enter this branch but write no shadow element.
			if (style.getTransparency() > 1) {
				int iOffX = 0;
				int iOffY = 0;
				// The offset shrinks as the height grows, measured as height/100: height 1000
				// gives 10 and offset 5, 1500 gives 15 and offset 4, 2500 gives offset 3, and
				// anything above 3000 gives 2.
				if ((0.01 * style.getY()) <= 10) {
					iOffX = 5;
					iOffY = 5;
				} else if ((0.01 * style.getY()) <= 20) {
					iOffX = 4;
					iOffY = 4;
				} else if ((0.01 * style.getY()) <= 30) {
					iOffX = 3;
					iOffY = 3;
				} else {
					iOffX = 2;
					iOffY = 2;
				}
				// Both shadow colors use the same offset in x and in y.
				if (style.getTransparency() == 2) {
					writeText(String.format("<hh:shadow type=\"DROP\" color=\"#000000\" offsetX=\"%d\" offsetY=\"%d\"/>", iOffX, iOffY));
				} else if (style.getTransparency() == 3) {
					writeText(String.format("<hh:shadow type=\"DROP\" color=\"#DCDCDC\" offsetX=\"%d\" offsetY=\"%d\"/>", iOffX, iOffY));
				}
			}
		}
		// Hollow writes superscript and visible subscript; superscript wins when both are set.
		if (style.isHollow()) {
			writeText("<hh:supscript/>");
		} else if (style.isVisible()) {
			writeText("<hh:subscript/>");
		}
		// Closes charPr whether or not the optional shadow or script elements were written.
		writeText("</hh:charPr>");
	}

	private void writeTabProperties() {
		// Four fixed tab sets: ids 0 to 2 differ only in their auto-tab flags, and id 3, which
		// every document paraPr references, holds a single left tab at position 0.
		writeText("<hh:tabProperties itemCnt=\"4\"><hh:tabPr id=\"0\" autoTabLeft=\"0\" autoTabRight=\"0\"/>");
		writeText("<hh:tabPr id=\"1\" autoTabLeft=\"1\" autoTabRight=\"0\"/>");
		writeText("<hh:tabPr id=\"2\" autoTabLeft=\"0\" autoTabRight=\"1\"/>");
		writeText("<hh:tabPr id=\"3\" autoTabLeft=\"0\" autoTabRight=\"0\">");
		// The tab item appears twice: once in the case branch tied to the required namespace, with
		// an explicit HWPUNIT unit, and once in a default branch without a unit.
		writeText("<hp:switch><hp:case hp:required-namespace=\"http://www.hancom.co.kr/hwpml/2016/HwpUnitChar\">");
		writeText("<hh:tabItem pos=\"0\" type=\"LEFT\" leader=\"NONE\" unit=\"HWPUNIT\"/>");
		writeText("</hp:case>");
		writeText("<hp:default>");
		writeText("<hh:tabItem pos=\"0\" type=\"LEFT\" leader=\"NONE\"/>");
		writeText("</hp:default>");
		writeText("</hp:switch>");
		writeText("</hh:tabPr>");
		writeText("</hh:tabProperties>");
	}

	private void writeNumberings() {
		// One numbering with ten paraHead levels, so itemCnt 1 matches what is written.
		writeText("<hh:numberings itemCnt=\"1\">");
		writeText("<hh:numbering id=\"1\" start=\"0\">");
		// Levels 1 to 6 alternate between the DIGIT and HANGUL_SYLLABLE formats; level 7 is
		// CIRCLED_DIGIT and the only checkable one, and levels 8 to 10 have no text content.
		writeText("<hh:paraHead start=\"1\" level=\"1\" align=\"LEFT\" useInstWidth=\"0\" autoIndent=\"1\" widthAdjust=\"0\" textOffsetType=\"PERCENT\" textOffset=\"50\" numFormat=\"DIGIT\" charPrIDRef=\"4294967295\" checkable=\"0\">^1.</hh:paraHead>");
		writeText("<hh:paraHead start=\"1\" level=\"2\" align=\"LEFT\" useInstWidth=\"0\" autoIndent=\"1\" widthAdjust=\"0\" textOffsetType=\"PERCENT\" textOffset=\"50\" numFormat=\"HANGUL_SYLLABLE\" charPrIDRef=\"4294967295\" checkable=\"0\">^2.</hh:paraHead>");
		writeText("<hh:paraHead start=\"1\" level=\"3\" align=\"LEFT\" useInstWidth=\"0\" autoIndent=\"1\" widthAdjust=\"0\" textOffsetType=\"PERCENT\" textOffset=\"50\" numFormat=\"DIGIT\" charPrIDRef=\"4294967295\" checkable=\"0\">^3)</hh:paraHead>");
		writeText("<hh:paraHead start=\"1\" level=\"4\" align=\"LEFT\" useInstWidth=\"0\" autoIndent=\"1\" widthAdjust=\"0\" textOffsetType=\"PERCENT\" textOffset=\"50\" numFormat=\"HANGUL_SYLLABLE\" charPrIDRef=\"4294967295\" checkable=\"0\">^4)</hh:paraHead>");
		writeText("<hh:paraHead start=\"1\" level=\"5\" align=\"LEFT\" useInstWidth=\"0\" autoIndent=\"1\" widthAdjust=\"0\" textOffsetType=\"PERCENT\" textOffset=\"50\" numFormat=\"DIGIT\" charPrIDRef=\"4294967295\" checkable=\"0\">(^5)</hh:paraHead>");
		writeText("<hh:paraHead start=\"1\" level=\"6\" align=\"LEFT\" useInstWidth=\"0\" autoIndent=\"1\" widthAdjust=\"0\" textOffsetType=\"PERCENT\" textOffset=\"50\" numFormat=\"HANGUL_SYLLABLE\" charPrIDRef=\"4294967295\" checkable=\"0\">(^6)</hh:paraHead>");
		writeText("<hh:paraHead start=\"1\" level=\"7\" align=\"LEFT\" useInstWidth=\"0\" autoIndent=\"1\" widthAdjust=\"0\" textOffsetType=\"PERCENT\" textOffset=\"50\" numFormat=\"CIRCLED_DIGIT\" charPrIDRef=\"4294967295\" checkable=\"1\">^7</hh:paraHead>");
		writeText("<hh:paraHead start=\"1\" level=\"8\" align=\"LEFT\" useInstWidth=\"0\" autoIndent=\"1\" widthAdjust=\"0\" textOffsetType=\"PERCENT\" textOffset=\"50\" numFormat=\"DIGIT\" charPrIDRef=\"4294967295\" checkable=\"0\"/>");
		writeText("<hh:paraHead start=\"1\" level=\"9\" align=\"LEFT\" useInstWidth=\"0\" autoIndent=\"1\" widthAdjust=\"0\" textOffsetType=\"PERCENT\" textOffset=\"50\" numFormat=\"DIGIT\" charPrIDRef=\"4294967295\" checkable=\"0\"/>");
		writeText("<hh:paraHead start=\"1\" level=\"10\" align=\"LEFT\" useInstWidth=\"0\" autoIndent=\"1\" widthAdjust=\"0\" textOffsetType=\"PERCENT\" textOffset=\"50\" numFormat=\"DIGIT\" charPrIDRef=\"4294967295\" checkable=\"0\"/>");
		writeText("</hh:numbering>");
		writeText("</hh:numberings>");
	}

	/**
	 * Writes the eleven fixed paragraph properties followed by one paraPr per document ParaShape.
	 * The document's own are written only when the list is non-empty.
	 */
	private void writeParaProperties(ObjectList paraProps) {
		// Both branches below write exactly cnt + 11 paraPr elements, so the count attribute stays
		// accurate.
		int cnt = paraProps.size();
		writeText("<hh:paraProperties itemCnt=\"");
		// eleven built-in para properties precede the document's own
		writeText(NumberUtil.intToString(cnt + 11));
		writeText("\">");
		// With no document paragraph shapes, only the eleven built-in paragraph properties are
		// written, and paragraph 0 keeps its non-compact spacing.
		if (cnt < 1) {
			writeDefaultParaProperty(null);
			writeText("</hh:paraProperties>");
			return;
		}
		// The first document shape is passed here only to set paragraph 0's line spacing; the loop
		// still writes it in full.
		writeDefaultParaProperty((ParaShape) paraProps.get(0));
		// Starts at index 0, so the shape consulted for the built-in spacing is also written as
		// its own paraPr with its own id.
		for (int i = 0; i < cnt; i++) {
			writeParaProperty((ParaShape) paraProps.get(i));
		}
		writeText("</hh:paraProperties>");
	}

	/**
	 * Writes paraPr ids 0 to 10; paraProp may be null, and it is read only to set paragraph 0's
	 * line spacing.
	 */
	private void writeDefaultParaProperty(ParaShape paraProp) {
		// Id 0 serves the Normal and Page Number styles: justified, no heading, zero margins.
		writeText("<hh:paraPr id=\"0\" tabPrIDRef=\"0\" condense=\"0\" fontLineHeight=\"0\" snapToGrid=\"1\" suppressLineNumbers=\"0\" checked=\"0\">");
		writeText("<hh:align horizontal=\"JUSTIFY\" vertical=\"BASELINE\"/>");
		writeText("<hh:heading type=\"NONE\" idRef=\"0\" level=\"0\"/>");
		writeText("<hh:breakSetting breakLatinWord=\"KEEP_WORD\" breakNonLatinWord=\"KEEP_WORD\" widowOrphan=\"0\" keepWithNext=\"0\" keepLines=\"0\" pageBreakBefore=\"0\" lineWrap=\"BREAK\"/>");
		writeText("<hh:autoSpacing eAsianEng=\"0\" eAsianNum=\"0\"/>");
		writeText("<hp:switch><hp:case hp:required-namespace=\"http://www.hancom.co.kr/hwpml/2016/HwpUnitChar\">");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		// Only the case branch reacts: a compact first shape gives 80 percent and anything else
		// gives 160, while the default branch below stays at 160 in every case.
		if (paraProp != null && paraProp.isCompact()) {
			writeText("<hh:lineSpacing type=\"PERCENT\" value=\"80\" unit=\"HWPUNIT\"/>");
		} else {
			writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		}
		writeText("</hp:case>");
		writeText("<hp:default>");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		writeText("</hp:default>");
		writeText("</hp:switch>");
		// Every built-in paraPr points at borderFill 1, and its tab set (0, 1 or 2) is given in
		// its opening tag.
		writeText("<hh:border borderFillIDRef=\"1\" offsetLeft=\"0\" offsetRight=\"0\" offsetTop=\"0\" offsetBottom=\"0\" connect=\"0\" ignoreMargin=\"0\"/>");
		writeText("</hh:paraPr>");

		// Id 1 serves the Footnote style: the first line hangs out to the left, and the line
		// spacing is 130 percent.
		writeText("<hh:paraPr id=\"1\" tabPrIDRef=\"1\" condense=\"0\" fontLineHeight=\"0\" snapToGrid=\"1\" suppressLineNumbers=\"0\" checked=\"0\">");
		writeText("<hh:align horizontal=\"JUSTIFY\" vertical=\"BASELINE\"/>");
		writeText("<hh:heading type=\"NONE\" idRef=\"0\" level=\"0\"/>");
		writeText("<hh:breakSetting breakLatinWord=\"KEEP_WORD\" breakNonLatinWord=\"KEEP_WORD\" widowOrphan=\"0\" keepWithNext=\"0\" keepLines=\"0\" pageBreakBefore=\"0\" lineWrap=\"BREAK\"/>");
		writeText("<hh:autoSpacing eAsianEng=\"0\" eAsianNum=\"0\"/>");
		writeText("<hp:switch>");
		writeText("<hp:case hp:required-namespace=\"http://www.hancom.co.kr/hwpml/2016/HwpUnitChar\">");
		writeText("<hh:margin>");
		// The case-branch value is half of the default branch's -2624, the same halving that
		// writeParaProperty applies to document shapes.
		writeText("<hc:intent value=\"-1312\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"130\" unit=\"HWPUNIT\"/>");
		writeText("</hp:case>");
		writeText("<hp:default>");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"-2624\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"130\" unit=\"HWPUNIT\"/>");
		writeText("</hp:default>");
		writeText("</hp:switch>");
		writeText("<hh:border borderFillIDRef=\"1\" offsetLeft=\"0\" offsetRight=\"0\" offsetTop=\"0\" offsetBottom=\"0\" connect=\"0\" ignoreMargin=\"0\"/>");
		writeText("</hh:paraPr>");

		// Ids 2 to 8 are outline headings at levels 0 to 6 with heading idRef 0; id 2 also sets
		// condense 20.
		writeText("<hh:paraPr id=\"2\" tabPrIDRef=\"0\" condense=\"20\" fontLineHeight=\"0\" snapToGrid=\"1\" suppressLineNumbers=\"0\" checked=\"0\">");
		writeText("<hh:align horizontal=\"JUSTIFY\" vertical=\"BASELINE\"/>");
		writeText("<hh:heading type=\"OUTLINE\" idRef=\"0\" level=\"0\"/>");
		writeText("<hh:breakSetting breakLatinWord=\"KEEP_WORD\" breakNonLatinWord=\"KEEP_WORD\" widowOrphan=\"0\" keepWithNext=\"0\" keepLines=\"0\" pageBreakBefore=\"0\" lineWrap=\"BREAK\"/>");
		writeText("<hh:autoSpacing eAsianEng=\"0\" eAsianNum=\"0\"/>");
		writeText("<hp:switch>");
		writeText("<hp:case hp:required-namespace=\"http://www.hancom.co.kr/hwpml/2016/HwpUnitChar\">");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		writeText("</hp:case>");
		writeText("<hp:default>");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		writeText("</hp:default>");
		writeText("</hp:switch>");
		writeText("<hh:border borderFillIDRef=\"1\" offsetLeft=\"0\" offsetRight=\"0\" offsetTop=\"0\" offsetBottom=\"0\" connect=\"0\" ignoreMargin=\"0\"/>");
		writeText("</hh:paraPr>");

		// Outline level 1; it differs from id 2 only in tab set 1, condense 0 and the level.
		writeText("<hh:paraPr id=\"3\" tabPrIDRef=\"1\" condense=\"0\" fontLineHeight=\"0\" snapToGrid=\"1\" suppressLineNumbers=\"0\" checked=\"0\">");
		writeText("<hh:align horizontal=\"JUSTIFY\" vertical=\"BASELINE\"/>");
		writeText("<hh:heading type=\"OUTLINE\" idRef=\"0\" level=\"1\"/>");
		writeText("<hh:breakSetting breakLatinWord=\"KEEP_WORD\" breakNonLatinWord=\"KEEP_WORD\" widowOrphan=\"0\" keepWithNext=\"0\" keepLines=\"0\" pageBreakBefore=\"0\" lineWrap=\"BREAK\"/>");
		writeText("<hh:autoSpacing eAsianEng=\"0\" eAsianNum=\"0\"/>");
		writeText("<hp:switch>");
		writeText("<hp:case hp:required-namespace=\"http://www.hancom.co.kr/hwpml/2016/HwpUnitChar\">");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		writeText("</hp:case>");
		writeText("<hp:default>");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		writeText("</hp:default>");
		writeText("</hp:switch>");
		writeText("<hh:border borderFillIDRef=\"1\" offsetLeft=\"0\" offsetRight=\"0\" offsetTop=\"0\" offsetBottom=\"0\" connect=\"0\" ignoreMargin=\"0\"/>");
		writeText("</hh:paraPr>");

		// Outline level 2 with tab set 0; ids 5 to 8 continue the levels with the same margins and
		// spacing.
		writeText("<hh:paraPr id=\"4\" tabPrIDRef=\"0\" condense=\"0\" fontLineHeight=\"0\" snapToGrid=\"1\" suppressLineNumbers=\"0\" checked=\"0\">");
		writeText("<hh:align horizontal=\"JUSTIFY\" vertical=\"BASELINE\"/>");
		writeText("<hh:heading type=\"OUTLINE\" idRef=\"0\" level=\"2\"/>");
		writeText("<hh:breakSetting breakLatinWord=\"KEEP_WORD\" breakNonLatinWord=\"KEEP_WORD\" widowOrphan=\"0\" keepWithNext=\"0\" keepLines=\"0\" pageBreakBefore=\"0\" lineWrap=\"BREAK\"/>");
		writeText("<hh:autoSpacing eAsianEng=\"0\" eAsianNum=\"0\"/>");
		writeText("<hp:switch>");
		writeText("<hp:case hp:required-namespace=\"http://www.hancom.co.kr/hwpml/2016/HwpUnitChar\">");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		writeText("</hp:case>");
		writeText("<hp:default>");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		writeText("</hp:default>");
		writeText("</hp:switch>");
		writeText("<hh:border borderFillIDRef=\"1\" offsetLeft=\"0\" offsetRight=\"0\" offsetTop=\"0\" offsetBottom=\"0\" connect=\"0\" ignoreMargin=\"0\"/>");
		writeText("</hh:paraPr>");

		writeText("<hh:paraPr id=\"5\" tabPrIDRef=\"1\" condense=\"0\" fontLineHeight=\"0\" snapToGrid=\"1\" suppressLineNumbers=\"0\" checked=\"0\">");
		writeText("<hh:align horizontal=\"JUSTIFY\" vertical=\"BASELINE\"/>");
		writeText("<hh:heading type=\"OUTLINE\" idRef=\"0\" level=\"3\"/>");
		writeText("<hh:breakSetting breakLatinWord=\"KEEP_WORD\" breakNonLatinWord=\"KEEP_WORD\" widowOrphan=\"0\" keepWithNext=\"0\" keepLines=\"0\" pageBreakBefore=\"0\" lineWrap=\"BREAK\"/>");
		writeText("<hh:autoSpacing eAsianEng=\"0\" eAsianNum=\"0\"/>");
		writeText("<hp:switch>");
		writeText("<hp:case hp:required-namespace=\"http://www.hancom.co.kr/hwpml/2016/HwpUnitChar\">");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		writeText("</hp:case>");
		writeText("<hp:default>");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		writeText("</hp:default>");
		writeText("</hp:switch>");
		writeText("<hh:border borderFillIDRef=\"1\" offsetLeft=\"0\" offsetRight=\"0\" offsetTop=\"0\" offsetBottom=\"0\" connect=\"0\" ignoreMargin=\"0\"/>");
		writeText("</hh:paraPr>");

		writeText("<hh:paraPr id=\"6\" tabPrIDRef=\"0\" condense=\"0\" fontLineHeight=\"0\" snapToGrid=\"1\" suppressLineNumbers=\"0\" checked=\"0\">");
		writeText("<hh:align horizontal=\"JUSTIFY\" vertical=\"BASELINE\"/>");
		writeText("<hh:heading type=\"OUTLINE\" idRef=\"0\" level=\"4\"/>");
		writeText("<hh:breakSetting breakLatinWord=\"KEEP_WORD\" breakNonLatinWord=\"KEEP_WORD\" widowOrphan=\"0\" keepWithNext=\"0\" keepLines=\"0\" pageBreakBefore=\"0\" lineWrap=\"BREAK\"/>");
		writeText("<hh:autoSpacing eAsianEng=\"0\" eAsianNum=\"0\"/>");
		writeText("<hp:switch>");
		writeText("<hp:case hp:required-namespace=\"http://www.hancom.co.kr/hwpml/2016/HwpUnitChar\">");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		writeText("</hp:case>");
		writeText("<hp:default>");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		writeText("</hp:default>");
		writeText("</hp:switch>");
		writeText("<hh:border borderFillIDRef=\"1\" offsetLeft=\"0\" offsetRight=\"0\" offsetTop=\"0\" offsetBottom=\"0\" connect=\"0\" ignoreMargin=\"0\"/>");
		writeText("</hh:paraPr>");

		writeText("<hh:paraPr id=\"7\" tabPrIDRef=\"1\" condense=\"0\" fontLineHeight=\"0\" snapToGrid=\"1\" suppressLineNumbers=\"0\" checked=\"0\">");
		writeText("<hh:align horizontal=\"JUSTIFY\" vertical=\"BASELINE\"/>");
		writeText("<hh:heading type=\"OUTLINE\" idRef=\"0\" level=\"5\"/>");
		writeText("<hh:breakSetting breakLatinWord=\"KEEP_WORD\" breakNonLatinWord=\"KEEP_WORD\" widowOrphan=\"0\" keepWithNext=\"0\" keepLines=\"0\" pageBreakBefore=\"0\" lineWrap=\"BREAK\"/>");
		writeText("<hh:autoSpacing eAsianEng=\"0\" eAsianNum=\"0\"/>");
		writeText("<hp:switch>");
		writeText("<hp:case hp:required-namespace=\"http://www.hancom.co.kr/hwpml/2016/HwpUnitChar\">");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		writeText("</hp:case>");
		writeText("<hp:default>");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		writeText("</hp:default>");
		writeText("</hp:switch>");
		writeText("<hh:border borderFillIDRef=\"1\" offsetLeft=\"0\" offsetRight=\"0\" offsetTop=\"0\" offsetBottom=\"0\" connect=\"0\" ignoreMargin=\"0\"/>");
		writeText("</hh:paraPr>");

		writeText("<hh:paraPr id=\"8\" tabPrIDRef=\"1\" condense=\"0\" fontLineHeight=\"0\" snapToGrid=\"1\" suppressLineNumbers=\"0\" checked=\"0\">");
		writeText("<hh:align horizontal=\"JUSTIFY\" vertical=\"BASELINE\"/>");
		writeText("<hh:heading type=\"OUTLINE\" idRef=\"0\" level=\"6\"/>");
		writeText("<hh:breakSetting breakLatinWord=\"KEEP_WORD\" breakNonLatinWord=\"KEEP_WORD\" widowOrphan=\"0\" keepWithNext=\"0\" keepLines=\"0\" pageBreakBefore=\"0\" lineWrap=\"BREAK\"/>");
		writeText("<hh:autoSpacing eAsianEng=\"0\" eAsianNum=\"0\"/>");
		writeText("<hp:switch>");
		writeText("<hp:case hp:required-namespace=\"http://www.hancom.co.kr/hwpml/2016/HwpUnitChar\">");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		writeText("</hp:case>");
		writeText("<hp:default>");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		writeText("</hp:default>");
		writeText("</hp:switch>");
		writeText("<hh:border borderFillIDRef=\"1\" offsetLeft=\"0\" offsetRight=\"0\" offsetTop=\"0\" offsetBottom=\"0\" connect=\"0\" ignoreMargin=\"0\"/>");
		writeText("</hh:paraPr>");

		// Id 9 serves the Body style: a left margin only, 1500 in the case branch and 3000 in the
		// default branch, again a factor of two; it also sets condense 20.
		writeText("<hh:paraPr id=\"9\" tabPrIDRef=\"0\" condense=\"20\" fontLineHeight=\"0\" snapToGrid=\"1\" suppressLineNumbers=\"0\" checked=\"0\">");
		writeText("<hh:align horizontal=\"JUSTIFY\" vertical=\"BASELINE\"/>");
		writeText("<hh:heading type=\"NONE\" idRef=\"0\" level=\"0\"/>");
		writeText("<hh:breakSetting breakLatinWord=\"KEEP_WORD\" breakNonLatinWord=\"KEEP_WORD\" widowOrphan=\"0\" keepWithNext=\"0\" keepLines=\"0\" pageBreakBefore=\"0\" lineWrap=\"BREAK\"/>");
		writeText("<hh:autoSpacing eAsianEng=\"0\" eAsianNum=\"0\"/>");
		writeText("<hp:switch>");
		writeText("<hp:case hp:required-namespace=\"http://www.hancom.co.kr/hwpml/2016/HwpUnitChar\">");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"1500\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		writeText("</hp:case>");
		writeText("<hp:default>");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"3000\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"160\" unit=\"HWPUNIT\"/>");
		writeText("</hp:default>");
		writeText("</hp:switch>");
		writeText("<hh:border borderFillIDRef=\"1\" offsetLeft=\"0\" offsetRight=\"0\" offsetTop=\"0\" offsetBottom=\"0\" connect=\"0\" ignoreMargin=\"0\"/>");
		writeText("</hh:paraPr>");

		// Id 10 serves the Header style: tab set 2, non-Latin words may break inside a word, and
		// line spacing is 150 percent.
		writeText("<hh:paraPr id=\"10\" tabPrIDRef=\"2\" condense=\"0\" fontLineHeight=\"0\" snapToGrid=\"1\" suppressLineNumbers=\"0\" checked=\"0\">");
		writeText("<hh:align horizontal=\"JUSTIFY\" vertical=\"BASELINE\"/>");
		writeText("<hh:heading type=\"NONE\" idRef=\"0\" level=\"0\"/>");
		writeText("<hh:breakSetting breakLatinWord=\"KEEP_WORD\" breakNonLatinWord=\"BREAK_WORD\" widowOrphan=\"0\" keepWithNext=\"0\" keepLines=\"0\" pageBreakBefore=\"0\" lineWrap=\"BREAK\"/>");
		writeText("<hh:autoSpacing eAsianEng=\"0\" eAsianNum=\"0\"/>");
		writeText("<hp:switch>");
		writeText("<hp:case hp:required-namespace=\"http://www.hancom.co.kr/hwpml/2016/HwpUnitChar\">");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"150\" unit=\"HWPUNIT\"/>");
		writeText("</hp:case>");
		writeText("<hp:default>");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"PERCENT\" value=\"150\" unit=\"HWPUNIT\"/>");
		writeText("</hp:default>");
		writeText("</hp:switch>");
		writeText("<hh:border borderFillIDRef=\"1\" offsetLeft=\"0\" offsetRight=\"0\" offsetTop=\"0\" offsetBottom=\"0\" connect=\"0\" ignoreMargin=\"0\"/>");
		writeText("</hh:paraPr>");
	}

	/**
	 * Turns one ParaShape into a paraPr whose id is getId as given; the id is not compared here
	 * with the built-in range 0 to 10.
	 */
	private void writeParaProperty(ParaShape paraProp) {

		writeText("<hh:paraPr id=\"");
		writeText(NumberUtil.intToString(paraProp.getId()));
		// Every document paragraph uses tab set 3 and no heading.
		writeText("\" tabPrIDRef=\"3\" condense=\"0\" fontLineHeight=\"0\" snapToGrid=\"1\" suppressLineNumbers=\"0\" checked=\"0\">");
		writeText("<hh:align horizontal=\"");
		// getAlign is written verbatim, so it must already be a horizontal value the format
		// accepts, such as JUSTIFY.
		writeText(paraProp.getAlign());
		writeText("\" vertical=\"BASELINE\"/>");
		writeText("<hh:heading type=\"NONE\" idRef=\"0\" level=\"0\"/>");
		// Unlike most built-ins, non-Latin words may break inside a word here.
		writeText("<hh:breakSetting breakLatinWord=\"KEEP_WORD\" breakNonLatinWord=\"BREAK_WORD\" widowOrphan=\"0\" keepWithNext=\"0\" keepLines=\"0\" pageBreakBefore=\"0\" lineWrap=\"BREAK\"/>");
		writeText("<hh:autoSpacing eAsianEng=\"0\" eAsianNum=\"0\"/>");
		writeText("<hp:switch>");
		writeText("<hp:case hp:required-namespace=\"http://www.hancom.co.kr/hwpml/2016/HwpUnitChar\">");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"");
		// The case branch gets half of each stored value by int division, which truncates toward
		// zero: an intent of -7 becomes -3, and a line spacing of 2400 becomes 1200.
		writeText(NumberUtil.intToString(paraProp.getIntent() / 2));
		writeText("\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"");
		writeText(NumberUtil.intToString(paraProp.getLeft() / 2));
		writeText("\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"");
		writeText(NumberUtil.intToString(paraProp.getRight() / 2));
		writeText("\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		// Line spacing is FIXED rather than PERCENT, so the value is an absolute amount in the
		// same unit as the margins.
		writeText("<hh:lineSpacing type=\"FIXED\" value=\"");
		writeText(NumberUtil.intToString(paraProp.getLineSpacing() / 2));
		writeText("\" unit=\"HWPUNIT\"/>");
		writeText("</hp:case>");
		writeText("<hp:default>");
		writeText("<hh:margin>");
		writeText("<hc:intent value=\"");
		// The default branch carries the stored values unchanged, twice the case-branch values
		// apart from truncation.
		writeText(NumberUtil.intToString(paraProp.getIntent()));
		writeText("\" unit=\"HWPUNIT\"/>");
		writeText("<hc:left value=\"");
		writeText(NumberUtil.intToString(paraProp.getLeft()));
		writeText("\" unit=\"HWPUNIT\"/>");
		writeText("<hc:right value=\"");
		writeText(NumberUtil.intToString(paraProp.getRight()));
		writeText("\" unit=\"HWPUNIT\"/>");
		writeText("<hc:prev value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("<hc:next value=\"0\" unit=\"HWPUNIT\"/>");
		writeText("</hh:margin>");
		writeText("<hh:lineSpacing type=\"FIXED\" value=\"");
		writeText(NumberUtil.intToString(paraProp.getLineSpacing()));
		writeText("\" unit=\"HWPUNIT\"/>");
		writeText("</hp:default>");
		writeText("</hp:switch>");
		// The prev and next margins are always 0 and the border is always borderFill 1, whatever
		// the shape holds.
		writeText("<hh:border borderFillIDRef=\"1\" offsetLeft=\"0\" offsetRight=\"0\" offsetTop=\"0\" offsetBottom=\"0\" connect=\"0\" ignoreMargin=\"0\"/>");
		writeText("</hh:paraPr>");
	}

	/**
	 * Writes twelve constant styles; the hard-coded itemCnt of 12 must change together with the
	 * list.
	 */
	private void writeStyles() {
		writeText("<hh:styles itemCnt=\"12\">");
		// Normal uses paraPr 0 and charPr 0; each style's nextStyleIDRef points back at itself.
		writeText("<hh:style id=\"0\" type=\"PARA\" name=\"바탕글\" engName=\"Normal\" paraPrIDRef=\"0\" charPrIDRef=\"0\" nextStyleIDRef=\"0\" langID=\"1042\" lockForm=\"0\"/>");
		// Body uses the indented paraPr 9; the Outline 1 to 7 styles (ids 2 to 8) map one-to-one
		// onto paraPr 2 to 8.
		writeText("<hh:style id=\"1\" type=\"PARA\" name=\"본문\" engName=\"Body\" paraPrIDRef=\"9\" charPrIDRef=\"0\" nextStyleIDRef=\"1\" langID=\"1042\" lockForm=\"0\"/>");
		writeText("<hh:style id=\"2\" type=\"PARA\" name=\"개요 1\" engName=\"Outline 1\" paraPrIDRef=\"2\" charPrIDRef=\"0\" nextStyleIDRef=\"2\" langID=\"1042\" lockForm=\"0\"/>");
		writeText("<hh:style id=\"3\" type=\"PARA\" name=\"개요 2\" engName=\"Outline 2\" paraPrIDRef=\"3\" charPrIDRef=\"0\" nextStyleIDRef=\"3\" langID=\"1042\" lockForm=\"0\"/>");
		writeText("<hh:style id=\"4\" type=\"PARA\" name=\"개요 3\" engName=\"Outline 3\" paraPrIDRef=\"4\" charPrIDRef=\"0\" nextStyleIDRef=\"4\" langID=\"1042\" lockForm=\"0\"/>");
		writeText("<hh:style id=\"5\" type=\"PARA\" name=\"개요 4\" engName=\"Outline 4\" paraPrIDRef=\"5\" charPrIDRef=\"0\" nextStyleIDRef=\"5\" langID=\"1042\" lockForm=\"0\"/>");
		writeText("<hh:style id=\"6\" type=\"PARA\" name=\"개요 5\" engName=\"Outline 5\" paraPrIDRef=\"6\" charPrIDRef=\"0\" nextStyleIDRef=\"6\" langID=\"1042\" lockForm=\"0\"/>");
		writeText("<hh:style id=\"7\" type=\"PARA\" name=\"개요 6\" engName=\"Outline 6\" paraPrIDRef=\"7\" charPrIDRef=\"0\" nextStyleIDRef=\"7\" langID=\"1042\" lockForm=\"0\"/>");
		writeText("<hh:style id=\"8\" type=\"PARA\" name=\"개요 7\" engName=\"Outline 7\" paraPrIDRef=\"8\" charPrIDRef=\"0\" nextStyleIDRef=\"8\" langID=\"1042\" lockForm=\"0\"/>");
		// Page Number reuses paraPr 0 but switches to charPr 1.
		writeText("<hh:style id=\"9\" type=\"PARA\" name=\"쪽 번호\" engName=\"Page Number\" paraPrIDRef=\"0\" charPrIDRef=\"1\" nextStyleIDRef=\"9\" langID=\"1042\" lockForm=\"0\"/>");
		// Header pairs paraPr 10 with charPr 3.
		writeText("<hh:style id=\"10\" type=\"PARA\" name=\"머리말\" engName=\"Header\" paraPrIDRef=\"10\" charPrIDRef=\"3\" nextStyleIDRef=\"10\" langID=\"1042\" lockForm=\"0\"/>");
		// Footnote pairs paraPr 1 with charPr 2; all of these references hold only while the
		// built-in paraPr and charPr ids keep their numbers.
		writeText("<hh:style id=\"11\" type=\"PARA\" name=\"각주\" engName=\"Footnote\" paraPrIDRef=\"1\" charPrIDRef=\"2\" nextStyleIDRef=\"11\" langID=\"1042\" lockForm=\"0\"/>");
		writeText("</hh:styles>");
	}

}
