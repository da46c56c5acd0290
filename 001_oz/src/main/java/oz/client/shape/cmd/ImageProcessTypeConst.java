package oz.client.shape.cmd;

/** Image Conversion Type 
 */
public class ImageProcessTypeConst {

	/** No conversion */
	public static final String None = "None";
	/** Black and White conversion	 */
	public static final String BlackAndWhite = "BlackAndWhite";
	/** Black and Blank conversion */
	public static final String BlackAndBlank = "BlackAndBlank";
	/** Gray conversion */
	public static final String Grayscale = "Grayscale";
}
