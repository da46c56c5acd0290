/*
 * Subclasses RowTypeCmd without adding members; the no-argument constructor forwards null as the
 * shape.
 */
package oz.client.shape.chart.cmd.RowType;

import oz.client.shape.chart.cmd.RowTypeCmd;

public class OZChartGaugePieceCmd extends RowTypeCmd {
	private static final long serialVersionUID = 3307549348716239207L;

	public OZChartGaugePieceCmd(Object shape) {
    	super(shape);
    }

    public OZChartGaugePieceCmd() {
    	this(null);
    }
}
