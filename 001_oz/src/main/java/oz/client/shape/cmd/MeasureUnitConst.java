package oz.client.shape.cmd;

/** Measure Unit
 */
public class MeasureUnitConst {

	/** Inches */
	public static final String Inch = "Inch";
	/** Centimeters */
	public static final String Centimeter = "Centimeter";
	/** Pixels */
	public static final String Pixel = "Pixel";
	/** Point */
	public static final String Point = "Point";
}
