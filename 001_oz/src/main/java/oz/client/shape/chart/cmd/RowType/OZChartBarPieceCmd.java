/*
 * Gives script-facing getters for a chart label's rectangle: each one casts the inherited m_pShape
 * to ChartLabel and reads its bounds on every call.
 */
package oz.client.shape.chart.cmd.RowType;

import app.client.shape.chart.ChartLabel;
import oz.client.shape.chart.cmd.RowTypeCmd;

public class OZChartBarPieceCmd extends RowTypeCmd {
	private static final long serialVersionUID = -7314203212600398689L;

	public OZChartBarPieceCmd(Object shape) {
        super(shape);
    }

    public OZChartBarPieceCmd() {
        this(null);
    }

    /**
     * A shape of another type makes each getter throw ClassCastException, and a null m_pShape
     * throws NullPointerException.
     */
    public double jsFunction_GetLeft()
        { return ((ChartLabel)m_pShape).bounds.left; }
    public double jsFunction_GetTop()
        { return ((ChartLabel)m_pShape).bounds.top; }
    public double jsFunction_GetWidth()
        { return ((ChartLabel)m_pShape).bounds.getWidth(); }
    public double jsFunction_GetHeight()
        { return ((ChartLabel)m_pShape).bounds.getHeight(); }
    /**
     * Midpoint of the left and right edges, e.g. left 10 and right 30 give 20.0.
     */
    public double jsFunction_GetCenterX()
        { return (((ChartLabel)m_pShape).bounds.left + ((ChartLabel)m_pShape).bounds.right) / 2.0; }
    public double jsFunction_GetCenterY()
        { return (((ChartLabel)m_pShape).bounds.top + ((ChartLabel)m_pShape).bounds.bottom) / 2.0; }
}
