/*
 * Lets scripts query a bound chart label shape: its label type as a name and, for some label
 * types, its text as a node name. Both return "" when no component is bound.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.client.shape.ChartLabelShape;

public class OZCChartLabelCmd extends OZCOneCmd {

	public OZCChartLabelCmd()
	{

	}
	
	public OZCChartLabelCmd(Object pComp) {
		super(pComp);
	}

	public String jsFunction_GetNodeName() {
		ChartLabelShape pObj = (ChartLabelShape) m_pComp;
		if (pObj == null) {
			return "";
		}
		// The event check runs only after the null check and before the label type is read.
		pObj.document.checkEventAllowed(64);

		// Types 0 to 5, 7, 9, 11 and 12 have no node name; 6, 8, 10 and unknown codes return
		// getText3 with each marker sequence replaced by a comma.
		switch ((pObj.getLabelType())) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 9:
		case 11:
		case 12:
			return "";
		default: {
			String strRV = pObj.getText3();
			strRV = OZ.replaceText(strRV, "#%$oz*&^", ",");
			return strRV;
		}
		}
	}

	/**
	 * Codes 0 to 12 map one-to-one to names; any other code gives "".
	 */
	public String jsFunction_GetChartLabelType() {
		ChartLabelShape pObj = (ChartLabelShape) m_pComp;

		if (pObj == null) {
			return "";
		}
		switch (pObj.getLabelType()) {
		case 0:
			return "TopTitle";
		case 1:
			return "BottomTitle";
		case 2:
			return "XAxisRightTitle";
		case 3:
			return "XAxisBottomTitle";
		case 4:
			return "YAxisTopTitle";
		case 5:
			return "YAxisLeftTitle";
		case 6:
			return "XAxisLabel";
		case 7:
			return "YLeftAxisLabel";
		case 8:
			return "Legend";
		case 9:
			return "DataLabel";
		case 10:
			return "ZAxisLabel";
		case 11:
			return "LegendTitle";
		case 12:
			return "YRightAxisLabel";
		default:
			return "";
		}
	}
}
