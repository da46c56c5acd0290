/*
 * Script command for one chart type that adds nothing to ColumnTypeCmd; the no-argument
 * constructor passes a null shape.
 */
package oz.client.shape.chart.cmd.ColumnType;

import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart Pie3D type.
 */
public class OZChartPie3DCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = 5414253376611567521L;

    public OZChartPie3DCmd(final Object shape) {
        super(shape);
    }

    public OZChartPie3DCmd() {
        this(null);
    }
    
}
