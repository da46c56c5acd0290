package oz.framework.ws;

/**
 * A name/value pair a SOAP request carries in its header (OZATTRIBUTE), handed to the servlet's
 * preProcess before the operation runs.
 */
public class OZAttribute {

	private String name = "";
	private String value = "";

	public OZAttribute() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
