/*
 * Script command for one chart type whose behavior comes from ColumnTypeCmd alone; the no-argument
 * constructor creates it with a null shape.
 */
package oz.client.shape.chart.cmd.ColumnType;

import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart LineRotational3D type.
 */
public class OZChartLineRotational3DCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = 6209360979436182024L;

    public OZChartLineRotational3DCmd(final Object shape) {
        super(shape);
    }

    public OZChartLineRotational3DCmd() {
        this(null);
    }

}
