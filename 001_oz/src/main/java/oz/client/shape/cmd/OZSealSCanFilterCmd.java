package oz.client.shape.cmd;

import app.core.OZ;
import oz.client.shape.barcode.LabelShape;

/**
 * SealScanFilter 컴포넌트 커맨드 객체
 * <p>
 * 인장영상에 관련된 명령어 객체를 정의한다.
 * </p>
 */
public class OZSealSCanFilterCmd extends OZCCompCmd {
	/**
	 * 생성자
	 * 
	 * @param component 컴포넌트 객체
	 */
	public OZSealSCanFilterCmd(Object component) {
		super(component);

	}

	/**
	 * 기본 생성자
	 */
	public OZSealSCanFilterCmd() {
		super();
	}

    /**
	 * 이미지 처리 유형을 설정함
	 * 
	 * @param format 이미지 처리 유형
	 */
	public void jsFunction_SetImageProcessType(String format) {
		LabelShape comp = (LabelShape) m_pComp;
		if (comp == null) {
			return;
		}
        // Sets the flag first; an unknown format keeps the current code but is still marked not
        // dirty.
        comp.document.checkEventAllowed(33558554);

		if(OZ.compareIgnoreCase(format, "None") == 0){	        	
			
			comp.setSpacing(0);
				
		}else if(OZ.compareIgnoreCase(format, "BlackAndWhite") == 0){
						
			comp.setSpacing(1);

		}else if(OZ.compareIgnoreCase(format, "BlackAndBlank") == 0){
			
			comp.setSpacing(2);
				
		}else if(OZ.compareIgnoreCase(format, "Grayscale") == 0){
			
			comp.setSpacing(3);
				
		}else if(OZ.compareIgnoreCase(format, "RedAndWhite") == 0){
			
			comp.setSpacing(4);
				
		}else if(OZ.compareIgnoreCase(format, "RedAndBlank") == 0){
			
			comp.setSpacing(5);
				
		}
		comp.markDirty(false);

		return ;

	}

    /**
	 * 이미지 처리 유형을 획득함
	 * 
	 * @return 이미지 처리 유형
	 */
	public String jsFunction_GetImageProcessType() {
		LabelShape comp = (LabelShape) m_pComp;
		if (comp == null) {
			return "";
		}

        String format = "";

        // Codes outside 0 to 5 give an empty string.
        switch(comp.getSpacing()){
        	case 0 : {
        		format = "None";
        		break;
        	}
        	case 1 : {
        		format = "BlackAndWhite";
        		break;
        	}
        	case 2 : {
        		format = "BlackAndBlank";
        		break;
        	}
        	case 3 : {
        		format = "Grayscale";
        		break;
        	}
        	case 4 : {
        		format = "RedAndWhite";
        		break;
        	}
        	case 5 : {
        		format = "RedAndBlank";
        		break;
        	}
        }

 	    return format;

	}

    /**
	 * 후처리를 거친 영상 데이터를 획득
	 * 
	 * @return 후처리 영상
	 */	
    public String jsFunction_GetPostprocessingImage(){
		LabelShape comp = (LabelShape) m_pComp;
		if (comp == null) {
			return "";
		}
	
		// The post-processed image is read from the header, the pre-processed one from the footer,
		// and barcode data from the tooltip.
		comp.document.checkEventAllowed(131072);
		
 	    return comp.getHeader();
 	    
	}
		
	
	/**
	 * 전처리를 거친 영상 데이터를 획득
	 * 
	 * @return 전처리 영상
	 */
	public String jsFunction_GetPreprocessingImage(){
		LabelShape comp = (LabelShape) m_pComp;
		if (comp == null) {
			return "";
		}

		comp.document.checkEventAllowed(131072);
 	    return comp.getFooter();

	}
	
    /**
	 * 바코드 데이터 추출
	 * 
	 * @return 바코드 데이터
	 */
	public String jsFunction_GetBarcodeData(){
		LabelShape comp = (LabelShape) m_pComp;
		if (comp == null) {
			return "";
		}

		comp.document.checkEventAllowed(131072);
 	    return comp.getTooltip();
 	    
    }

	
}
