/*
 * Script command for one chart type that adds nothing to ColumnTypeCmd; the no-argument
 * constructor creates it with a null shape.
 */
package oz.client.shape.chart.cmd.ColumnType;

import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart BarRotational3D type.
 */
public class OZChartBarRotational3DCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = -1700601087763535464L;

    public OZChartBarRotational3DCmd(final Object shape) {
        super(shape);
    }

    public OZChartBarRotational3DCmd() {
        this(null);
    }

}
