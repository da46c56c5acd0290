package oz.client.shape.cmd;

/** EffectConsts 
 */
public class EffectConst {

	/**
	 * Basic Effect
	 */
	public static final String Basic = "Basic";
	/**
	 * Shadow Effect
	 */
	public static final String Shadow = "Shadow";
	/**
	 * Engraving Effect
	 */
	public static final String Engrave = "Engrave";
	/**
	 * Outline Effect
	 */
	public static final String OutLine = "OutLine";
	/**
	 * Hollow Effect
	 */
	public static final String Hollow = "Hollow";
	/**
	 * Segments Effect
	 */
	public static final String Segments = "Segments";
	/**
	 * Dimension Effect
	 */
	public static final String Dimension = "Dimension";	
}
