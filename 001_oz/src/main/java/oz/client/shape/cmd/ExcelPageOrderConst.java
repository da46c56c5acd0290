package oz.client.shape.cmd;

/** Excel Page Order Consts
 */
public class ExcelPageOrderConst {

	/**Down first and then left to right */
	public static final String DownThenOver = "DownThenOver";
	/**Left to right first and then down */
	public static final String OverThenDown = "OverThenDown";
}
