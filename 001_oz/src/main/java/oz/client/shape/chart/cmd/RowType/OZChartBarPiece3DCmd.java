/*
 * Subclasses RowTypeCmd without adding members; the no-argument constructor forwards null as the
 * shape.
 */
package oz.client.shape.chart.cmd.RowType;

import oz.client.shape.chart.cmd.RowTypeCmd;

public class OZChartBarPiece3DCmd extends RowTypeCmd {
	private static final long serialVersionUID = 4874012383621768782L;

	public OZChartBarPiece3DCmd(Object shape) {
        super(shape);
    }

    public OZChartBarPiece3DCmd() {
        this(null);
    }
}
