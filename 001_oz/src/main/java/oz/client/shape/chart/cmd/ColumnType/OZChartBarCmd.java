/*
 * Script command for one chart type, all behavior inherited from ColumnTypeCmd; the no-argument
 * constructor passes null.
 */
package oz.client.shape.chart.cmd.ColumnType;

import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart Bar type.
 */
public class OZChartBarCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = 5982613093745913669L;

    public OZChartBarCmd(final Object shape) {
        super(shape);
    }

    public OZChartBarCmd() {
        this(null);
    }
}
