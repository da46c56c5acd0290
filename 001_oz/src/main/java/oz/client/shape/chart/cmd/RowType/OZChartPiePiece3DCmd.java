/*
 * Subclasses RowTypeCmd without adding members; the no-argument constructor forwards null as the
 * shape.
 */
package oz.client.shape.chart.cmd.RowType;

import oz.client.shape.chart.cmd.RowTypeCmd;

public class OZChartPiePiece3DCmd extends RowTypeCmd {
	private static final long serialVersionUID = 3372416165480790645L;

	public OZChartPiePiece3DCmd(Object shape) {
        super(shape);
    }

    public OZChartPiePiece3DCmd() {
        this(null);
    }
}
