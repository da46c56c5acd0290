package oz.client.shape.cmd;

/** Gradient Start Position Consts
 */
public class GradientStartPositionConst {

	/** From the edge */
	public static final String FromEdge = "FromEdge";
	/** From the center */
	public static final String FromCenter = "FromCenter";
	/** Positive Direction */
	public static final String Direct = "Direct";
	/** Reverse Direction */
	public static final String Reverse = "Reverse";
}
