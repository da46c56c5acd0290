package oz.client.shape.cmd;

/** ChartY Between X Position Consts
 */
public class ChartYCrossBetweenXConst {

	/**Defined Default Setting */
	public static final String Default = "Default";
	/** Yes */
	public static final String Yes = "Yes";
	/** No */
	public static final String No = "No";
}
