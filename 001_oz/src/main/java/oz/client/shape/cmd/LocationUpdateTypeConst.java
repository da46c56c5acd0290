package oz.client.shape.cmd;

/** ProcessLocationType
 */
public class LocationUpdateTypeConst {

	/** Once */
	public static final String Once = "Once";
	/** Tracking */
	public static final String Tracking = "Tracking";
}
