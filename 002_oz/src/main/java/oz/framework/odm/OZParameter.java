package oz.framework.odm;

/**
 * A parameter of a data module (ODI) as the server's API reports it: its field name, SQL type
 * (java.sql.Types, 12 = VARCHAR by default), default value and description.
 */
public class OZParameter {

	private final String name;
	private final int type;
	private final String value;
	private final String desc;

	public OZParameter(String name, int type, String value, String desc) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.desc = desc == null ? "" : desc;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getDesc() {
		return desc;
	}

	public String toString() {
		return name + "=" + value;
	}
}
