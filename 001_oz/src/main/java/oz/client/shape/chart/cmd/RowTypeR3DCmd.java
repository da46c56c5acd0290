/*
 * Offers the same script functions as RowTypeCmd, but over a PolyShape. Names, tooltip and value
 * come from its theme and its color from a field. The label is the polygon's anchor text shape,
 * and Offset moves the polygon with shift.
 */
package oz.client.shape.chart.cmd;

import app.core.StringRef;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartTextShape;
import app.client.shape.chart.PolyShape;
import app.client.shape.chart.StringList;

import ozc.org.mozilla.javascript.Scriptable;

public class RowTypeR3DCmd extends ChartCmd {
	private static final long serialVersionUID = 5264035853370257597L;

	public RowTypeR3DCmd(Object ps) {
		super(ps);
	}

	public RowTypeR3DCmd() {
		this(null);
	}

	public String jsFunction_GetSeriesName() {
		StringList names = ((PolyShape) m_pShape).getTheme().seriesNames();
		// The reference starts empty, so a name list that appends nothing gives an empty string.
		StringRef ref = new StringRef("");
		names.appendTo(ref);
		return (String) ref.value;
	}

	public String jsFunction_GetItemName() {
		StringList names = ((PolyShape) m_pShape).getTheme().itemNames();
		StringRef ref = new StringRef("");
		names.appendTo(ref);
		return (String) ref.value;
	}

	public Scriptable jsFunction_GetLabel() {
		// getAnchor may return null, and then scripts get null instead of a wrapped label.
		ChartTextShape label = ((PolyShape) m_pShape).getAnchor();
		if (label == null) {
			return null;
		}
		return label.toScriptable(true, m_pShape.getChart());
	}

	public Scriptable jsFunction_GetParentShape() {
		return m_pShape.getParent().toScriptable(true, m_pShape.getChart());
	}

	public String jsFunction_GetTooltipText() {
		return ((PolyShape) m_pShape).getTheme().tooltipText();
	}

	public void jsFunction_SetTooltipText(String text) {
		((PolyShape) m_pShape).getTheme().setTooltipText(text);
	}

	public double jsFunction_GetDataValue() {
		return ((PolyShape) m_pShape).getTheme().value();
	}

	public String jsFunction_GetColor() {
		// Color is stored as parseHexColor produces it and reported back through formatRgb.
		return BaseCanvas.formatRgb(((PolyShape) m_pShape).color);
	}

	public void jsFunction_SetColor(String color) {
		((PolyShape) m_pShape).color = BaseCanvas.parseHexColor(color);
	}

	public void jsFunction_Offset(double x, double y) {
		((PolyShape) m_pShape).shift(x, y);
	}
}
