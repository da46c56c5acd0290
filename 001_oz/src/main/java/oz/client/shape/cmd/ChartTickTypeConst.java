package oz.client.shape.cmd;

/** Chart Tick Type Consts
 */
public class ChartTickTypeConst {

	/** Tick within axis */
	public static final String In = "In";
	/** Tick Outside Axis */
	public static final String Out = "Out";
	/** No Tick	 */
	public static final String None = "None";
	/** All Tick */
	public static final String All = "All";
}
