/*
 * Chart series style names as String constants: six flat styles, then six 3D styles marked by a
 * _3D suffix in both field name and value.
 */
package oz.client.shape.cmd;

/* Custom Style Enum */

public class ChartCustomStyleConst {	
	public final static String Area = "Area";
	public final static String Bar = "Bar";
	public final static String Line = "Line";
	public final static String Line_NoPoint = "Line_NoPoint";
	public final static String Point = "Point";
	public final static String Step = "Step";
	
	public final static String Line_3D = "Line_3D";
	public final static String Area_3D ="Area_3D";
	public final static String Bar_3D = "Bar_3D";
	public final static String Cylinder_3D = "Cylinder_3D";
	public final static String Cone_3D = "Cone_3D";
	public final static String Pyramid_3D = "Pyramid_3D";
}
