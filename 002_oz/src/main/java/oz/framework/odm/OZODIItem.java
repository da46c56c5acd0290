package oz.framework.odm;

/**
 * An ODI a report uses, with its parameters as the server's API reports them.
 */
public class OZODIItem {

	private final String odiName;
	private final OZParameter[] parameters;

	public OZODIItem(String odiName, OZParameter[] parameters) {
		this.odiName = odiName;
		this.parameters = parameters == null ? new OZParameter[0] : parameters;
	}

	public String getOdiName() {
		return odiName;
	}

	public OZParameter[] getParameters() {
		return parameters;
	}
}
