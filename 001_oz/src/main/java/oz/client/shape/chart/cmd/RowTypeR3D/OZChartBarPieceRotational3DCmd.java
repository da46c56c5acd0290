/*
 * Subclasses RowTypeR3DCmd with no added members; the no-argument constructor passes null as the
 * shape to the one-argument form.
 */
package oz.client.shape.chart.cmd.RowTypeR3D;

import oz.client.shape.chart.cmd.RowTypeR3DCmd;

public class OZChartBarPieceRotational3DCmd extends RowTypeR3DCmd {
	private static final long serialVersionUID = 6985173775211283924L;

	public OZChartBarPieceRotational3DCmd(Object shape) {
        super(shape);
    }

    public OZChartBarPieceRotational3DCmd() {
        this(null);
    }
}
