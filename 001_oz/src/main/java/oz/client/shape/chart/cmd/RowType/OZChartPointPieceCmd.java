/*
 * Exposes a point marker's center to scripts by casting the inherited m_pShape to PointMarker and
 * returning the coordinates held in its bounds2 field.
 */
package oz.client.shape.chart.cmd.RowType;

import app.client.shape.chart.PointMarker;
import oz.client.shape.chart.cmd.RowTypeCmd;

public class OZChartPointPieceCmd extends RowTypeCmd {
	private static final long serialVersionUID = 5898897799568102380L;

	public OZChartPointPieceCmd(Object shape) {
        super(shape);
    }

    public OZChartPointPieceCmd() {
        this(null);
    }

    /**
     * The shape must be a PointMarker; otherwise the cast throws.
     */
    public double jsFunction_GetCenterX()  { return ((PointMarker)m_pShape).bounds2.x; }
    /**
     * Returns bounds2.y as stored, with no averaging of edges, so the value is whatever point
     * bounds2 holds.
     */
    public double jsFunction_GetCenterY()  { return ((PointMarker)m_pShape).bounds2.y; }
}
