/*
 * Script command for a line chart type that adds a line-thickness property on top of
 * ColumnTypeCmd, mapped onto the tension of the attached series.
 */
package oz.client.shape.chart.cmd.ColumnType;

import app.client.shape.chart.PolylineSeries;
import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart Line type.
 */
public class OZChartLineCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = 7776677375419012221L;

    public OZChartLineCmd(final Object shape) {
        super(shape);
    }

    public OZChartLineCmd() {
        this(null);
    }

    /**
     * Reads the tension of the attached PolylineSeries, or 0 when no shape is attached; any other
     * shape type makes the cast fail.
     */
    public double jsFunction_GetLineThick() {

        if (m_pShape == null) {
            return 0;
        }

        return ((PolylineSeries) m_pShape).getTension();
    }

    /**
     * Writes the value into the series tension; with no shape attached the call does nothing.
     */
    public void jsFunction_SetLineThick(final double _Thick) {

        if (m_pShape == null) {
            return;
        }

        ((PolylineSeries) m_pShape).setTension(_Thick);
    }
    
}
