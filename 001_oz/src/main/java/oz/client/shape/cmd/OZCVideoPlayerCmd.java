package oz.client.shape.cmd;

import app.core.OZ;
import app.client.shape.ImageElement;

/**
 * VideoPlayer Shape JavaScript 객체
 */
public class OZCVideoPlayerCmd extends OZCOneICCmd {
	/**
	 * 생성자
	 *
	 * @param component 컴포넌트 객체
	 */
	public OZCVideoPlayerCmd(Object component) {
		super(component);
	}

	/**
	 * 기본 생성자
	 */
	public OZCVideoPlayerCmd() {
		super();
	}

	/**
	 * FormPDF 스크립트를 설정함
	 *
	 * @param script 스크립트
	 */
	public void jsFunction_SetFormPDFScript(String script){
		// Stores the script and marks the component not dirty, without touching document flags.
		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return ;
		}

		comp.setFormPdfScript(OZ.requireText(script));

		comp.markDirty(false);

		return ;
	}

	/**
	 * 플랫 스타일 설정
	 *
	 * @param mode : Flat or Standard
	 */
	public void jsFunction_SetFlatStyle(String mode){
		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return ;
		}

		// Bits 768 are cleared even when the mode is unrecognised, and the component is marked
		// dirty in every case.
		comp.document.checkEventDenied(768);

		// Mode matching ignores case; an unknown mode keeps the current layout mode.
		if(OZ.compareIgnoreCase(mode,"Flat") == 0){
			comp.setLayoutMode(0);

		}
		else if(OZ.compareIgnoreCase(mode,"Standard") == 0){
			comp.setLayoutMode(1);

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
		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return "";
		}

		// Codes other than 0 and 1 read as an empty string.
		switch (comp.getLayoutMode()) {
		case 0:
			return "Flat";
		case 1:
			return "Standard";
		}

		return "";
	}

	/**
	 * 값을 가져옴. 항상 빈 문자열을 반환함
	 *
	 * @return 빈 문자열
	 */
	@Override
	public String jsFunction_GetValue() {
		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return "";
		}

		comp.document.checkEventAllowed(0);

		return "";
	}

	/**
	 * 값 설정은 지원하지 않으며 항상 false를 반환함
	 *
	 * @param value 설정할 값
	 * @return false
	 */
	@Override
	public boolean jsFunction_SetValue(String value) {
		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return false;
		}

		comp.document.checkEventAllowed(0);

		return false;
	}


	/**
	 * 컨트롤에서 사용할 원 콘텐츠 경로를 획득합니다
	 *
	 * @return 보관중인 파일에 대한 문자열
	 */
	public String jsFunction_GetSource() {
		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return "";
		}
		// The source path is read through initDefaults, not a plain getter.
		return comp.initDefaults();
	}

    /**
	 * 컨트롤에서 사용할 원 콘텐츠 경로를 설정함
	 *
	 * @param content 설정할 경로
	 */
	public void jsFunction_SetSource(String content) {
		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return;
		}
		// The document flag is set before the new path is stored.
		comp.document.checkEventAllowed(67114042);
		comp.setPath(content);
	}

	/**
	 * Video 재생 명령. 문서 플래그만 설정함
	 */
	public void jsFunction_Play()
	{
		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return ;
		}
		// Play, Stop, Pause and Close all set the same flag and change nothing else on the
		// component.
		comp.document.checkEventAllowed(31491200);
		return;
	}

	/**
	 * Video 정지 명령. 문서 플래그만 설정함
	 */
	public void jsFunction_Stop()
	{
		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return ;
		}
		comp.document.checkEventAllowed(31491200);
		return;
	}

	/**
	 * Video 일시정지 명령. 문서 플래그만 설정함
	 */
	public void jsFunction_Pause()
	{
		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return ;
		}
		comp.document.checkEventAllowed(31491200);
		return;
	}

	/**
	 * Video close 명령. 문서 플래그만 설정함
	 */
	public void jsFunction_Close()
	{
		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return ;
		}
		comp.document.checkEventAllowed(31491200);
		return;
	}

	/**
	 * Video파일 재생유무
	 *
	 * @return boolean
	 */
	public boolean jsFunction_IsPlaying() {
		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return false;
		}

		// The playing state is the result of clearLink.
		return comp.clearLink();
	}

	/**
	 * 전체화면 여부를 설정함
	 *
	 * @param value 설정할 값
	 */
	public void jsFunction_SetFullScreen(Boolean value) {
		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return ;
		}


		// The flag is set before the value is stored; a null Boolean is passed on as is.
		comp.document.checkEventAllowed(31458304);

		comp.setKeepRatio(value);
		return ;
	}

	/**
	 * 전체화면 여부를 획득함
	 *
	 * @return 전체화면 여부 boolean
	 */
	public boolean jsFunction_IsFullScreen() {
		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return false;
		}

		return comp.isKeepRatio();
	}

	/**
	 * 컨트롤러 영역을 표시할 지 여부를 설정함
	 *
	 * @param visible 설정할 값
	 */
	public void jsFunction_SetControllerVisible(Boolean visible) {
		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return ;
		}
		comp.setImageVisible(visible);
		return ;
	}

	/**
	 * 컨트롤러 영역을 표시할 지 여부를 획득함
	 *
	 * @return boolean
	 */
	public boolean jsFunction_IsControllerVisible(){
		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return false;
		}
		return comp.isImageVisible();
	}

	/**
	 * Maps the stored code 0, 1, 2 to "Auto", "True", "False"; other codes give an empty string.
	 */
	public String jsFunction_GetUseAnimateGIF(){

		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return "";
		}
		int useAnimateGIFNum = comp.getLineWidth();

		switch (useAnimateGIFNum) {
		case 0:{
			return "Auto";
		}
		case 1:{
			return "True";
		}
		case 2:{
			return "False";
		}
		default:{
			return "";
		}
		}
	}


	public void jsFunction_SetUseAnimateGIF(String useAnimateGIF){
		ImageElement comp = (ImageElement) m_pComp;
		if (comp == null) {
			return ;
		}
		comp.document.checkEventAllowed(33554458);

		// Names are matched ignoring case; an unknown value leaves the setting unchanged but the
		// flag is still set.
		if(OZ.compareIgnoreCase(useAnimateGIF, "auto") == 0){
			comp.setLineWidth(0);
		}
		else if(OZ.compareIgnoreCase(useAnimateGIF, "true") == 0){
			comp.setLineWidth(1);
		}

		else if(OZ.compareIgnoreCase(useAnimateGIF, "false") == 0){
			comp.setLineWidth(2);
		}
	}

}
