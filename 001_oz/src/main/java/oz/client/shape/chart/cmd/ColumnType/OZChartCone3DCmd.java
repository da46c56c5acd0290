/*
 * Script command for one chart type whose behavior comes entirely from ColumnTypeCmd; the
 * no-argument constructor passes a null shape.
 */
package oz.client.shape.chart.cmd.ColumnType;

import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart Cone3D type.
 */
public class OZChartCone3DCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = 8848056439290159379L;

    public OZChartCone3DCmd(final Object shape) {
        super(shape);
    }

    public OZChartCone3DCmd() {
        this(null);
    }

}
