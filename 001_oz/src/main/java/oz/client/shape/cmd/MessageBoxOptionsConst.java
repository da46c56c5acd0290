package oz.client.shape.cmd;

/** MessageBoxOption Consts
 */
public class MessageBoxOptionsConst {

	/**OKCancel type */
	public static final String OKCancel = "OKCancel";
	/**YesNo type */
	public static final String YesNo = "YesNo";
	/**Information icon*/
	public static final String IconInformation = "IconInformation";
	/**Ask icon*/
	public static final String IconQuestion = "IconQuestion";
	/**Prohibit icon*/
	public static final String IconStop = "IconStop";
	/**Warn icon*/
	public static final String IconWarning = "IconWarning";
}
