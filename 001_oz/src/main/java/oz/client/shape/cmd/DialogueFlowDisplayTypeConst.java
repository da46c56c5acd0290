package oz.client.shape.cmd;

/** Dialogue Flow Display Type
 */
public class DialogueFlowDisplayTypeConst {

	/** Default Value */
	public static final String Default = "Default";
	/** Pop-up Display */
	public static final String Popup = "Popup";
	/** Toggle Display */
	public static final String Toggle = "Toggle";
}
