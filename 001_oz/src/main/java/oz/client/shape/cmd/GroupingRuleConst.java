package oz.client.shape.cmd;

/** Grouping Rule Consts
 */
public class GroupingRuleConst {

	/** remove layout		 */
	public static final String Remove = "Remove";
	/** Keep empty data */
	public static final String EmptyData = "EmptyData";
	/** Keep empty data and empty items and run scripts */
	public static final String EmptyDataAndRunScript = "EmptyDataAndRunScript";
	/** merge */
	public static final String Merge = "Merge";
}
