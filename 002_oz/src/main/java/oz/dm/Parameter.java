package oz.dm;

/**
 * A name/value parameter of a data module or report (the server-side counterpart of the
 * client's oz.datamodule.NameValue), with its type and description, and for a framework
 * parameter the item name, framework URL and character set it is read with.
 */
public class Parameter {

	public String name;

	public String value;

	public int type;

	public String desc;

	public String fxItemName;

	/** Whether this is a parameter of a report's Fx item (named by fxItemName) rather than of the report or ODI. */
	public boolean isFxParameter;

	public String frameworkURL;

	public String paramcharSet;

	public Parameter() {
	}

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String toString() {
		return name + "=" + value;
	}

	/**
	 * The parameters as "name=value" joined with ",".
	 */
	public static String toString(Parameter[] params) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < params.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(params[i].toString());
		}
		return sb.toString();
	}
}
