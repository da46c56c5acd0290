/*
 * Script command for one chart type, inheriting everything from ColumnTypeCmd; the no-argument
 * constructor passes a null shape to it.
 */
package oz.client.shape.chart.cmd.ColumnType;

import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart Line3D type.
 */
public class OZChartLine3DCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = 3029227914073860067L;

    public OZChartLine3DCmd(final Object shape) {
        super(shape);
    }

    public OZChartLine3DCmd() {
        this(null);
    }

}
