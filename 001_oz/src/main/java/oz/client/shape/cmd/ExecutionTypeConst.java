package oz.client.shape.cmd;

/** Execution Type Consts
 */
public class ExecutionTypeConst {

	/**Defined Default Setting */
	public static final String Default = "Default";
	/** Always pop up window */
	public static final String Dialog = "Dialog";
	/** Always automatically set */
	public static final String Direct = "Direct";
	/** When regenerating pages 1 and N, the pop-up window will appear automatically; otherwise, the pop-up window will not have an automatic appearance. */
	public static final String Dialog_At_Prev_Next = "Dialog_At_Prev_Next";
	/** When regenerating pages 1 and N, set itself up automatically; otherwise, do not have it set up automatically; or when set up dropped that page which is not set up, will also set up that page automatically */
	public static final String Ensurevisible_At_Prev_Next = "Ensurevisible_At_Prev_Next";
}
