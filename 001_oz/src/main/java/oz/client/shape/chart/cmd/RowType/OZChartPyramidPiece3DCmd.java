/*
 * Subclasses RowTypeCmd without adding members; the no-argument constructor forwards null as the
 * shape.
 */
package oz.client.shape.chart.cmd.RowType;

import oz.client.shape.chart.cmd.RowTypeCmd;

public class OZChartPyramidPiece3DCmd extends RowTypeCmd {
	private static final long serialVersionUID = -1684378338199267304L;

	public OZChartPyramidPiece3DCmd(Object shape) {
        super(shape);
    }

    public OZChartPyramidPiece3DCmd() {
        this(null);
    }
}
