package oz.viewer.settings2;

/**
 * Last formula computed on the report: its result and the position it was computed at.
 */
public class FormulaState extends SettingsBase {
	private String result = "";
	private double x;
	private double y;

	public FormulaState(ViewerContext owner) {
		super(owner);
	}

	private Boolean enabled;
	/** whether page formulas are evaluated; def when never set */
	public boolean isEnabled(boolean def) { return enabled == null ? def : enabled.booleanValue(); }
	public void setEnabled(boolean b) { enabled = Boolean.valueOf(b); }
	public String getResult() { return result; }
	public void setResult(String value) { result = value; }
	public double getX() { return x; }
	public void setX(double value) { x = value; }
	public double getY() { return y; }
	public void setY(double value) { y = value; }
}
