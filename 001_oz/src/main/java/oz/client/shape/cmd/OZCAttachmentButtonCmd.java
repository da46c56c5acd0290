package oz.client.shape.cmd;

import app.core.OZ;
import oz.cframework.cp.io.Environment;
import app.client.shape.AttachedTextShape;

/**
자바스크립트 스크립팅을 지원하기 위한 OZCOneICCmd객체를 계승하고 추가적으로 첨부파일단추를 설정하기 위한 객체모형이다.
OZCAttachmentButtonCmd는 OZCOneICCmd를 계승
내부함수로 초기화를 진행하는 OZCAttachmentButtonCmd, 첨부명령문자렬을 설정하고 얻는 SetTextAfterAttach와 GetTextAfterAttach, 첨부수준을 설정하고 얻는
SetFlatStyle과 GetFlatStyle, 사용자가 스크립트에서 첨부파일리스트를 얻게 하는 GetAttachedFileInfoJSONByIndex, 첨부파일정보목록을 얻는
GetAttachedFileInfoJSON 함수가 있다.
속성변수 m_pComp는 AttachedTextShape 형태로 이 첨부단추가 속한 첨부단추구조의 주소를 계속 유지한다.
*/

public class OZCAttachmentButtonCmd extends OZCOneICCmd {
	/** 첨부후 문자렬 얻기 */
	public String jsFunction_GetTextAfterAttach() {
		AttachedTextShape attachmentButton = (AttachedTextShape) m_pComp;
		if(m_pComp == null) return "";
		return attachmentButton.getFirstText();
	}
	public void jsFunction_SetTextAfterAttach(String pText) {
		AttachedTextShape attachmentButton = (AttachedTextShape) m_pComp;
		if(m_pComp == null) return;

		// The display text is rebuilt before the repaint so the new text shows at once.
		attachmentButton.setFirstText(OZ.requireText(pText));

		attachmentButton.refreshDisplayText();
		attachmentButton.markDirty(true);
	}
	/** 첨부파일 여부판정 */
	public boolean jsFunction_IsAttached() {
		AttachedTextShape attachmentButton = (AttachedTextShape) m_pComp;
		if(m_pComp == null) return false;
		// Attached means the attachment info is non-empty.
		return !attachmentButton.getAttachmentInfo().isEmpty();
	}
	/** 첨부수준 설정 */
	public void jsFunction_SetFlatStyle(String pText) {
		AttachedTextShape attachmentButton = (AttachedTextShape) m_pComp;
		if(m_pComp == null) return;
		// The style check runs before any change to the text mode.
		attachmentButton.document.checkEventDenied(768);

		// "Flat" is 0 and "Standard" is 1, ignoring case. Other text leaves the mode as it was but
		// still repaints.
		if (OZ.compareIgnoreCase(pText, "Flat") == 0) {
			attachmentButton.setTextMode(0);
		} else if (OZ.compareIgnoreCase(pText, "Standard") == 0) {
			attachmentButton.setTextMode(1);
		}
		attachmentButton.markDirty(true);
	}
	public String jsFunction_GetFlatStyle() {
		AttachedTextShape attachmentButton = (AttachedTextShape) m_pComp;
		if(m_pComp == null) return "";

		switch (attachmentButton.getTextMode()) {
			case 0: return "Flat";
			case 1: return "Standard";
			default: return "";
		}
	}
	public boolean jsFunction_IsShowPageAfterAttach() {
		AttachedTextShape attachmentButton = (AttachedTextShape) m_pComp;
		if(m_pComp == null) return false;
		return attachmentButton.isShowPageAfterAttach();
	}
	/** 첨부페지표시 설정 */
	public void jsFunction_SetShowPageAfterAttach(boolean bShow) {
		AttachedTextShape attachmentButton = (AttachedTextShape) m_pComp;
		if(m_pComp == null) return;
		// This only applies in form mode. Otherwise the call is ignored with no check and no
		// change.
		if(!Environment.s_beForm) return;

		attachmentButton.document.checkEventAllowed(4122);
		attachmentButton.setFlagged(bShow);
	}
	// 사용자가 스크립트에서 첨부파일리스트를 얻을수 있게 지원한다.
	/** 첨부파일정보 JSON 조회 */
	public String jsFunction_GetAttachedFileInfoJSON() {
		AttachedTextShape attachmentButton = (AttachedTextShape) m_pComp;
		if(m_pComp == null) return "";
		attachmentButton.document.checkEventAllowed(100270048);
		// The whole list is asked for with true and -1. The indexed variant below passes false
		// with the caller's index.
		return attachmentButton.evaluateText(true, -1);
	}
	/** 지정한 번호의 첨부파일정보 JSON 조회 */
	public String jsFunction_GetAttachedFileInfoJSONByIndex(int index) {
		AttachedTextShape attachmentButton = (AttachedTextShape) m_pComp;
		if(m_pComp == null) return "";
		attachmentButton.document.checkEventAllowed(100270048);
		return attachmentButton.evaluateText(false, index);
	}

	public OZCAttachmentButtonCmd(Object pnRootNode) {
		super(pnRootNode);
	}

	public OZCAttachmentButtonCmd() {
		super();
	}
}
