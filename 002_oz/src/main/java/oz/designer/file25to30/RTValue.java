/*
 * Public mutable fields with defaults: empty odi, pramFlag "#", both booleans true.
 */
package oz.designer.file25to30;

public class RTValue {
	
	public String odi = "";
	public String pramFlag = "#";

	public boolean is_script_bce = true;
	public boolean ignoreNullData = true;
}
