/*
 * Subclasses RowTypeCmd without adding members; the no-argument constructor forwards null as the
 * shape.
 */
package oz.client.shape.chart.cmd.RowType;

import oz.client.shape.chart.cmd.RowTypeCmd;

public class OZChartConePiece3DCmd extends RowTypeCmd {
	private static final long serialVersionUID = 3862931802202056478L;

	public OZChartConePiece3DCmd(Object shape) {
        super(shape);
    }

    public OZChartConePiece3DCmd() {
        this(null);
    }
}
