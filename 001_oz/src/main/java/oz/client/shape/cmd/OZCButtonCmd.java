/*
 * Lets scripts configure and drive a form button held as a TextShape in m_pComp. Its settings live
 * in general shape fields: protocol in the Y position, button type in the X position, target
 * address in the message text and flat style in the delay value. Each Set method stores a setting
 * as an integer code, and its Get method turns the code back into a name. Click reads these same
 * fields to build a ValueChange and dispatches it through the viewer session. GetInputXML and
 * GetInputJSON serialize the document's input values.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import oz.cframework.cp.io.Environment;
import oz.client.shape.widgets.ValueChange;
import app.client.shape.ReportPage;
import app.client.shape.TextShape;
import game.client.util.CJOZAttributeList;
import oz.viewer.document.DocumentView;

/**
OZCButtonCmd 객체는 OZCOneICCmd 객체의 자식이다. 자바스크립트 스크립팅을 지원하기 위한 객체모형이다.
객체생성자는 아무기능이 없다.
함수는 연결자, 단추형태, 실행명령문자렬, 보여주기틀정형을 설정하고 얻는 Get / SetProtocol, Get / SetButtonType, Get / SetURL,
Get / SetFlatStyle 그리고 단추값의 XML스트링, JSON스트링을 얻는 GetInputXML, GetInputJSON 과 같이
XML, JSON형식으로 얻은 입력대상정보값들을 보내기 위하여 지정되는 인자들을 설정하는 SetODIParameter,
단추에 대한 클릭동작을 발생시키는 Click 등이 있다.
*/

public class OZCButtonCmd extends OZCOneICCmd {
	/** 연결자 조회 */
	public String jsFunction_GetProtocol() {
		TextShape textShape = (TextShape) m_pComp;
		if(m_pComp == null) return "";

		// These names must match those in SetProtocol, because each method keeps its own copy of
		// the same table.
		final String pcszLinkModePost = "Post";
		final String pcszLinkModeGet = "Get";
		final String pcszLinkModeXML = "XML";
		final String pcszLinkModeODI = "ODI";
		final String pcszLinkModePostUTF8 = "Post_UTF8";
		final String pcszLinkModeGetUTF8 = "Get_UTF8";
		final String pcszLinkModeJSON = "JSON";

		// The protocol code is read with getPosY and written with setPosY. Codes 1 to 7 must
		// match in both methods.
		switch (textShape.getPosY()) {
			case 1: return pcszLinkModePost;
			case 2: return pcszLinkModeGet;
			case 3: return pcszLinkModeXML;
			case 4: return pcszLinkModeODI;
			case 5: return pcszLinkModePostUTF8;
			case 6: return pcszLinkModeGetUTF8;
			case 7: return pcszLinkModeJSON;
			default: return "";
		}
	}
	/** 연결자 설정 */
	public void jsFunction_SetProtocol(String pText) {
		TextShape textShape = (TextShape) m_pComp;
		if(m_pComp == null) return;

		pText = OZ.requireText(pText);

		final String pcszLinkModePost = "Post";
		final String pcszLinkModeGet = "Get";
		final String pcszLinkModeXML = "XML";
		final String pcszLinkModeODI = "ODI";
		final String pcszLinkModePostUTF8 = "Post_UTF8";
		final String pcszLinkModeGetUTF8 = "Get_UTF8";
		final String pcszLinkModeJSON = "JSON";

		// Matching ignores case; text that matches no name leaves the stored code unchanged but
		// still marks the shape dirty. For example, "post_utf8" stores 5, which GetProtocol
		// returns as "Post_UTF8".
		if (OZ.compareIgnoreCase(pText, pcszLinkModePost) == 0)
			textShape.setPosY(1);
		else if (OZ.compareIgnoreCase(pText, pcszLinkModeGet) == 0)
			textShape.setPosY(2);
		else if (OZ.compareIgnoreCase(pText, pcszLinkModeXML) == 0)
			textShape.setPosY(3);
		else if (OZ.compareIgnoreCase(pText, pcszLinkModeODI) == 0)
			textShape.setPosY(4);
		else if (OZ.compareIgnoreCase(pText, pcszLinkModePostUTF8) == 0)
			textShape.setPosY(5);
		else if (OZ.compareIgnoreCase(pText, pcszLinkModeGetUTF8) == 0)
			textShape.setPosY(6);
		else if (OZ.compareIgnoreCase(pText, pcszLinkModeJSON) == 0)
			textShape.setPosY(7);

		textShape.markDirty(false);
	}
	/** 연결주소 조회 */
	public String jsFunction_GetURL() {
		TextShape textShape = (TextShape) m_pComp;
		if(m_pComp == null) return "";

		// The address is kept as the shape's message text, which Click also passes into the
		// ValueChange.
		return textShape.getMessage();
	}
	/** 연결주소 설정 */
	public void jsFunction_SetURL(String pText) {
		TextShape textShape = (TextShape) m_pComp;
		if(m_pComp == null) return;

		textShape.setMessage(OZ.requireText(pText));
		textShape.markDirty(false);
	}
	/** 단추형태 조회 */
	public String jsFunction_GetButtonType() {
		TextShape textShape = (TextShape) m_pComp;
		if(m_pComp == null) return "";

		final String pcszButtonTypeSubmit = "Submit";
		final String pcszButtonTypeCancel = "Cancel";
		final String pcszButtonTypeSign = "Sign";
		final String pcszButtonTypeMedia = "Media";

		// The button type is read with getPosX and written with setPosX. Media uses 100, not
		// 4, in both places.
		switch (textShape.getPosX()) {
			case 1: return pcszButtonTypeSubmit;
			case 2: return pcszButtonTypeCancel;
			case 3: return pcszButtonTypeSign;
			case 100: return pcszButtonTypeMedia;
			default: return "";
		}
	}
	/** 단추형태 설정 */
	public void jsFunction_SetButtonType(String pText) {
		TextShape textShape = (TextShape) m_pComp;
		if(m_pComp == null) return;

		pText = OZ.requireText(pText);

		final String pcszButtonTypeSubmit = "Submit";
		final String pcszButtonTypeCancel = "Cancel";
		final String pcszButtonTypeSign = "Sign";
		final String pcszButtonTypeMedia = "Media";

		// Unknown names change nothing; "media" stores 100, the value GetButtonType maps back to
		// Media.
		if (OZ.compareIgnoreCase(pText, pcszButtonTypeSubmit) == 0)
			textShape.setPosX(1);
		else if (OZ.compareIgnoreCase(pText, pcszButtonTypeCancel) == 0)
			textShape.setPosX(2);
		else if (OZ.compareIgnoreCase(pText, pcszButtonTypeSign) == 0)
			textShape.setPosX(3);
		else if (OZ.compareIgnoreCase(pText, pcszButtonTypeMedia) == 0)
			textShape.setPosX(100);

		textShape.markDirty(false);
	}
	/** pdf생성스크립트 설정 */
	public void jsFunction_SetFormPDFScript(String pText) {
		TextShape textShape = (TextShape) m_pComp;
		if(m_pComp == null) return;

		textShape.setFormPdfScript(OZ.requireText(pText));
		textShape.markDirty(false);
	}
	/** 단추값의 XML스트링얻기 */
	public String jsFunction_GetInputXML(boolean bEncode) {
		TextShape textShape = (TextShape) m_pComp;
		if(m_pComp == null) return "";

		// The event check runs before the viewer is fetched, so it applies to both branches below.
		textShape.document.checkEventAllowed(33156224);
		String ret = "";
		DocumentView doc = textShape.document.getViewer();

		// With bEncode true the viewer builds the form XML itself. Otherwise the document's
		// attributes are gathered into a fresh list, with no page given, and that list is
		// converted to XML.
		if(bEncode) {
			ret = doc.viewer.buildFormXml(bEncode, false);
		}
		else {
			CJOZAttributeList pAttrList = new CJOZAttributeList();
			textShape.document.collectAttributes(pAttrList, (ReportPage) null);

			ret = doc.viewer.toXml(pAttrList);
		}
		return ret;
	}
	/** 단추값의 JSON스트링 얻기 */
	public String jsFunction_GetInputJSON(boolean bEncode) {
		TextShape textShape = (TextShape) m_pComp;
		if(m_pComp == null) return "";

		textShape.document.checkEventAllowed(33156224);
		String ret = "";
		DocumentView doc = textShape.document.getViewer();

		// This follows the same two paths as GetInputXML but produces JSON: buildFormDataFor when
		// encoding, or toJsonNoName over freshly collected attributes otherwise.
		if(bEncode) {
			ret = doc.viewer.buildFormDataFor(bEncode, false, doc);
		}
		else {
			CJOZAttributeList pAttrList = new CJOZAttributeList();
			textShape.document.collectAttributes(pAttrList, (ReportPage) null);

			ret = doc.viewer.toJsonNoName(doc, pAttrList);
		}
		return ret;
	}
	/** 사용자매개변수설정 */
	public void jsFunction_SetODIParameter(String key, String value) {
		TextShape textShape = (TextShape) m_pComp;
		if(m_pComp == null) return;
		// The event check comes before the form-mode test, so it runs even when the call then does
		// nothing outside form mode.
		textShape.document.checkEventAllowed(1024);
		if(!Environment.s_beForm) return;

		// The pair is handed to appendText on the button, one key and value per call.
		textShape.appendText(key, value);
	}
	/** 단추클릭동작호출 */
	public void jsFunction_Click() {
		TextShape textShape = (TextShape) m_pComp;
		if(m_pComp == null) return;
		textShape.document.checkEventAllowed(33128576);
		if(!Environment.s_beForm) return;

		// Clearing the text and attaching the document's loaded scripts both happen before the
		// ValueChange is built and dispatched.
		textShape.clearText();
		textShape.setScriptContext(textShape.document.loadScripts());

		// The event carries the button type (X position), protocol (Y position) and address
		// (message) that SetButtonType, SetProtocol and SetURL stored, so those values should be
		// set before Click is called.
		ValueChange valueChange = new ValueChange(
				textShape,
				textShape.document,
				textShape.getPosX(),
				textShape.getPosY(),
				textShape.getMessage()
		);

		DocumentView document = textShape.document.getViewer();
		// Dispatch goes through the viewer's session, with 0 as the second argument.
		document.getSession().dispatch(valueChange, 0);
	}
	/** 보여주기틀정형 설정 */
	public void jsFunction_SetFlatStyle(String pFlatStyle) {
		TextShape textShape = (TextShape) m_pComp;
		if(m_pComp == null) return;
		// This is the only setter in this class that calls checkEventDenied rather than
		// checkEventAllowed.
		textShape.document.checkEventDenied(768);

		final String pcszTextModePlanar = "Flat";
		// Flat stores delay 0 and Standard stores 1, matched without regard to case. Other text
		// leaves the delay unchanged but still marks the shape dirty, here with true, where the
		// protocol, address and type setters pass false.
		if (OZ.compareIgnoreCase(pFlatStyle, pcszTextModePlanar) == 0) {
			textShape.setDelay(0);
		} else if (OZ.compareIgnoreCase(pFlatStyle, "Standard") == 0) {
			textShape.setDelay(1);
		}

		textShape.markDirty(true);
	}
	/** 보여주기틀정형 조회 */
	public String jsFunction_GetFlatStyle() {
		TextShape textShape = (TextShape) m_pComp;
		if(m_pComp == null) return "";

		final String pcszTextModePlanar = "Flat";
		// Delay values other than 0 and 1 give an empty string.
		switch (textShape.getDelay()) 	{
			case 0: return pcszTextModePlanar;
			case 1: return "Standard";
			default: return "";
		}
	}

	// 중첩자바스크립트 형
	@Override
	public String jsFunction_GetValue() {
		TextShape textShape = (TextShape) m_pComp;
		if(m_pComp == null) return "";
		// 중첩자바스크립트 대상 메쏘드
		textShape.document.checkEventAllowed(0);
		// Only the event check above runs; the shape is not read, and an empty string is returned
		// once that check returns.
		return "";
	}
	@Override
	public boolean jsFunction_SetValue(String value) {
		TextShape textShape = (TextShape) m_pComp;
		if(m_pComp == null) return false;
		// 중첩자바스크립트 대상 메쏘드
		textShape.document.checkEventAllowed(0);
		// Likewise the given value is ignored, and false is returned once the event check returns.
		return false;
	}

	public OZCButtonCmd(Object pnRootNode) {
		super(pnRootNode);
	}

	public OZCButtonCmd() {
		super();
	}
}
