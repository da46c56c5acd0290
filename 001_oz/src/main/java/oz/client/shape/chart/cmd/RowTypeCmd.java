/*
 * Gives scripts access to one chart label. Its series and item names, tooltip and value come from
 * the label's theme, its color from a field, and its text shape and parent are wrapped for
 * scripting with the chart. Every method casts the inherited m_pShape to ChartLabel, so this
 * wrapper works only over such a shape.
 */
package oz.client.shape.chart.cmd;

import app.core.StringRef;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartTextShape;
import app.client.shape.chart.ChartLabel;
import app.client.shape.chart.StringList;

import ozc.org.mozilla.javascript.Scriptable;

public class RowTypeCmd extends ChartCmd {
	private static final long serialVersionUID = 4816575551332252507L;

	public RowTypeCmd(Object ps) {
		super(ps);
	}

	public RowTypeCmd() {
		this(null);
	}

	public String jsFunction_GetSeriesName() {
		StringList names = ((ChartLabel) m_pShape).getTheme().seriesNames();
		// Names are gathered by appendTo into a reference that starts empty, so a list that
		// appends nothing gives an empty string.
		StringRef ref = new StringRef("");
		names.appendTo(ref);
		return (String) ref.value;
	}

	public String jsFunction_GetItemName() {
		StringList names = ((ChartLabel) m_pShape).getTheme().itemNames();
		StringRef ref = new StringRef("");
		names.appendTo(ref);
		return (String) ref.value;
	}

	public Scriptable jsFunction_GetLabel() {
		ChartTextShape label = ((ChartLabel) m_pShape).getTextShape();
		if (label == null) {
			return null;
		}
		// The chart itself, not its style, is passed to toScriptable here.
		return label.toScriptable(true, m_pShape.getChart());
	}

	public Scriptable jsFunction_GetParentShape() {
		return m_pShape.getParent().toScriptable(true, m_pShape.getChart());
	}

	public String jsFunction_GetTooltipText() {
		return ((ChartLabel) m_pShape).getTheme().tooltipText();
	}

	/**
	 * Sets the tooltip in the theme, where GetTooltipText reads it; the label's text stays.
	 */
	public void jsFunction_SetTooltipText(String text) {
		((ChartLabel) m_pShape).getTheme().setTooltipText(text);
	}

	public double jsFunction_GetDataValue() {
		return ((ChartLabel) m_pShape).getTheme().value();
	}

	public String jsFunction_GetColor() {
		// Color goes through formatRgb here and parseHexColor in SetColor, so a script reads back
		// formatRgb's form of the stored value.
		return BaseCanvas.formatRgb(((ChartLabel) m_pShape).color);
	}

	public void jsFunction_SetColor(String color) {
		((ChartLabel) m_pShape).color = BaseCanvas.parseHexColor(color);
	}

	public void jsFunction_Offset(double x, double y) {
		((ChartLabel) m_pShape).moveBy(x, y);
	}
}
