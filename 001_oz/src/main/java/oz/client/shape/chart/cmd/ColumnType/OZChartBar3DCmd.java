/*
 * Script command for one chart type that relies wholly on ColumnTypeCmd; the no-argument
 * constructor leaves the shape null.
 */
package oz.client.shape.chart.cmd.ColumnType;

import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart Bar3D type.
 */
public class OZChartBar3DCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = -5835094153104723312L;

    public OZChartBar3DCmd(final Object shape) {
        super(shape);
    }

    public OZChartBar3DCmd() {
        this(null);
    }
}
