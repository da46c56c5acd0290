/*
 * Script command for one chart type that adds nothing to ColumnTypeCmd; the no-argument
 * constructor builds it with no shape attached.
 */
package oz.client.shape.chart.cmd.ColumnType;

import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart Area3D type.
 */
public class OZChartArea3DCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = -5666827609249534369L;

    public OZChartArea3DCmd(final Object shape) {
        super(shape);
    }

    public OZChartArea3DCmd() {
        this(null);
    }

}
