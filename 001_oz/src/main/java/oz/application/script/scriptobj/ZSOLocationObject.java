package oz.application.script.scriptobj;

import oz.client.shape.cmd.OZCmd;
import oz.viewer.layout.ReportState;

/** Script view of a location fix handed to location scripts: latitude and longitude. */
public class ZSOLocationObject extends OZCmd {
	private static final long serialVersionUID = 1L;
	private double latitude;
	private double longitude;

	public ZSOLocationObject() {
	}

	public ZSOLocationObject(Object document) {
		super(document);
	}

	/** takes the position of the state (bounds.x latitude, bounds.y longitude) */
	public void setProperty(ReportState state) {
		latitude = state.bounds.x;
		longitude = state.bounds.y;
	}

	public double jsFunction_GetLatitude() { return latitude; }

	public double jsFunction_GetLongitude() { return longitude; }
}
