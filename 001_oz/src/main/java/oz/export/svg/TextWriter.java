package oz.export.svg;

import java.util.ArrayList;
import java.util.List;

import app.core.StringMap;
import oz.b.font.Translations;
import oz.client.Point2;
import oz.client.cache2.RepositoryAgent;
import oz.util.TextBuffer;
import oz.viewer.controller.ReportController;
import oz.viewer.settings2.SvgSettings;

/**
 * An SVG canvas that writes each text as one text element of tspan runs, one run per line. The
 * subclass decides how the text element opens and how each run is placed (horizontal, vertical
 * or rotated).
 */
public abstract class TextWriter extends SvgCanvas
{
	/** Set once the opening text tag of the current text is written. */
	protected boolean done;
	/** The id attribute of the current text element. */
	protected String id = "";
	/** The SVG export settings of the current report. */
	protected final SvgSettings m_settings;

	public TextWriter(int docId, int layoutId, Translations tf, TextBuffer tb, double width, double height, int mode,
			ReportController controller, StringMap symbols, int fontKind, int align, int scale, RepositoryAgent agent) {
		super(docId, layoutId, tf, tb, width, height, mode, controller, symbols, fontKind, align, scale, agent);
		this.m_settings = controller == null || controller.getCurrentPage() == null ? null : controller.getCurrentPage().getSettings().getLayoutSettings();
	}

	/** Opens the text element at (x, y) with horizontal scale m, angle h in degrees and writing form. */
	abstract void writeText(double x, double y, double m, double h, int form);

	abstract Point2 writeSpan(TextBuffer buffer, String span, double x, double y, double factor, double spanLength, int word, double newlineY);

	abstract Point2 writeVerticalSpan(TextBuffer buffer, String span, double x, double y, double factor, double spanLength);

	abstract Point2 writeRotatedSpan(TextBuffer buffer, String span, double x, double y, double factor, double spanOffset,
			double degree, double spanLength, int word, double newlineY);

	/** Font height in points. */
	protected double getFontHeight() {
		return style == null ? 0 : style.getSize();
	}

	protected double getHalfHeight() {
		return getFontHeight() / 2;
	}

	/** Splits the text into lines at line breaks and, when wrapping, at spaces to fit width. */
	private List<String> lines(String s, double width) {
		List<String> result = new ArrayList<String>();
		for (String para : s.replace("\r\n", "\n").split("\n", -1)) {
			if (!isTextWrapped() || width <= 0 || measureString(para) <= width) {
				result.add(para);
				continue;
			}
			String line = "";
			for (String word : para.split(" ", -1)) {
				String next = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && measureString(next) > width) {
					result.add(line);
					line = word;
				}
				else line = next;
			}
			result.add(line);
		}
		return result;
	}

	/**
	 * Writes one laid-out text run as TextLayout.drawStyledText passes it (see SvgCanvas): (x, y) the
	 * baseline of its first line, rotated by angle degrees, charSpacing after each character; a font
	 * family starting with '@' writes vertically.
	 */
	@Override
	public boolean drawCellText(int angle, double x, double y, String s, double charSpacing, int writingMode, boolean italic, double lineHeight, double fullExtent, int direction, double width) {
		if (s == null || style == null) return false;
		boolean vertical = style.getFamily() != null && style.getFamily().startsWith("@");
		List<String> lines = lines(s, width);
		double lh = lineHeight > 0 ? lineHeight : getFontHeight();
		done = false;
		id = "id=\"" + nextId("text") + "\"";
		writeText(x, y, style.getAlpha() / 100.0, angle > 0 ? angle : 0, vertical ? 3 : 0);
		String attrs = "<tspan" + fontAttrs() + fill(rgb, alpha) + " ";
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line.length() == 0) continue;
			double lw = measureString(line);
			double spanLength = charSpacing != 0 ? lw + charSpacing * (line.length() - 1) : 0;
			double factor = (spanLength > 0 ? spanLength : lw) / line.length();
			tb.append(attrs);
			if (vertical) writeVerticalSpan(tb, line, x - i * lh, y - ascent + getFontHeight(), factor, spanLength);
			else if (angle > 0) writeRotatedSpan(tb, line, x, y + i * lh, factor, 0, angle, spanLength, i, i * lh);
			else writeSpan(tb, line, x, y + i * lh, factor, spanLength, i, i * lh);
		}
		if (done) out.write("</text>\n");
		return true;
	}

}
