package oz.client.shape.cmd;

/** Horizontal Write Direction
 */
public class HorizontalWriteDirectionConst {

	/** Write Horizontally from left to right */
	public static final String ToRight = "ToRight";
	/** Write Horizontally from right to left */
	public static final String ToLeft = "ToLeft";
}
