package oz.client.shape.cmd;

import app.core.OZ;
import oz.client.shape.barcode.TextFormatShape;

/**
 * IDScanFilter 컴포넌트 커맨드 객체
 * <p>
 * 신분증 인식에 관련된 명령어 객체를 정의한다.
 * </p>
 */
public class OZIDScanFilterCmd extends OZCCompCmd {
	/**
	 * 생성자
	 * 
	 * @param component 컴포넌트 객체
	 */
	public OZIDScanFilterCmd(Object component) {
		super(component);

	}

	/**
	 * 기본 생성자
	 */
	public OZIDScanFilterCmd() {
		super();
	}

    /**
	 * 식별정보 텍스트 설정
	 * 
	 * @param caption 식별정보
	 */
	public void jsFunction_SetIDInfo(String caption) {
		// Sets the flag, stores the caption as given, including null, and marks the component not
		// dirty.
		TextFormatShape comp = (TextFormatShape) m_pComp;
		if (comp == null) {
			return;
		}

		comp.document.checkEventAllowed(100667418);

    	comp.setCaption(caption);

		comp.markDirty(false);

		return;

	}

    /**
	 * 식별정보 텍스트 획득
	 * 
	 * @return 식별정보
	 */
	public String jsFunction_GetIDInfo() {
		TextFormatShape comp = (TextFormatShape) m_pComp;
		if (comp == null) {
			return "";
		}

	    return comp.getCaption();
    }
    
    /**
     * 선택항목 제목을 설정함
     *
     * @param title : 선택항목 제목
     */
    public void jsFunction_SetChoiceTitle(String title){
		TextFormatShape comp = (TextFormatShape) m_pComp;
		if (comp == null) {
			return;
		}

		comp.document.checkEventAllowed(100667418);

    	comp.setPlaceholder(title);

		comp.markDirty(false);

		return;

    }
    
    /**
     * 선택항목 제목을 가져옴
     *
     * @return 선택항목 제목
     */
    public String jsFunction_GetChoiceTitle(){
		TextFormatShape comp = (TextFormatShape) m_pComp;
		if (comp == null) {
			return "";
		}

 	    return comp.getPlaceholder();

    }
    
    /**
	 * 선택항목을 symbol 속성에 설정 
	 * 
	 * @param item : 선택항목 (구분자: 콤마)
	 */    
    public void jsFunction_SetChoiceItems(String item){
		// The comma-separated item list is stored unsplit in the symbol property.
		TextFormatShape comp = (TextFormatShape) m_pComp;
		if (comp == null) {
			return ;
		}

	    comp.document.checkEventAllowed(100667418);

    	comp.setSymbol(item);

		comp.markDirty(false);

		return ;

    }
    
    /**
	 * symbol 속성에 설정된 선택항목 획득 
	 * 
	 * @return 선택항목 (구분자: 콤마)
	 */
    public String jsFunction_GetChoiceItems(){
		TextFormatShape comp = (TextFormatShape) m_pComp;
		if (comp == null) {
			return "";
		}
		
		return comp.getSymbol();

    }
    
    /**
	 * 촬영 동작 설정
	 * 
	 * @param job : 촬영동작 (기본:Default, 즉시촬영:ForceShoot, 재초점:Refocusing)
	 */
    public void jsFunction_SetShootAction(String job){
		TextFormatShape comp = (TextFormatShape) m_pComp;
		if (comp == null) {
			return ;
		}

    	comp.document.checkEventAllowed(100667418);

		// Names match ignoring case; an unknown action keeps the current code but still sets the
		// flag.
		if(OZ.compareIgnoreCase(job, "Default") == 0){
			comp.setAlignment(0);
		}else if(OZ.compareIgnoreCase(job, "ForceShoot") == 0){
			comp.setAlignment(1);
		}else if(OZ.compareIgnoreCase(job, "Refocusing") == 0){
			comp.setAlignment(2);
		}

        comp.markDirty(false);

    }

    /**
	 * 촬영 동작 획득
	 * 
	 * @return 촬영동작 (Default, ForceShoot, Refocusing)
	 */
    public String jsFunction_GetShootAction(){
		TextFormatShape comp = (TextFormatShape) m_pComp;
		if (comp == null) {
			return "";
		}

		String job;
		// Codes outside 0 to 2 read as "Default", the same as code 0.
		switch (comp.getAlignment()) {
			case 0:
				job = "Default";
				break;
			case 1:
				job = "ForceShoot";
				break;
			case 2:
				job = "Refocusing";
				break;
			default:
				job = "Default";
				break;
		}
		return job;

    }

    /**
	 * 마스크 적용된 이미지 획득. 항상 빈 문자열을 반환함
	 * 
	 * @return 빈 문자열
	 */
    public String jsFunction_GetMaskedImage(){
		// Always an empty string, with or without a component.
		TextFormatShape comp = (TextFormatShape) m_pComp;
		if (comp == null) {
			return "";
		}
	
        return "";

    }
    
    /**
	 * 마스크 적용되지 않은 이미지 획득. 항상 빈 문자열을 반환함
	 * 
	 * @return 빈 문자열
	 */
    public String jsFunction_GetUnmaskedImage(){
		TextFormatShape comp = (TextFormatShape) m_pComp;
		if (comp == null) {
			return "";
		}
	
	    return "";

    }
}
