package oz.client.shape.cmd;

/** Print Item Type
 */
public class DataTypeConst {

	/** Common Type */
	public static final String Normal = "Normal";
	/** Data */
	public static final String Data = "Data";
	/** System */
	public static final String System = "System";
	/** Parameter */
	public static final String Parameter = "Parameter";
	/** Expression */
	public static final String Expression = "Expression";
	/** Group */
	public static final String Group = "Group";
	/** Summary */
	public static final String Summary = "Summary";
	/** Resource */
	public static final String Resource = "Resource";
}
