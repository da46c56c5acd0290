package oz.client.shape.chart.cmd;

import app.client.shape.chart.ChartPiece;

import ozc.org.mozilla.javascript.ScriptableObject;

/**
 * Base of the script commands of one chart item (a label, series layer, axis point …). The
 * wrapped item is cast by each subclass to the kind it serves; the script class name is the
 * simple name of the command class.
 */
public class ChartCmd extends ScriptableObject {
	private static final long serialVersionUID = 2990372214457733011L;

	protected ChartPiece m_pShape;

	public ChartCmd(Object ps) {
		m_pShape = (ChartPiece) ps;
	}

	public ChartCmd() {
		this(null);
	}

	@Override
	public String getClassName() {
		String name = getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
