/*
 * Script access to a chart base-value area backed by a PointWrapper, whose x and y are read as
 * start and end values and whose index holds the color. The getters report the exact value
 * 3.65441351E08 as "MIN" and its negation as "MAX".
 */
package oz.client.shape.chart.cmd.EtcType;

import oz.client.canvas.BaseCanvas;
import app.client.shape.chart.PointWrapper;
import oz.script.builtin.DoubleValue;

/**
 * Chart ChartBaseValueArea type.
 */
public class OZChartBaseAreaCmd extends OZChartBaseValueCmd {

    public OZChartBaseAreaCmd(final Object shape) {
        super(shape);
    }

    public OZChartBaseAreaCmd() {
        this(null);
    }

    /**
     * Parses the hex color string with BaseCanvas and stores the result as the wrapper index,
     * which GetColor turns back into text with formatRgb.
     */
    public void jsFunction_SetColor(final String color_str) {
        ((PointWrapper) m_pShape).setIndex(BaseCanvas.parseHexColor(color_str));
    }

    /**
     * Checks x exactly against both sentinels before falling back to DoubleValue formatting; no
     * shape check is made, so a null shape fails here.
     */
    public String jsFunction_GetStartValue() {
        String ret = "";
        if (((PointWrapper) m_pShape).getX() == 3.65441351E08) {
            ret = "MIN";
        } else if (((PointWrapper) m_pShape).getX() == -3.65441351E08) {
            ret = "MAX";
        } else {
            ret = new DoubleValue(((PointWrapper) m_pShape).getX()).toString();
        }

        return ret;
    }

    /**
     * Same sentinel handling as GetStartValue, applied to y.
     */
    public String jsFunction_GetEndValue() {
        String ret = "";
        if (((PointWrapper) m_pShape).getY() == 3.65441351E08) {
            ret = "MIN";
        } else if (((PointWrapper) m_pShape).getY() == -3.65441351E08) {
            ret = "MAX";
        } else {
            ret = new DoubleValue(((PointWrapper) m_pShape).getY()).toString();
        }

        return ret;
    }

    public String jsFunction_GetColor() {
        return BaseCanvas.formatRgb(((PointWrapper) m_pShape).getIndex());
    }

}
