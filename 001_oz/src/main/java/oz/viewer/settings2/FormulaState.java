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

	public String getResult() { return result; }
	public void setResult(String value) { result = value; }
	public double getX() { return x; }
	public void setX(double value) { x = value; }
	public double getY() { return y; }
	public void setY(double value) { y = value; }
}
