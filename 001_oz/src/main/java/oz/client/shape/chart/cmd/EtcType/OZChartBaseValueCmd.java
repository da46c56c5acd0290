/*
 * Base for script commands on chart base-value markers, reading geometry, axis and kind from the
 * attached AxisPoint. The line and area subclasses inherit these getters, and the class name they
 * report to scripts comes from getClassName.
 */
package oz.client.shape.chart.cmd.EtcType;

import app.core.OZ;
import app.client.shape.chart.AxisPoint;
import oz.client.shape.chart.cmd.ChartCmd;

/**
 * Chart base value command.
 */
public class OZChartBaseValueCmd extends ChartCmd {

    public OZChartBaseValueCmd(final Object shape) {
        super(shape);
    }

    public OZChartBaseValueCmd() {
        this(null);
    }

    /**
     * Strips the package from the runtime class name, so a subclass reports e.g.
     * OZChartBaseLineCmd; a name with no dot is returned as is.
     */
    @Override
    public String getClassName() {
        final String cls_nm = this.getClass().getName();
        final int lastDot = cls_nm.lastIndexOf(".");
        if (lastDot != -1) {
            return OZ.substringFrom(cls_nm, lastDot + 1);
        } else {
            return cls_nm;
        }
    }

    public double jsFunction_GetLeft() {
        return ((AxisPoint) m_pShape).getLeft();
    }

    public double jsFunction_GetTop() {
        return ((AxisPoint) m_pShape).getTop();
    }

    public double jsFunction_GetRight() {
        return ((AxisPoint) m_pShape).getRight();
    }

    public double jsFunction_GetBottom() {
        return ((AxisPoint) m_pShape).getBottom();
    }

    /**
     * Axis title "Y1" maps to YAxisLeft, "Y2" to YAxisRight and any other title to XAxis; a null
     * title makes the equals call throw.
     */
    public String jsFunction_GetAxisName() {
        String axisName = "";

        if (((AxisPoint) m_pShape).getAxisTitle().equals("Y1")) {
            axisName = "YAxisLeft";
        } else if (((AxisPoint) m_pShape).getAxisTitle().equals("Y2")) {
            axisName = "YAxisRight";
        } else {
            axisName = "XAxis";
        }

        return axisName;
    }

    /**
     * Axis id 1 reports ChartBaseValueLine, 2 reports ChartBaseValueArea, and any other id yields
     * an empty string.
     */
    @Override
    public String jsFunction_GetType() {

        String ret = "";

        if (((AxisPoint) m_pShape).getAxisId() == 1) {
            ret = "ChartBaseValueLine";
        } else if (((AxisPoint) m_pShape).getAxisId() == 2) {
            ret = "ChartBaseValueArea";
        }

        return ret;
    }

}
