package oz.client.shape.cmd;

/* Custom Bar Type Enum */

public class ChartCustomBarTypeConst {	
	/**
	 * Only these two custom bar types are defined.
	 */
	public final static String BundleBar = "BundleBar";
	public final static String CumulativeBar = "CumulativeBar";
}
