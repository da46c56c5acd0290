package oz.export.odt.writer;

import app.core.ObjectList;
import oz.export.opendoc.model.Document;
import oz.export.opendoc.model.Page;
import oz.export.page.style.ShapeStyle;
import oz.export.stream.BaseStream;

/**
 * Writes the parts of content.xml around the body: the document element with its namespaces and
 * the font declarations, the automatic styles (one paragraph style per page that starts the
 * page's master page, and one graphic style per shape style), and the closing element.
 */
public class ContentWriter extends BaseWriter {

	public ContentWriter(BaseStream sink) {
		super(sink);
	}

	public void writeFonts() {
		writeString("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		writeString("<office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\" xmlns:style=\"urn:oasis:names:tc:opendocument:xmlns:style:1.0\" xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" xmlns:table=\"urn:oasis:names:tc:opendocument:xmlns:table:1.0\" xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\" xmlns:fo=\"urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" office:version=\"1.2\">");
		writeString("<office:font-face-decls/>");
	}

	/** Opens the automatic styles with the paragraph style of each page. */
	public void writePageStyles(Document document) {
		writeString("<office:automatic-styles>");
		ObjectList pages = document.getPages();
		for (int i = 0; i < pages.size(); i++) {
			Page page = (Page) pages.get(i);
			if (page == null) {
				continue;
			}
			writeString("<style:style style:name=\"" + StylesWriter.escape(page.getName()) + "\" style:family=\"paragraph\" style:parent-style-name=\"Standard\" style:master-page-name=\"" + StylesWriter.escape(page.getName()) + "\">");
			// Every page after the first starts on a new page.
			writeString(i == 0 ? "<style:paragraph-properties/>" : "<style:paragraph-properties fo:break-before=\"page\"/>");
			writeString("</style:style>");
		}
	}

	/** Writes the graphic styles of the document's shape styles and closes the automatic styles. */
	public void writeMasterStyles(Document document) {
		ObjectList shapeStyles = document.getShapeStyles();
		for (int i = 0; i < shapeStyles.size(); i++) {
			ShapeStyle style = (ShapeStyle) shapeStyles.get(i);
			writeString("<style:style style:name=\"" + StylesWriter.escape(style.getName()) + "\" style:family=\"graphic\"><style:graphic-properties");
			if (style.getLineWidth(1) > 0) {
				writeString(" draw:stroke=\"solid\" svg:stroke-width=\"" + StylesWriter.inches(style.getLineWidth(1)) + "\" svg:stroke-color=\"" + style.getBorderColor(1) + "\"");
			} else {
				writeString(" draw:stroke=\"none\"");
			}
			// The fill colour is stored without a leading hash.
			String fill = style.getFillColor();
			if (style.isVisible() && fill != null && fill.length() > 0) {
				writeString(" draw:fill=\"solid\" draw:fill-color=\"" + (fill.startsWith("#") ? fill : "#" + fill) + "\"");
			} else {
				writeString(" draw:fill=\"none\"");
			}
			writeString(" fo:padding-top=\"" + StylesWriter.inches(style.getMargin(1)) + "\" fo:padding-left=\"" + StylesWriter.inches(style.getMargin(2)) + "\" fo:padding-right=\"" + StylesWriter.inches(style.getMargin(3)) + "\" fo:padding-bottom=\"" + StylesWriter.inches(style.getMargin(4)) + "\"");
			writeString(" style:wrap=\"run-through\" style:run-through=\"foreground\" style:vertical-pos=\"from-top\" style:vertical-rel=\"paragraph\" style:horizontal-pos=\"from-left\" style:horizontal-rel=\"paragraph\"/></style:style>");
		}
		writeString("</office:automatic-styles>");
	}

	public void writeContent() {
		writeString("</office:document-content>");
	}
}
