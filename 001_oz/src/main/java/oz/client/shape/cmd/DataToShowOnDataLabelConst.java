package oz.client.shape.cmd;

/** Data to Show on Data Label
 */
public class DataToShowOnDataLabelConst {

	/** Series */
	public static final String Series = "Series";
	/** Item */
	public static final String Item = "Item";
	/** Value */
	public static final String Value = "Value";
	/** Percentage */
	public static final String Percentage = "Percentage";
}
