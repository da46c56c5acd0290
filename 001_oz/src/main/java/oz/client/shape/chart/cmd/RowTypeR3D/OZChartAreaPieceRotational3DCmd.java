/*
 * Subclasses RowTypeR3DCmd with no added members; the no-argument constructor passes null as the
 * shape to the one-argument form.
 */
package oz.client.shape.chart.cmd.RowTypeR3D;

import oz.client.shape.chart.cmd.RowTypeR3DCmd;

public class OZChartAreaPieceRotational3DCmd extends RowTypeR3DCmd {
	private static final long serialVersionUID = 5631354248828535573L;

	public OZChartAreaPieceRotational3DCmd(Object shape) {
        super(shape);
    }

    public OZChartAreaPieceRotational3DCmd() {
        this(null);
    }
}
