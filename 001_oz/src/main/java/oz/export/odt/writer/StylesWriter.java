package oz.export.odt.writer;

import app.core.ObjectList;
import oz.export.opendoc.model.Document;
import oz.export.opendoc.model.Page;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

/**
 * Writes styles.xml: the "Standard" paragraph style and the fixed graphic style of table frames,
 * one page layout per page (orientation and margins, in inches) and one master page per page,
 * named after the page so that the page's paragraph style in content.xml can refer to it.
 */
public class StylesWriter extends BaseWriter {

	public StylesWriter(BaseStream sink) {
		super(sink);
	}

	public void write(Document document) {
		writeString("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		writeString("<office:document-styles xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\" xmlns:style=\"urn:oasis:names:tc:opendocument:xmlns:style:1.0\" xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\" xmlns:fo=\"urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0\" xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\" office:version=\"1.2\">");
		writeString("<office:styles>");
		writeString("<style:style style:name=\"Standard\" style:family=\"paragraph\" style:class=\"text\"/>");
		writeString("<style:style style:name=\"TableFakeFrameGS\" style:family=\"graphic\"><style:graphic-properties draw:stroke=\"none\" draw:fill=\"none\" style:wrap=\"none\" style:vertical-pos=\"from-top\" style:vertical-rel=\"paragraph\" style:horizontal-pos=\"from-left\" style:horizontal-rel=\"paragraph\"/></style:style>");
		writeString("</office:styles>");

		ObjectList pages = document.getPages();
		writeString("<office:automatic-styles>");
		for (int i = 0; i < pages.size(); i++) {
			Page page = (Page) pages.get(i);
			if (page == null) {
				continue;
			}
			writeString("<style:page-layout style:name=\"PL" + i + "\"><style:page-layout-properties style:print-orientation=\"");
			writeString("landscape".equalsIgnoreCase(page.getOrientation()) ? "landscape" : "portrait");
			writeString("\" fo:margin-top=\"" + inches(page.getMarginTop()));
			writeString("\" fo:margin-bottom=\"" + inches(page.getMarginBottom()));
			writeString("\" fo:margin-left=\"" + inches(page.getMargin(1)));
			writeString("\" fo:margin-right=\"" + inches(page.getMargin(2)));
			writeString("\"/>");
			// Header and footer heights become the minimum heights of the page's header and footer.
			if (page.getMargin(3) > 0) {
				writeString("<style:header-style><style:header-footer-properties fo:min-height=\"" + inches(page.getMargin(3)) + "\"/></style:header-style>");
			}
			if (page.getMargin(4) > 0) {
				writeString("<style:footer-style><style:header-footer-properties fo:min-height=\"" + inches(page.getMargin(4)) + "\"/></style:footer-style>");
			}
			writeString("</style:page-layout>");
		}
		writeString("</office:automatic-styles>");

		writeString("<office:master-styles>");
		for (int i = 0; i < pages.size(); i++) {
			Page page = (Page) pages.get(i);
			if (page == null) {
				continue;
			}
			writeString("<style:master-page style:name=\"" + escape(page.getName()) + "\" style:page-layout-name=\"PL" + i + "\"/>");
		}
		writeString("</office:master-styles>");
		writeString("</office:document-styles>");
	}

	static String inches(double value) {
		return NumberUtil.doubleToFloatString(value) + "in";
	}

	static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
