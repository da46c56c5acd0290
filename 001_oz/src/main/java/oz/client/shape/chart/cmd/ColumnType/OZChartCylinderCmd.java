/*
 * Script command for one chart type with behavior inherited from ColumnTypeCmd; the no-argument
 * constructor leaves the shape null.
 */
package oz.client.shape.chart.cmd.ColumnType;

import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart Cylinder type.
 */
public class OZChartCylinderCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = 2223583062224715063L;

    public OZChartCylinderCmd(final Object shape) {
        super(shape);
    }

    public OZChartCylinderCmd() {
        this(null);
    }

}
