package oz.client.shape.cmd;

/** DataMatrix Code Type
 */
public class DataMatrixEncodingConst {

	/** UTF-8 */
	public static final String UTF8 = "UTF8";
	/** ANSI */
	public static final String ANSI = "ANSI";
}
