/*
 * Script access to a chart base-value line backed by a SeriesStyleCmd: setters parse script
 * strings for color, dash pattern and thickness and store them on that object, and getters read
 * its fields back as strings or numbers. The value getter uses the same MIN/MAX sentinel handling
 * as the area command.
 */
package oz.client.shape.chart.cmd.EtcType;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import app.client.shape.chart.SeriesStyleCmd;
import oz.script.builtin.DoubleValue;
import oz.util.StringSplitter;

/**
 * Chart ChartBaseValueLine command.
 */
public class OZChartBaseLineCmd extends OZChartBaseValueCmd {

    public OZChartBaseLineCmd(final Object shape) {
        super(shape);
    }

    public OZChartBaseLineCmd() {
        this(null);
    }

    /**
     * Parses the hex color string with BaseCanvas and stores it as the style object's index.
     */
    public void jsFunction_SetLineColor(final String color_str) {
        ((SeriesStyleCmd) m_pShape).setIndex(BaseCanvas.parseHexColor(color_str));
    }

    /**
     * Splits on spaces and trims each piece, dropping empty ones so that repeated spaces add no
     * entries. Only when exactly two pieces remain, e.g. "3  2", are they stored as value 3 and
     * minimum 2; any other count leaves the style unchanged.
     */
    public void jsFunction_SetLineDash(final String dashdot) {

        final String[] dot = StringSplitter.split(" ", dashdot);

        final ObjectList trimed = new ObjectList(String.class);

        for (int i = 0; i < dot.length; i++) {
            dot[i] = OZ.trim2(dot[i]);
            if (dot[i].length() > 0) {
                trimed.add(dot[i]);
            }
        }
        if (trimed.size() == 2) {
            ((SeriesStyleCmd) m_pShape).setValue(OZ.parseDoubleLenient((String) trimed.get(0)));
            ((SeriesStyleCmd) m_pShape).setMinimum(OZ.parseDoubleLenient((String) trimed.get(1)));
        }
    }

    /**
     * Spacing parses the thickness string, and its sum, narrowed to float, is stored as the
     * maximum.
     */
    public void jsFunction_SetLineThick(final String s_thick) {
        final float f_thick = (float) new Spacing(s_thick).getSum();
        ((SeriesStyleCmd) m_pShape).setMaximum(f_thick);
    }

    /**
     * x equal to 3.65441351E08 reads as "MIN", its negation as "MAX", and any other number is
     * formatted through DoubleValue.
     */
    public String jsFunction_GetValue() {
        String ret = "";
        if (((SeriesStyleCmd) m_pShape).getX() == 3.65441351E08) {
            ret = "MIN";
        } else if (((SeriesStyleCmd) m_pShape).getX() == -3.65441351E08) {
            ret = "MAX";
        } else {
            ret = new DoubleValue(((SeriesStyleCmd) m_pShape).getX()).toString();
        }

        return ret;
    }

    /**
     * Formats the count field as an RGB string.
     */
    public String jsFunction_GetLineColor() {
        return BaseCanvas.formatRgb(((SeriesStyleCmd) m_pShape).getCount());
    }

    /**
     * Joins scale and spacing with a single space, each formatted by OZ.numberToString.
     */
    public String jsFunction_GetLineDash() {
        return OZ.numberToString(((SeriesStyleCmd) m_pShape).getScale()) + " " +
                OZ.numberToString(((SeriesStyleCmd) m_pShape).getSpacing());
    }

    /**
     * Reports the ratio narrowed to float.
     */
    public float jsFunction_GetLineThick() {
        return (float) ((SeriesStyleCmd) m_pShape).getRatio();
    }

}
