package oz.application.script.scriptobj;

import oz.client.shape.cmd.OZCmd;
import oz.viewer.layout.LabelTexts;
import oz.viewer.layout.ReportState;

/** Script view of the address found for a location: the whole text and its parts. */
public class ZSOAddressObject extends OZCmd {
	private static final long serialVersionUID = 1L;
	private String[] parts = new String[0];
	private String text = "";

	public ZSOAddressObject() {
	}

	public ZSOAddressObject(Object document) {
		super(document);
	}

	public void setProperty(ReportState state) {
		LabelTexts l = state.labels;
		if (l == null) return;
		text = l.text;
		parts = new String[] { l.firstText, l.secondText, l.thirdText, l.fourthText, l.fifthText, l.sixthText, l.seventhText, l.eighthText };
	}

	public String jsFunction_GetAddress() { return text; }

	/** part 0..7 of the address, "" outside */
	public String jsFunction_GetAddressPart(int index) { return index >= 0 && index < parts.length && parts[index] != null ? parts[index] : ""; }
}
