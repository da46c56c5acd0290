/*
 * Script command for one chart type with no members beyond ColumnTypeCmd; the no-argument
 * constructor builds it with a null shape.
 */
package oz.client.shape.chart.cmd.ColumnType;

import oz.client.shape.chart.cmd.ColumnTypeCmd;

/**
 * Chart Pyramid3D type.
 */
public class OZChartPyramid3DCmd extends ColumnTypeCmd {

    private static final long serialVersionUID = -5643821193571837522L;

    public OZChartPyramid3DCmd(final Object shape) {
        super(shape);
    }

    public OZChartPyramid3DCmd() {
        this(null);
    }

}
