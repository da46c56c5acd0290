/*
 * Script command for one chart type that only forwards construction to ColumnTypeCmd; the
 * no-argument constructor passes a null shape.
 */
package oz.client.shape.chart.cmd.ColumnType;

import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart Cylinder3D type.
 */
public class OZChartCylinder3DCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = -7756812707514998258L;

    public OZChartCylinder3DCmd(final Object shape) {
        super(shape);
    }

    public OZChartCylinder3DCmd() {
        this(null);
    }

}
