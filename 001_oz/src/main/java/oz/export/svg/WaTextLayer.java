package oz.export.svg;

import java.awt.image.BufferedImage;

import app.core.OZ;
import app.core.StringMap;
import oz.b.font.Translations;
import oz.client.ScaledImage;
import oz.client.cache2.RepositoryAgent;
import oz.util.TextBuffer;
import oz.util.form.AttrValue;
import oz.util.form.AttributeMap;
import oz.util.form.AttributeValue;
import oz.util.form.FormArray;
import oz.viewer.controller.ReportController;

/**
 * The text layer of an SVG page for web accessibility: painting onto it writes nothing but
 * collects each text run with its position and size; build hands over what was collected since
 * the last build.
 */
public class WaTextLayer extends SvgCanvas
{
	private String name = "";
	private FormArray runs = new FormArray();

	public WaTextLayer(int docId, int layoutId, Translations tf, int mode, StringMap symbols, int fontKind, int align, int scale,
			RepositoryAgent agent, ReportController controller) {
		super(docId, layoutId, tf, new TextBuffer(), 0, 0, mode, controller, symbols, fontKind, align, scale, agent);
	}

	public void setName(String name) { this.name = name; }

	@Override
	public boolean drawCellText(int angle, double x, double y, String s, double charSpacing, int writingMode, boolean italic, double lineHeight, double fullExtent, int direction, double width) {
		if (s == null || style == null) return false;
		double w = measureString(s);
		AttributeMap run = new AttributeMap();
		run.put("text", new AttributeValue(s));
		run.put("x", new AttrValue(num(toDeviceX(x))));
		run.put("y", new AttrValue(num(toDeviceY(y))));
		run.put("width", new AttrValue(num(w)));
		run.put("height", new AttrValue(num(lineHeight > 0 ? lineHeight : style.getSize())));
		run.put("font-family", new AttributeValue(style.getFamily()));
		run.put("font-size", new AttrValue(num(style.getSize())));
		if (angle > 0) run.put("angle", new AttrValue(num(angle)));
		runs.add(run);
		return true;
	}

	/** Images are not part of the text layer. */
	@Override
	protected void writeImage(BufferedImage img, ScaledImage scaled, String name, double x, double y, double w, double h, int srcX, int srcY, int srcW, int srcH) {
	}

	/** Returns the runs collected since the last build under "text", with the layer's name. */
	public AttributeMap build() {
		AttributeMap result = new AttributeMap();
		if (!OZ.isNullOrEmptyText(name)) result.put("name", new AttributeValue(name));
		result.put("text", runs);
		runs = new FormArray();
		tb.reset();
		return result;
	}
}
