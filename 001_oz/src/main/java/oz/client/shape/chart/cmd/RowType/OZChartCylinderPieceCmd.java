/*
 * Subclasses RowTypeCmd without adding members; the no-argument constructor forwards null as the
 * shape.
 */
package oz.client.shape.chart.cmd.RowType;

import oz.client.shape.chart.cmd.RowTypeCmd;

public class OZChartCylinderPieceCmd extends RowTypeCmd {
	private static final long serialVersionUID = 1666746765149094729L;

	public OZChartCylinderPieceCmd(Object shape) {
        super(shape);
    }

    public OZChartCylinderPieceCmd() {
        this(null);
    }
}
