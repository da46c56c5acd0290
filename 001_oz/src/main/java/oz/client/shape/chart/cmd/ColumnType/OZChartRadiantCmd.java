/*
 * Script command for one chart type that adds a line-thickness property on top of ColumnTypeCmd,
 * mapped onto the tension of the attached series.
 */
package oz.client.shape.chart.cmd.ColumnType;

import app.client.shape.chart.SmoothPolyline;
import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart Radiant type.
 */
public class OZChartRadiantCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = 6831744322183354243L;

    public OZChartRadiantCmd(final Object shape) {
        super(shape);
    }

    public OZChartRadiantCmd() {
        this(null);
    }

    /**
     * Reads the tension of the attached SmoothPolyline, or 0 when no shape is attached; any other
     * shape type makes the cast fail.
     */
    public double jsFunction_GetLineThick() {

        if (m_pShape == null) {
            return 0;
        }

        return ((SmoothPolyline) m_pShape).getTension();
    }

    /**
     * Writes the value into the polyline tension; with no shape attached the call does nothing.
     */
    public void jsFunction_SetLineThick(final double _Thick) {

        if (m_pShape == null) {
            return;
        }

        ((SmoothPolyline) m_pShape).setTension(_Thick);

    }

}
