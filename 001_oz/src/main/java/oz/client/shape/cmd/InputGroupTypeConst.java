package oz.client.shape.cmd;

/** Input Group Type
 */
public class InputGroupTypeConst {

	/** Radio Button Group */
	public static final String RadioButtonGroup = "RadioButtonGroup";
	/** Sign Pad Group */
	public static final String SignPadGroup = "SignPadGroup";
}
