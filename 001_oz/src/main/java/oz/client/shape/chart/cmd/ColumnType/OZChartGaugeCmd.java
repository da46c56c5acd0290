/*
 * Script command for one chart type that adds nothing to ColumnTypeCmd; the no-argument
 * constructor builds it around a null shape.
 */
package oz.client.shape.chart.cmd.ColumnType;

import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart Gauge type.
 */
public class OZChartGaugeCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = -1087072562079261082L;

    public OZChartGaugeCmd(final Object shape) {
        super(shape);
    }

    public OZChartGaugeCmd() {
        this(null);
    }

}
