/*
 * Sort order names as strings: Ascending and Descending.
 */
package oz.client.shape.cmd;

public class SortOrderConst {
	public static final String Ascending = "Ascending";
	public static final String Descending = "Descending";
}
