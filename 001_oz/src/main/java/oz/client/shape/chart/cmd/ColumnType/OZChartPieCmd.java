/*
 * Script command for one chart type, inheriting all behavior from ColumnTypeCmd; the no-argument
 * constructor passes null.
 */
package oz.client.shape.chart.cmd.ColumnType;

import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart Pie type.
 */
public class OZChartPieCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = 6347523584150892167L;

    public OZChartPieCmd(final Object shape) {
        super(shape);
    }

    public OZChartPieCmd() {
        this(null);
    }
    
}
