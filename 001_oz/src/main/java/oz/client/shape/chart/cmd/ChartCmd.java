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

	/** The element's type name for scripts: the class name without "OZ" and "Cmd", e.g. ChartBarPiece. */
	public String jsFunction_GetType() {
		String name = getClassName();
		if (name.startsWith("OZ"))
			name = name.substring(2);
		if (name.endsWith("Cmd"))
			name = name.substring(0, name.length() - 3);
		return name;
	}
}
