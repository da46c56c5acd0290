/*
 * Script command for one chart type with no members of its own beyond ColumnTypeCmd; the
 * no-argument constructor passes a null shape.
 */
package oz.client.shape.chart.cmd.ColumnType;

import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart AreaRotational3D type.
 */
public class OZChartAreaRotational3DCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = -4367648181191446764L;

    public OZChartAreaRotational3DCmd(final Object shape) {
        super(shape);
    }

    public OZChartAreaRotational3DCmd() {
        this(null);
    }

}
