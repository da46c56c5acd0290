package oz.framework.odm;

import oz.dm.Parameter;

/**
 * The parameters of a report: its form parameters with their default values and the ODIs it uses
 * with their parameters.
 */
public class OZReportParameter {

	private final Parameter[] formParameters;
	private final OZODIItem[] odiItems;

	public OZReportParameter(Parameter[] formParameters, OZODIItem[] odiItems) {
		this.formParameters = formParameters == null ? new Parameter[0] : formParameters;
		this.odiItems = odiItems == null ? new OZODIItem[0] : odiItems;
	}

	public Parameter[] getFormParameters() {
		return formParameters;
	}

	public OZODIItem[] getODIItems() {
		return odiItems;
	}
}
