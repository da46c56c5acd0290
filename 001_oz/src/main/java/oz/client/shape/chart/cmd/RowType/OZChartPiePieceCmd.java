/*
 * Subclasses RowTypeCmd without adding members; the no-argument constructor forwards null as the
 * shape.
 */
package oz.client.shape.chart.cmd.RowType;

import oz.client.shape.chart.cmd.RowTypeCmd;

public class OZChartPiePieceCmd extends RowTypeCmd {
	private static final long serialVersionUID = -4957826955495439580L;

	public OZChartPiePieceCmd(Object shape) {
        super(shape);
    }

    public OZChartPiePieceCmd() {
        this(null);
    }
}
