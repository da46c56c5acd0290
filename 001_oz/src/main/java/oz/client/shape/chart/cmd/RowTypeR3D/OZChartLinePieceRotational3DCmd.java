/*
 * Subclasses RowTypeR3DCmd with no added members; the no-argument constructor passes null as the
 * shape to the one-argument form.
 */
package oz.client.shape.chart.cmd.RowTypeR3D;

import oz.client.shape.chart.cmd.RowTypeR3DCmd;

public class OZChartLinePieceRotational3DCmd extends RowTypeR3DCmd {
	private static final long serialVersionUID = 5015490825923940157L;

	public OZChartLinePieceRotational3DCmd(Object shape) {
        super(shape);
    }

    public OZChartLinePieceRotational3DCmd() {
        this(null);
    }
}
