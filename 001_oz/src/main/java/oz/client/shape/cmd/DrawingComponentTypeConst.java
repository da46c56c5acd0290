package oz.client.shape.cmd;

/** DrawComponentType
 */
public class DrawingComponentTypeConst {

	/** Label */
	public static final String Label = "Label";
	/** Circle */
	public static final String Circle = "Circle";
	/** Arrow */
	public static final String Arrow = "Arrow";
	/** Line */
	public static final String Line = "Line";
	/** Rectangle */
	public static final String Rectangle = "Rectangle";
}
