/*
 * Exposes the properties of a check box shape to scripts. Each function casts m_pComp and, when no
 * component is bound, returns false, "" or 0 or does nothing. Most setters first call
 * checkEventDenied with a mask and pass text through OZ.requireText. They then store the value and
 * call markDirty. Getters turn stored integer codes back into the names the matching setters
 * accept. Unknown codes give "", and the value -268435456 marks the two after-check colors as
 * unset.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import oz.client.canvas.BaseCanvas;
import app.client.shape.CheckBox;

public class OZCCheckBoxCmd extends OZCOneICCmd {

	public OZCCheckBoxCmd(Object pComp) {
		super(pComp);
	}

	public OZCCheckBoxCmd()
	{
		
	}
	
	/**
	 * The checked state is the boolean returned by initDefaults().
	 */
	public boolean jsFunction_IsChecked() {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return false;
		}

		return pObj.initDefaults();
	}

	/**
	 * Uses mask 768 and passes an extra argument of 15 to markDirty, unlike the style setters.
	 */
	public void jsFunction_SetChecked(boolean bVal) {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return;
		}

		pObj.document.checkEventDenied(768);
		pObj.setChecked(bVal);
		pObj.markDirty(true, 15);
	}

	/**
	 * The value is read through clearLink(), while SetCheckedValue writes it through setTrueValue.
	 */
	public String jsFunction_GetCheckedValue() {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return "";
		}
		String strRV = pObj.clearLink();

		return strRV;
	}

	public void jsFunction_SetCheckedValue(String strVal) {
		CheckBox pObj = (CheckBox) m_pComp;

		if (pObj == null) {
			return;
		}

		// Mask 2816 guards the checked and unchecked value setters; they mark the shape with
		// markDirty(false).
		pObj.document.checkEventDenied(2816);
		strVal = OZ.requireText(strVal);
		pObj.setTrueValue(strVal);
		pObj.markDirty(false);
	}

	public String jsFunction_GetUnCheckedValue() {
		String strRV = "";
		CheckBox pObj = (CheckBox) m_pComp;

		if (pObj == null) {
			return strRV;
		}
		strRV = pObj.getFalseValue();

		return strRV;
	}

	public void jsFunction_SetUnCheckedValue(String strVal) {
		CheckBox pObj = (CheckBox) m_pComp;

		if (pObj == null) {
			return;
		}

		pObj.document.checkEventDenied(2816);
		strVal = OZ.requireText(strVal);
		pObj.setFalseValue(strVal);

		pObj.markDirty(false);
	}

	/**
	 * This setter runs no event check before storing the script.
	 */
	public void jsFunction_SetFormPDFScript(String strVal) {

		CheckBox pObj = (CheckBox) m_pComp;

		if (pObj == null) {
			return;
		}

		strVal = OZ.requireText(strVal);
		pObj.setFormPdfScript(strVal);

		pObj.markDirty(false);
	}

	/**
	 * Codes 0 to 4 have names; any other code gives "".
	 */
	public String jsFunction_GetHorizontalCheckAlignment() {
		String strRV = "";

		CheckBox pObj = (CheckBox) m_pComp;

		if (pObj == null) {
			return strRV;
		}

		int nVal = pObj.getAlignment3();

		switch (nVal) {
		case 0:
			strRV = "Left";
			break;
		case 1:
			strRV = "Center";
			break;
		case 2:
			strRV = "Right";
			break;
		case 3:
			strRV = "LeftOfText";
			break;
		case 4:
			strRV = "RightOfText";
			break;
		}
		return strRV;
	}

	/**
	 * Names match in any case, so "center" selects 1; an unknown name leaves the alignment
	 * unchanged, but markDirty(true) still runs.
	 */
	public void jsFunction_SetHorizontalCheckAlignment(String strVal) {
		CheckBox pObj = (CheckBox) m_pComp;

		if (pObj == null) {
			return;
		}

		pObj.document.checkEventDenied(768);

		strVal = OZ.requireText(strVal);

		if (0 == OZ.compareIgnoreCase(strVal, "Left")) {
			pObj.setAlignment(0);
		} else if (0 == OZ.compareIgnoreCase(strVal, "Center")) {
			pObj.setAlignment(1);
		} else if (0 == OZ.compareIgnoreCase(strVal, "Right")) {
			pObj.setAlignment(2);
		} else if (0 == OZ.compareIgnoreCase(strVal, "LeftOfText")) {
			pObj.setAlignment(3);
		} else if (0 == OZ.compareIgnoreCase(strVal, "RightOfText")) {
			pObj.setAlignment(4);
		}
		pObj.markDirty(true);
	}

	/**
	 * Editability is the shape's enabled flag.
	 */
	@Override
	public boolean jsFunction_IsEditable() {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return false;
		}
		return pObj.isEnabled();
	}

	/**
	 * Uses a wider event mask and an extra markDirty argument than the style setters.
	 */
	@Override
	public void jsFunction_SetEditable(boolean bVal) {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return;
		}

		pObj.document.checkEventDenied(33156992);
		pObj.setEnabled(bVal);

		pObj.markDirty(true, 50397200);
	}

	/**
	 * "Standard", "WindowsXP" and "Flat" are stored through setGap as 0, 1 and 2; any other name
	 * leaves the value unchanged.
	 */
	public void jsFunction_SetCheckFrameStyle(String strVal) {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return;
		}

		pObj.document.checkEventDenied(768);

		strVal = OZ.requireText(strVal);

		if (0 == OZ.compareIgnoreCase(strVal, "Standard")) {
			pObj.setGap(0);
		} else if (0 == OZ.compareIgnoreCase(strVal, "WindowsXP")) {
			pObj.setGap(1);
		} else if (0 == OZ.compareIgnoreCase(strVal, "Flat")) {
			pObj.setGap(2);
		}
		pObj.markDirty(true);
	}

	public String jsFunction_GetCheckFrameStyle() {
		String strRV = "";

		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return strRV;
		}

		int nVal = (pObj.getGap());

		switch (nVal) {
		case 0:
			strRV = "Standard";
			break;
		case 1:
			strRV = "WindowsXP";
			break;
		case 2:
			strRV = "Flat";
			break;
		}
		return strRV;
	}

	public void jsFunction_SetCheckFrameColor(String strVal) {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return;
		}

		pObj.document.checkEventDenied(768);

		strVal = OZ.requireText(strVal);
		// The text is parsed as a hex color with no further check here.
		int nRGB = BaseCanvas.parseHexColor(strVal);

		pObj.setBorderColor(nRGB);
		pObj.markDirty(true);
	}

	public String jsFunction_GetCheckFrameColor() {
		String strRV = "";
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return strRV;
		}

		int nRGB = (pObj.getBorderColor());

		strRV = BaseCanvas.formatRgb(nRGB);

		return strRV;
	}

	/**
	 * -268435456 means no after-check frame color, reported as "".
	 */
	public String jsFunction_GetCheckFrameColorAfterCheck() {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return "";
		}
		String strRV = "";
		if (pObj.getBackColor() == -268435456) {
			return strRV;
		}
		strRV = BaseCanvas.formatRgb(pObj.getBackColor());
		return strRV;
	}

	public void jsFunction_SetCheckFrameColorAfterCheck(String strVal) {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return;
		}

		pObj.document.checkEventDenied(768);

		strVal = OZ.requireText(strVal);

		// Empty text stores the unset value, so the getter then returns "".
		if (OZ.isNullOrEmptyText(strVal))
			pObj.setBackColor(-268435456);
		else
			pObj.setBackColor(BaseCanvas.parseHexColor(strVal));

		pObj.markDirty(true);
	}

	/**
	 * Marks the shape with 61440 and then markDirty(true), the same pair SetCheckStyle uses.
	 */
	public void jsFunction_SetCheckFrameSize(double dVal) {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return;
		}

		pObj.document.checkEventDenied(768);

		pObj.setBoxSize(dVal);
		pObj.markDirty(61440);

		pObj.markDirty(true);
	}

	public double jsFunction_GetCheckFrameSize() {
		double dRV = 0;
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return dRV;
		}

		dRV = pObj.getBoxSize();

		return dRV;
	}

	/**
	 * Written through setLineWidth3 but read back through getLineWidth5.
	 */
	public void jsFunction_SetCheckFrameThickness(double dVal) {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return;
		}

		pObj.document.checkEventDenied(768);

		pObj.setLineWidth3(dVal);

		pObj.markDirty(true);
	}

	public double jsFunction_GetCheckFrameThickness() {
		double dRV = 0;
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return dRV;
		}

		dRV = pObj.getLineWidth5();

		return dRV;
	}

	/**
	 * The after-check thickness is kept through getScale3 and setScale3.
	 */
	public double jsFunction_GetCheckFrameThicknessAfterCheck() {
		double dRV = 0;
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return dRV;
		}

		dRV = pObj.getScale3();

		return dRV;
	}

	public void jsFunction_SetCheckFrameThicknessAfterCheck(double dVal) {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return;
		}

		pObj.document.checkEventDenied(768);

		pObj.setScale3(dVal);
		pObj.markDirty(true);
	}

	/**
	 * The check mark color is stored as the shape's text color.
	 */
	public void jsFunction_SetCheckMarkColor(String strVal) {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return;
		}

		pObj.document.checkEventDenied(768);

		strVal = OZ.requireText(strVal);
		int nRGB = BaseCanvas.parseHexColor(strVal);
		pObj.setTextColor(nRGB);
		pObj.markDirty(true);
	}

	public String jsFunction_GetCheckMarkColor() {
		String strRV = "";
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return strRV;
		}

		int nRGB = pObj.getTextColor3();

		strRV = BaseCanvas.formatRgb(nRGB);

		return strRV;
	}

	public void jsFunction_SetCheckFrameBackgroundColor(String strVal) {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return;
		}

		pObj.document.checkEventDenied(768);

		strVal = OZ.requireText(strVal);
		int nRGB = BaseCanvas.parseHexColor(strVal);

		pObj.setFillColor(nRGB);
		pObj.markDirty(true);
	}

	public String jsFunction_GetCheckFrameBackgroundColor() {
		String strRV = "";
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return strRV;
		}

		int nRGB = pObj.getFillColor3();

		strRV = BaseCanvas.formatRgb(nRGB);

		return strRV;
	}

	/**
	 * Shares the unset value -268435456 with the after-check frame color and returns "" for it.
	 */
	public String jsFunction_GetCheckFrameBackgroundColorAfterCheck() {
		String strRV = "";
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return strRV;
		}
		if (pObj.getCheckColor() == -268435456) {
			return strRV;
		}

		int nRGB = pObj.getCheckColor();
		strRV = BaseCanvas.formatRgb(nRGB);

		return strRV;
	}

	public void jsFunction_SetCheckFrameBackgroundColorAfterCheck(String strVal) {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return;
		}

		pObj.document.checkEventDenied(768);

		strVal = OZ.requireText(strVal);

		// Empty text stores the unset value; any other text is parsed as a hex color.
		if (OZ.isNullOrEmptyText(strVal))
			pObj.setCheckColor(-268435456);
		else
			pObj.setCheckColor(BaseCanvas.parseHexColor(strVal));

		pObj.markDirty(true);
	}

	/**
	 * Check maps to 1, Radio to 0 and Circle to 2; an unknown name leaves the style unchanged.
	 */
	public void jsFunction_SetCheckStyle(String strVal) {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return;
		}

		pObj.document.checkEventDenied(768);

		strVal = OZ.requireText(strVal);

		if (0 == OZ.compareIgnoreCase(strVal, "Check")) {
			pObj.setStyle(1);
		} else if (0 == OZ.compareIgnoreCase(strVal, "Radio")) {
			pObj.setStyle(0);
		} else if (0 == OZ.compareIgnoreCase(strVal, "Circle")) {
			pObj.setStyle(2);
		}
		pObj.markDirty(61440);
		pObj.markDirty(true);
	}

	public String jsFunction_GetCheckStyle() {
		String strRV = "";

		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return strRV;
		}

		int nVal = pObj.getStyle();

		switch (nVal) {
		case 0:
			strRV = "Radio";
			break;
		case 1:
			strRV = "Check";
			break;
		case 2:
			strRV = "Circle";
			break;
		}
		return strRV;
	}

	/**
	 * The dialogue-flow setters call checkEventAllowed(67113002) instead of checkEventDenied, and
	 * none of them calls markDirty.
	 */
	public void jsFunction_SetDialogueFlowCheckTextJSON(String strVal) {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return;
		}
		pObj.document.checkEventAllowed(67113002);

		strVal = OZ.requireText(strVal);

		pObj.setCaption(strVal);
	}

	public String jsFunction_GetDialogueFlowCheckTextJSON() {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return "";
		}
		String strRV = "";

		strRV = pObj.getCaption();

		return strRV;
	}

	public void jsFunction_SetDialogueFlowDisplayType(String strVal) {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return;
		}
		pObj.document.checkEventAllowed(67113002);
		// Any value other than "Toggle" in any case, such as "Default" or a misspelling, stores 0.
		int nDisplayType = 0;

		strVal = OZ.requireText(strVal);
		if (0 == OZ.compareIgnoreCase(strVal, "Toggle")) {
			nDisplayType = 2;
		}
		pObj.setPriority(nDisplayType);
	}

	public String jsFunction_GetDialogueFlowDisplayType() {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return "";
		}
		String strRV = "Default";

		// The display type is read back through getPriority(), the counterpart of setPriority.
		int nDisplayType = pObj.getPriority();
		// Every priority other than 2 reports "Default".
		if (nDisplayType == 2) {
			strRV = "Toggle";
		}

		return strRV;
	}

	/**
	 * The check mark flag is stored as the highlight flag.
	 */
	public void jsFunction_SetDialogueFlowShowCheckMark(boolean bShow) {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return;
		}
		pObj.document.checkEventAllowed(67113002);

		pObj.setHighlight(bShow);
	}

	public boolean jsFunction_IsDialogueFlowShowCheckMark() {
		CheckBox pObj = (CheckBox) m_pComp;
		if (pObj == null) {
			return false;
		}

		return pObj.isHighlight();
	}
}
