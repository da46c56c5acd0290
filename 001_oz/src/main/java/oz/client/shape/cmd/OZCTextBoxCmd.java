/*
 * Exposes a text field shape to scripts. Most jsFunction_ methods cast the wrapped component
 * m_pComp to TextFieldShape and return a neutral value (false, 0, -1, an empty string or null)
 * when it is null; otherwise they read or write one property. Setters usually end with markDirty,
 * and several first run document.checkEventDenied or checkEventAllowed with a numeric code before
 * touching the field. Caret and selection methods also stop early unless Environment.s_beForm is
 * set. Free-text arguments go through OZ.requireText before being stored, except in the
 * input-mode, barcode filter, NFC filter and return-key setters.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import oz.cframework.cp.io.Environment;
import app.client.shape.TextFieldShape;
import oz.client.shape.barcode.BooleanShape;
import oz.client.shape.barcode.FilterShape;
import oz.client.shape.barcode.IntegerShape;

import ozc.org.mozilla.javascript.Scriptable;

/**
 * 文本框命令类。
 */
public class OZCTextBoxCmd extends OZCOneICCmd
{
	/** 构造函数 */
	public OZCTextBoxCmd(Object pComp)
	{
		super(pComp);
	}

	/**
	 * Leaves the component as the base class's no-argument constructor sets it; while m_pComp is
	 * null, each accessor below that casts it returns its neutral default.
	 */
	public OZCTextBoxCmd()
	{
	}

	// *****************************************************************************************
	// <<< IsMultiLine
	public boolean jsFunction_IsMultiLine()
	{
		// Reports the field's isEditable flag, which SetMultiLine writes through setEditable3; a
		// missing component reads as false.
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return false;
		return pField.isEditable();
	}

	// >>> SetMultiLine
	public void jsFunction_SetMultiLine(boolean multiLine)
	{
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return;

		// The event check runs before setEditable3, so the flag is only changed after the check
		// returns.
		pField.document.checkEventDenied(33156224);

		pField.setEditable3(multiLine);
		pField.markDirty(true);
	}

	// ------------------------------------------------------------------------
	// <<< GetHorizontalAlign
	public String jsFunction_GetHorizontalAlign() {
		// Plain alias for the base class's horizontal text alignment getter; the setter below
		// forwards the same way.
		return this.jsFunction_GetHorizontalTextAlignment();
	}

	// >>> SetHorizontalAlign
	public void jsFunction_SetHorizontalAlign(String align) {
		this.jsFunction_SetHorizontalTextAlignment(align);
	}

	// ------------------------------------------------------------------------
	// <<< GetMaxLength
	public int jsFunction_GetMaxLength()
	{
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return 0;
		{
			return pField.getMaxLength();
		}
	}
	// >>> SetMaxLength
	public void jsFunction_SetMaxLength(int nMaxLength)
	{
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return;
		{
			// No range check is done here, so zero or negative values reach setMaxLength
			// unchanged.
			pField.setMaxLength(nMaxLength);
			pField.markDirty(true);
		}
	}

	// ------------------------------------------------------------------------
	// <<< IsHidden
	public boolean jsFunction_IsHidden()
	{
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return false;
		// Hidden is stored as the field's suppressed flag.
		return pField.isSuppressed();
	}

	// >>> SetHidden
	public void jsFunction_SetHidden(boolean hidden)
	{
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return;
		
		pField.setSuppressed(hidden);
		// Uses the flag 65552, the same value SetKeyboardType passes and the toggle button's
		// SetText uses.
		pField.markDirty(true, 65552);
	}

	// ------------------------------------------------------------------------
	// >>> SetFormPDFScript
	public void jsFunction_SetFormPDFScript(String script) {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return;
		
		script = OZ.requireText(script);
		
		pField.setFormPdfScript(script);
		// Passes false, as the filter-name, keyboard-parameter, input-mode and return-key setters
		// also do.
		pField.markDirty(false);
	}
	
	// ------------------------------------------------------------------------
	// <<< GetKeyboardType：获取键盘类型。
	public String jsFunction_GetKeyboardType() {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return "";

		// The keyboard type has no field of its own: the stored format type code is turned into a
		// name by TextFieldShape.keyboardTypeName.
		return TextFieldShape.keyboardTypeName(pField.getFormatType());
	}

	// >>> SetKeyboardType：设置键盘类型。
	public void jsFunction_SetKeyboardType(String type) {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return;

		type = OZ.requireText(type);

		// keyboardTypeCode yields -1 for a name it does not know.
		int nType = TextFieldShape.keyboardTypeCode(type);

		// A name that maps to -1 skips setFormatType, leaving the old format type, yet the field
		// is still marked dirty below.
		if (nType != -1) {
			pField.setFormatType(nType);
		}

		pField.markDirty(true, 65552);
	}

	// ------------------------------------------------------------------------
	// <<< GetKeyboardParameter
	public String jsFunction_GetKeyboardParameter() {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return "";

		// The keyboard parameter is stored as the field's condition string.
		return pField.getCondition();
	}

	// >>> SetKeyboardParameter
	public void jsFunction_SetKeyboardParameter(String parameter) {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return;
		
		parameter = OZ.requireText(parameter);

		pField.setCondition(parameter);
		
		pField.markDirty(false);
	}

	// <<< IsEditable
	@Override
	public boolean jsFunction_IsEditable()
	{
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return false;
		// Editable is the inverse of the read-only flag, so SetEditable(true) stores readOnly
		// false.
		return !pField.isReadOnly();
	}

	// >>> SetEditable
	@Override
	public void jsFunction_SetEditable(boolean editable)
	{
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return;
		
		pField.document.checkEventDenied(33156992);
		
		pField.setReadOnly(!editable);
		// Marks dirty with 50397200, a different flag from the other setters in this class.
		pField.markDirty(true, 50397200);
	}

	// ------------------------------------------------------------------------
	// >>> SetText
	@Override
	public void jsFunction_SetText(String text)
	{
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return;
		
		// The text is passed through requireText before the event check, and stored only after the
		// check returns.
		text = OZ.requireText(text);
		
		pField.document.checkEventDenied(768);
		
		pField.setText(text);
		// Flag 15 is also what the toggle button's Click and SetSelectedIndex pass.
		pField.markDirty(true, 15);
	}

	// >>> IsShowPasswordChar
	public boolean jsFunction_IsShowPasswordChar() {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return false;
		
		return pField.isMasked();
	}

	// >>> SetShowPasswordChar
	public void jsFunction_SetShowPasswordChar(boolean bShowPasswordChar) {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return;
		
		pField.document.checkEventDenied(33156224);

		// When the masked state already matches the request, the method returns without calling
		// setMasked or markDirty; the event check above has still run.
		if (pField.isMasked() == bShowPasswordChar) return;

		pField.setMasked(bShowPasswordChar);
		pField.markDirty(true);
	}

	// >>> GetCaretIndex
	public int jsFunction_GetCaretIndex(Object result) {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return -1;
		
		// All caret and selection methods run checkEventAllowed with this same code.
		pField.document.checkEventAllowed(33038464);

		// Outside form mode the caret query returns -1, the same value as for a missing component.
		if (!Environment.s_beForm) return -1;

		// getCaretValue selects the quantity by its first argument: 1 here, 2 in
		// GetSelectionStart, 3 in GetSelectionLength; result is converted with document.toIntValue
		// and passed as the second argument.
		return pField.getCaretValue(1, pField.document.toIntValue(result));
	}

	// >>> SetCaretIndex
	public void jsFunction_SetCaretIndex(int value, Object result) {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return;
		
		pField.document.checkEventAllowed(33038464);
		
		if (!Environment.s_beForm) return;

		// A negative index is raised to 0, e.g. -5 becomes 0; the length 0 passed to setCaretRange
		// places a caret with no selection.
		if (value < 0) value = 0;
		pField.setCaretRange(value, 0, pField.document.toIntValue(result));
	}

	// <<< GetSelectionStart
	public int jsFunction_GetSelectionStart(Object result) {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return -1;
		
		pField.document.checkEventAllowed(33038464);

		if (!Environment.s_beForm) return -1;

		return pField.getCaretValue(2, pField.document.toIntValue(result));
	}

	// <<< GetSelectionLength
	public int jsFunction_GetSelectionLength(Object result) {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return -1;
		
		pField.document.checkEventAllowed(33038464);

		if (!Environment.s_beForm) return -1;

		return pField.getCaretValue(3, pField.document.toIntValue(result));
	}

	// >>> SetSelection
	public void jsFunction_SetSelection(int s, int len, Object result) {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return;
		
		pField.document.checkEventAllowed(33038464);
		
		if (!Environment.s_beForm) return;

		// Only the start is clamped at 0; len reaches setCaretRange unchanged.
		if (s < 0) s = 0;
		pField.setCaretRange(s, len, pField.document.toIntValue(result));
	}

	// ------------------------------------------------------------------------
	// >>> SetTextFilterName
	public void jsFunction_SetTextFilterName(String filterName) {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return;
		
		filterName = OZ.requireText(filterName);

		pField.setFilterName(filterName);
		pField.markDirty(false);
	}

	// <<< GetTextFilterName
	public String jsFunction_GetTextFilterName()
	{
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return "";
		return pField.getFilterName();
	}
	
	// <<< GetTextFilter
	public Scriptable jsFunction_GetTextFilter()
	{
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return null;
		// findFilterShape locates the filter shape for this field; when none is found the method
		// returns null.
		FilterShape pFilter = pField.findFilterShape();
		if (pFilter != null) {
			// The filter is handed to the script as its script object, obtained with the argument
			// true.
			return pFilter.getScriptObject(true);
		}
		return null;
	}

	// ------------------------------------------------------------------------
	// >>> SetTextInputMode
	public void jsFunction_SetTextInputMode(String textInputMode) {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return;
		
		// Uses checkEventAllowed with its own code, unlike the caret methods.
		pField.document.checkEventAllowed(100667418);

		// Only the three exact, case-sensitive names change the mode (Keyboard 1, Barcode 2, NFC
		// 3); any other string leaves it as it was and still marks the field dirty.
		if (textInputMode.equals("Keyboard")) {
			pField.setFillMode2(1);
		}
		else if (textInputMode.equals("Barcode")) {
			pField.setFillMode2(2);
		}
		else if (textInputMode.equals("NFC")) {
			pField.setFillMode2(3);
		}

		pField.markDirty(false);
	}

	// <<< GetTextInputMode
	public String jsFunction_GetTextInputMode()
	{
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return "";
		// Reads getRemaining and maps 1, 2 and 3 back to Keyboard, Barcode and NFC; any other
		// value yields an empty string.
		int textInputMode = pField.getRemaining();

		if (textInputMode == 1) return "Keyboard";
		else if (textInputMode == 2) return "Barcode";
		else if (textInputMode == 3) return "NFC";
		else return "";
	}

	// ------------------------------------------------------------------------
	// >>> SetBarcodeScanFilterName
	public void jsFunction_SetBarcodeScanFilterName(String filterName) {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return;
		
		// The barcode filter name is stored as the field's integer-shape name, without passing
		// through requireText.
		pField.setIntegerShapeName(filterName);
		pField.markDirty(false);
	}

	// <<< GetBarcodeScanFilterName
	public String jsFunction_GetBarcodeScanFilterName()
	{
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return "";
		return pField.getIntegerShapeName();
	}

	// <<< GetBarcodeScanFilter
	public Scriptable jsFunction_GetBarcodeScanFilter()
	{
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return null;
		// findIntegerShape resolves the barcode scan filter; when none is found the method returns
		// null.
		IntegerShape pFilter = pField.findIntegerShape();
		if (pFilter != null) {
			return pFilter.getScriptObject(true);
		}
		return null;
	}

	// ------------------------------------------------------------------------
	// >>> SetNFCScanFilterName
	public void jsFunction_SetNFCScanFilterName(String filterName) {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return;
		
		// The NFC filter name is stored as the field's boolean-shape name, without passing through
		// requireText.
		pField.setBooleanShapeName(filterName);
		pField.markDirty(false);
	}

	// <<< GetNFCScanFilterName
	public String jsFunction_GetNFCScanFilterName()
	{
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return "";
		return pField.getBooleanShapeName();
	}

	// <<< GetNFCScanFilter
	public Scriptable jsFunction_GetNFCScanFilter()
	{
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return null;
		BooleanShape pFilter = pField.findBooleanShape();
		if (pFilter != null) {
			return pFilter.getScriptObject(true);
		}
		return null;
	}

	// ------------------------------------------------------------------------
	// <<< GetReturnKeyType
	public String jsFunction_GetReturnKeyType() {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return "";
		// Codes 0 to 6 map in order to Default, Done, Go, Join, Next, Search and Send; any other
		// code yields an empty string.
		int nType = pField.getReturnKeyType();
		if (nType == 0) return "Default";
		else if (nType == 1) return "Done";
		else if (nType == 2) return "Go";
		else if (nType == 3) return "Join";
		else if (nType == 4) return "Next";
		else if (nType == 5) return "Search";
		else if (nType == 6) return "Send";
		else return "";
	}

	// >>> SetReturnKeyType
	public void jsFunction_SetReturnKeyType(String type) {
		TextFieldShape pField = (TextFieldShape)this.m_pComp;
		if (pField == null) return;
		
		// Names are matched case-sensitively; an unknown name leaves the return key type unchanged
		// but still marks the field dirty.
		if (type.equals("Default")) pField.setReturnKeyType(0);
		else if (type.equals("Done")) pField.setReturnKeyType(1);
		else if (type.equals("Go")) pField.setReturnKeyType(2);
		else if (type.equals("Join")) pField.setReturnKeyType(3);
		else if (type.equals("Next")) pField.setReturnKeyType(4);
		else if (type.equals("Search")) pField.setReturnKeyType(5);
		else if (type.equals("Send")) pField.setReturnKeyType(6);
		pField.markDirty(false);
	}
}
