/*
 * Subclasses RowTypeCmd with no members of its own; the no-argument constructor forwards null as
 * the shape.
 */
package oz.client.shape.chart.cmd.RowType;

import oz.client.shape.chart.cmd.RowTypeCmd;

public class OZChartCylinderPiece3DCmd extends RowTypeCmd {
	private static final long serialVersionUID = 1030914585942417856L;

	public OZChartCylinderPiece3DCmd(Object shape) {
        super(shape);
    }

    public OZChartCylinderPiece3DCmd() {
        this(null);
    }
}
