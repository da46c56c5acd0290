/*
 * Script command for one chart type that inherits all behavior from ColumnTypeCmd; the no-argument
 * constructor passes a null shape.
 */
package oz.client.shape.chart.cmd.ColumnType;

import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart Area type.
 */
public class OZChartAreaCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = -6747567421328638428L;

    public OZChartAreaCmd(final Object shape) {
        super(shape);
    }

    public OZChartAreaCmd() {
        this(null);
    }
    
}
