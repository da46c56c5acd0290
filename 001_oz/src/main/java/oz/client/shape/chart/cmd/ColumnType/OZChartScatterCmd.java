/*
 * Script command for one chart type that relies wholly on ColumnTypeCmd; the no-argument
 * constructor leaves the shape null.
 */
package oz.client.shape.chart.cmd.ColumnType;

import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart Scatter type.
 */
public class OZChartScatterCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = 8767013606298812929L;

    public OZChartScatterCmd(final Object shape) {
        super(shape);
    }

    public OZChartScatterCmd() {
        this(null);
    }
    
}
