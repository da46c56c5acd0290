package oz.client.shape.cmd;

import app.core.OZ;
import app.client.shape.AudioShape;

/**
 * VoiceRecorder 컴포넌트 커맨드 객체
 * <p>
 * 음성 녹음에 관련된 명령어 객체를 정의한다.
 * </p>
 */
public class OZCVoiceRecorderCmd extends OZCOneICCmd {
	/**
	 * 생성자
	 *
	 * @param component 컴포넌트 객체
	 */
	public OZCVoiceRecorderCmd(Object component) {
		super(component);
	}

	/**
	 * 기본 생성자
	 */
	public OZCVoiceRecorderCmd() {
		super();
	}

	/**
	 * 컨트롤에 유지중인 녹음결과를 Text로 획득합니다
	 *
	 * @return String
	 */
	public String jsFunction_GetTextAfterRecord() {
		AudioShape comp = (AudioShape) m_pComp;
		if (comp == null) {
			return "";
		}
		// Returns the stored recorded text; only an empty string comes back when no component is
		// attached.
		return comp.getRecordedText();
	}

    /**
	 * 컨트롤에 유지중인 녹음결과를 Text로 설정합니다
	 *
	 * @param txt 녹음결과 텍스트
	 */
	public void jsFunction_SetTextAfterRecord(String txt) {
		AudioShape comp = (AudioShape) m_pComp;
		if (comp == null) {
			return;
		}
		// The text is stored first, then clearLink runs and the component is marked dirty.
		comp.setRecordedText(OZ.requireText(txt));
		comp.clearLink();
		comp.markDirty(true);
	}
	
	/**
	 * 녹음이 진행 되었는지를 체크함
	 * 
	 * @return boolean
	 */
	public boolean jsFunction_IsRecorded()
	{


		AudioShape comp = (AudioShape) m_pComp;
		if(comp == null){
			return false;
		}
		// Recording counts as done when the component text is non-empty; it reads getText, not the
		// recorded text set above.
		return !OZ.isNullOrEmptyText(comp.getText());

	}
		
	
	/**
	 * 플랫 스타일 설정
	 *
	 * @param mode : Flat or Standard
	 */
	public void jsFunction_SetFlatStyle(String mode){
		AudioShape comp = (AudioShape) m_pComp;
		if (comp == null) {
			return ;
		}

		// Same pattern as the video player: bits 768 cleared and dirty set whatever the mode.
		comp.document.checkEventDenied(768);

		if(OZ.compareIgnoreCase(mode,"Flat") == 0){
			comp.setMode2(0);

		}
		else if(OZ.compareIgnoreCase(mode,"Standard") == 0){
			comp.setMode2(1);

		}
		comp.markDirty(true);
		return ;
	}

	/**
	 * 플랫 스타일 획득
	 *
	 * @return mode : Flat or Standard
	 */
	public String jsFunction_GetFlatStyle(){
		AudioShape comp = (AudioShape) m_pComp;
		if (comp == null) {
			return "";
		}

		switch (comp.getMode2()) {
		case 0:
			return "Flat";
		case 1:
			return "Standard";
		}

		return "";
	}

}
