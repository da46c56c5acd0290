package oz.export.word;

import java.awt.print.PageFormat;
import java.util.Base64;

import app.client.shape.CellShape;
import app.client.shape.LineShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.Dimensions;
import oz.client.NumberSeriesList;
import oz.client.Spacing;
import oz.export.ExportUtil;
import oz.export.hwpml.Counters;
import oz.export.hwpml.IdTable;
import oz.export.hwpml.ShapeExporter2;
import oz.util.TextBuffer;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.WordSettings;

/**
 * Border and fill checks on cell shapes shared by the word, hwpml and odt exporters; an instance
 * writes one report page as Word 2003 XML (VML shapes positioned on the page, in points).
 * With "save to header/footer" the shapes above the top margin and below the bottom margin go
 * to the header/footer tags (only when the section rebuilds them) and stay out of the body.
 */
public class GeometryUtil
{
	private WordSettings settings;
	private ReportPage page;
	private StringMap fonts;
	private IdTable ids;
	private Counters counters;
	private double offsetX;
	private double offsetY;
	/** Number of shapes written into the page body. */
	public int pageTags;

	public GeometryUtil(WordSettings settings, ReportPage page, TextBuffer buffer, PageManager pageManager,
			ObjectList metrics, StringMap target, StringMap idMap, StringMap nameMap, IdTable ids, StringMap formulaMap,
			StringMap valueMap, ObjectList textElements, Counters counters, ReportController controller,
			StringMap itemMap, ObjectList cellStyles, StringMap styleMap, ObjectList paraShapes,
			TextBuffer tagsA, TextBuffer tagsB, boolean rebuildTags, double carryX, double carryY, boolean overflow)
	{
		this.settings = settings;
		this.page = page;
		this.fonts = nameMap;
		this.ids = ids;
		this.counters = counters;
		this.offsetX = overflow ? carryX : 0;
		this.offsetY = overflow ? carryY : 0;
		double top = page.getLayout().getMargins().top;
		double bottom = page.getLayout().getMargins().bottom;
		double height = page.getLayout().getPositionCopy().height;
		boolean split = settings.isSaveToHeaderFooter();
		TextBuffer body = new TextBuffer();
		ObjectList items = page.getItems();
		for (int i = 0; i < items.size(); i++)
		{
			ShapeComponent shape = (ShapeComponent) items.get(i);
			if (shape.isHidden() || shape.isNoPrint() || !ShapeExporter2.isShownIn(shape, settings))
				continue;
			if (split && shape.getTop() + shape.getHeight() <= top)
			{
				this.offsetX = Math.max(this.offsetX, shape.getTop() + shape.getHeight());
				if (rebuildTags)
					writeShape(tagsA, shape);
			}
			else if (split && shape.getTop() >= height - bottom)
			{
				this.offsetY = Math.max(this.offsetY, height - shape.getTop());
				if (rebuildTags)
					writeShape(tagsB, shape);
			}
			else if (writeShape(body, shape))
				this.pageTags++;
		}
		if (settings.isKeepTogether())
			buffer.append("<w:p>\n");
		buffer.append(body.toString());
		if (settings.isKeepTogether())
			buffer.append("</w:p>\n");
	}

	public double getOffsetX()
	{
		return this.offsetX;
	}

	public double getOffsetY()
	{
		return this.offsetY;
	}

	/** Opens the body and the first section; the paragraph stays open unless keep-together is set. */
	public void writeHeader(TextBuffer out)
	{
		out.append("<w:body>\n<wx:sect>\n");
		if (!this.settings.isKeepTogether())
			out.append("<w:p>\n");
	}

	public void writeDocumentHead(TextBuffer out)
	{
		out.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		out.append("<?mso-application progid=\"Word.Document\"?>\n");
		out.append("<w:wordDocument xmlns:w=\"http://schemas.microsoft.com/office/word/2003/wordml\""
				+ " xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:o=\"urn:schemas-microsoft-com:office:office\""
				+ " xmlns:wx=\"http://schemas.microsoft.com/office/word/2003/auxHint\" w:macrosPresent=\"no\""
				+ " w:embeddedObjPresent=\"no\" w:ocxPresent=\"no\" xml:space=\"preserve\">\n");
		out.append("<w:fonts>\n");
		for (Object name : this.fonts.keySet())
			out.append("\t<w:font w:name=\"" + ExportUtil.escapeXml((String) name) + "\"/>\n");
		out.append("</w:fonts>\n");
		out.append("<w:docPr>\n\t<w:view w:val=\"print\"/>\n");
		if (this.settings.hasTitlePage() || this.settings.isMirrorIndents())
			out.append("\t<w:evenAndOddHeaders/>\n");
		out.append("</w:docPr>\n");
	}

	/** Ends the current section with its properties inside a paragraph and opens the next section. */
	public void writeSectionBreak(TextBuffer out, Dimensions size, int orientation, boolean last, TextBuffer tagsA,
			TextBuffer tagsB, boolean tagsAEmpty, boolean tagsBEmpty, String savedTagsA, String savedTagsB, double lastX, double lastY)
	{
		if (this.settings.isKeepTogether())
			out.append("<w:p>\n");
		out.append("<w:pPr>\n");
		writeSectPr(out, tagsA, tagsB, size, orientation, tagsAEmpty, tagsBEmpty, savedTagsA, savedTagsB, lastX, lastY);
		out.append("</w:pPr>\n</w:p>\n</wx:sect>\n<wx:sect>\n");
		if (!last && !this.settings.isKeepTogether())
			out.append("<w:p>\n");
	}

	/** The closing section properties of the body; an open paragraph is closed first. */
	public void writeSectionProperties(TextBuffer out, TextBuffer tagsA, TextBuffer tagsB, Dimensions size, int orientation,
			boolean tagsAEmpty, boolean tagsBEmpty, String savedTagsA, String savedTagsB, double lastX, double lastY)
	{
		if (!this.settings.isKeepTogether())
			out.append("</w:p>\n");
		writeSectPr(out, tagsA, tagsB, size, orientation, tagsAEmpty, tagsBEmpty, savedTagsA, savedTagsB, lastX, lastY);
	}

	// Empty tags fall back to the first section's saved ones; with a title page those saved tags
	// become the first-page header/footer.
	private void writeSectPr(TextBuffer out, TextBuffer tagsA, TextBuffer tagsB, Dimensions size, int orientation,
			boolean tagsAEmpty, boolean tagsBEmpty, String savedTagsA, String savedTagsB, double lastX, double lastY)
	{
		String header = tagsA.getLength() == 0 && tagsAEmpty ? savedTagsA : tagsA.toString();
		String footer = tagsB.getLength() == 0 && tagsBEmpty ? savedTagsB : tagsB.toString();
		boolean title = this.settings.hasTitlePage() && (savedTagsA.length() > 0 || savedTagsB.length() > 0);
		out.append("<w:sectPr>\n");
		writePart(out, "hdr", "odd", header);
		writePart(out, "ftr", "odd", footer);
		writePart(out, "hdr", "even", header);
		writePart(out, "ftr", "even", footer);
		if (title)
		{
			writePart(out, "hdr", "first", savedTagsA);
			writePart(out, "ftr", "first", savedTagsB);
		}
		double width = Math.min(size.width, size.height);
		double height = Math.max(size.width, size.height);
		boolean landscape = orientation == PageFormat.LANDSCAPE;
		out.append("\t<w:pgSz w:w=\"" + twips(landscape ? height : width) + "\" w:h=\"" + twips(landscape ? width : height) + "\""
				+ (landscape ? " w:orient=\"landscape\"" : "") + "/>\n");
		double top = Math.max(this.page.getLayout().getMargins().top, Math.max(this.offsetX, lastX));
		double bottom = Math.max(this.page.getLayout().getMargins().bottom, Math.max(this.offsetY, lastY));
		out.append("\t<w:pgMar w:top=\"" + twips(top) + "\" w:right=\"" + twips(this.page.getLayout().getMargins().right)
				+ "\" w:bottom=\"" + twips(bottom) + "\" w:left=\"" + twips(this.page.getLayout().getMargins().left)
				+ "\" w:header=\"0\" w:footer=\"0\" w:gutter=\"0\"/>\n");
		if (title)
			out.append("\t<w:titlePg/>\n");
		out.append("</w:sectPr>\n");
	}

	private static void writePart(TextBuffer out, String tag, String type, String content)
	{
		if (content == null || content.length() == 0)
			return;
		out.append("\t<w:" + tag + " w:type=\"" + type + "\">\n<w:p>\n" + content + "</w:p>\n\t</w:" + tag + ">\n");
	}

	/** One VML shape in a run: a text box for cells, a line, or a rendered picture for the rest. */
	private boolean writeShape(TextBuffer out, ShapeComponent shape)
	{
		String pos = "position:absolute;margin-left:" + pt(shape.getLeft()) + "pt;margin-top:" + pt(shape.getTop())
				+ "pt;width:" + pt(shape.getWidth()) + "pt;height:" + pt(shape.getHeight()) + "pt;z-index:"
				+ (++this.counters.cells) + ";mso-position-horizontal-relative:page;mso-position-vertical-relative:page";
		if (shape instanceof LineShape)
		{
			LineShape line = (LineShape) shape;
			if (line.getLineWidth() <= 0)
				return false;
			double x = shape.getLeft(), y = shape.getTop(), w = shape.getWidth(), h = shape.getHeight();
			double x1 = x, y1 = y, x2 = x + w, y2 = y + h;
			if (line.getLineType() == 1)
				y2 = y;
			else if (line.getLineType() == 2)
				x2 = x;
			else if (line.getLineType() == 3)
			{
				y1 = y + h;
				y2 = y;
			}
			out.append("<w:r><w:pict><v:line style=\"position:absolute;z-index:" + this.counters.cells
					+ ";mso-position-horizontal-relative:page;mso-position-vertical-relative:page\" from=\"" + pt(x1) + "pt," + pt(y1)
					+ "pt\" to=\"" + pt(x2) + "pt," + pt(y2) + "pt\" strokecolor=\"" + ExportUtil.toHexColor(line.getLineColor())
					+ "\" strokeweight=\"" + pt(line.getLineWidth()) + "pt\"/></w:pict></w:r>\n");
			return true;
		}
		if (shape instanceof CellShape && ((CellShape) shape).getImage() == null)
		{
			CellShape cell = (CellShape) shape;
			double border = widthOf(cell.getTopBorder());
			out.append("<w:r><w:pict><v:rect style=\"" + pos + "\" filled=\"" + (cell.isTransparent() ? "f" : "t")
					+ "\" fillcolor=\"" + ExportUtil.toHexColor(cell.getFillColor()) + "\" stroked=\"" + (border > 0 ? "t" : "f")
					+ "\" strokecolor=\"" + ExportUtil.toHexColor(cell.getTopBorderColor()) + "\" strokeweight=\"" + pt(border)
					+ "pt\"><v:textbox inset=\"" + pt(cell.getPaddingLeft()) + "pt," + pt(cell.getPaddingTop()) + "pt,"
					+ pt(cell.getPaddingRight()) + "pt," + pt(cell.getPaddingBottom()) + "pt\"><w:txbxContent>\n");
			String text = cell.getDisplayText();
			String[] lines = (text == null ? "" : text).replace("\r\n", "\n").split("\n", -1);
			String font = cell.getFontName();
			if (font != null && !this.fonts.containsKey(font))
				this.fonts.put(font, font);
			int h = cell.getHorizontalAlignment();
			String align = h == 0 ? "center" : h == 2 ? "right" : h == 3 ? "distribute" : h == 4 ? "both" : "left";
			String rPr = "<w:rPr>" + (font == null ? "" : "<w:rFonts w:ascii=\"" + ExportUtil.escapeXml(font) + "\" w:h-ansi=\""
					+ ExportUtil.escapeXml(font) + "\" w:fareast=\"" + ExportUtil.escapeXml(font) + "\"/>")
					+ (cell.getFont().isBold() ? "<w:b/>" : "") + (cell.getFont().isItalic() ? "<w:i/>" : "") + (cell.isEmphasis() ? "<w:u w:val=\"single\"/>" : "")
					+ (cell.isSuperscript() ? "<w:strike/>" : "") + "<w:color w:val=\"" + ExportUtil.toHexString(cell.getTextColor(), true)
					+ "\"/><w:sz w:val=\"" + (cell.getFontSize() * 2) + "\"/></w:rPr>";
			for (int i = 0; i < lines.length; i++)
				out.append("<w:p><w:pPr><w:jc w:val=\"" + align + "\"/></w:pPr><w:r>" + rPr + "<w:t>" + ExportUtil.escapeXml(lines[i])
						+ "</w:t></w:r></w:p>\n");
			out.append("</w:txbxContent></v:textbox></v:rect></w:pict></w:r>\n");
			return true;
		}
		byte[] data = ShapeExporter2.renderBytes(shape, 96, false, false, true);
		if (data == null || data.length == 0)
			return false;
		String name = "wordml://" + this.ids.addEntry(shape.getName(), "image/png") + ".png";
		out.append("<w:r><w:pict><w:binData w:name=\"" + name + "\">" + Base64.getEncoder().encodeToString(data)
				+ "</w:binData><v:shape style=\"" + pos + "\"><v:imagedata src=\"" + name + "\"/></v:shape></w:pict></w:r>\n");
		return true;
	}

	private static String pt(double value)
	{
		return Double.toString(Math.round(value * 100) / 100.0);
	}

	private static int twips(double points)
	{
		return (int) Math.round(points * 20);
	}
	/**
	 * True when all four sides of the cell have the same border width (the sum of the side's
	 * spacing) and the same line style series, so one outline can stand for every side.
	 */
	public static boolean hasUniformBorder(CellShape cell)
	{
		double top = widthOf(cell.getTopSpacing());
		if (widthOf(cell.getLeftSpacing()) != top || widthOf(cell.getRightSpacing()) != top
				|| widthOf(cell.getBottomSpacing()) != top)
			return false;
		NumberSeriesList style = cell.getTopSeries();
		return sameSeries(style, cell.getLeftSeries()) && sameSeries(style, cell.getRightSeries())
				&& sameSeries(style, cell.getBottomSeries());
	}

	/** True when the cell's image is scaled to its width or height (fit 5, 6), keeping the aspect ratio. */
	public static boolean isScaled(CellShape cell)
	{
		return cell.getImageStyle() == 5 || cell.getImageStyle() == 6;
	}

	/**
	 * True when the cell's foreground alpha is below fully opaque (255).
	 */
	public static boolean hasAlpha(CellShape cell)
	{
		return cell.getOverlayLevel() < 255;
	}

	private static double widthOf(Spacing spacing)
	{
		return spacing == null ? 0 : spacing.getSum();
	}

	private static boolean sameSeries(NumberSeriesList a, NumberSeriesList b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
