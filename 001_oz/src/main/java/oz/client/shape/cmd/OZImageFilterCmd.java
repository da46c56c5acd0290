package oz.client.shape.cmd;

import app.core.OZ;
import oz.client.shape.barcode.RangeShape;

/**
 * ImageFilter 컴포넌트 커맨드 객체
 * <p>
 * 이미지 캡쳐에 관련된 명령어 객체를 정의한다.
 * </p>
 */
public class OZImageFilterCmd extends OZCCompCmd {
	/**
	 * 생성자
	 * 
	 * @param component 컴포넌트 객체
	 */
	public OZImageFilterCmd(Object component) {
		super(component);

	}

	/**
	 * 기본 생성자
	 */
	public OZImageFilterCmd() {
		super();
	}

    /**
	 * 최대 DPI 설정
	 * 
	 * @param dpi 최대 DPI
	 */
	public void jsFunction_SetMaxDPI(int dpi) {
		// No null check: a missing component throws here. The DPI is stored through setMinimum.
		RangeShape comp = (RangeShape) m_pComp;

		comp.setMinimum(dpi);

		comp.markDirty(false, 196624);

		return;

	}

    /**
	 * 최대 DPI 획득
	 * 
	 * @return 최대 DPI
	 */
	public int jsFunction_GetMaxDPI() {
		RangeShape comp = (RangeShape) m_pComp;

	    return comp.getMinimum();

    }
    
    /**
	 * JPG 화질 설정. 0~100 범위를 벗어나면 무시함
	 * 
	 * @param qual JPG 화질
	 */    
    public void jsFunction_SetJPGQuality(int qual){

		RangeShape comp = (RangeShape) m_pComp;

		// Values outside 0 to 100 are dropped silently; 0 and 100 are accepted.
		if (qual<0 || qual>100) {
			return ;
		}

    	comp.setPercent(qual);
    	
        comp.markDirty(false, 196624);
	
        return ;

    }

    /**
	 * JPG 화질 획득
	 * 
	 * @return JPG 화질
	 */
    public int jsFunction_GetJPGQuality(){
		// No null check, unlike the edit type methods.
		RangeShape comp = (RangeShape) m_pComp;

 	    return comp.getPercent();

    }
    
    /**
	 * 수정 가능여부 설정
	 * 
	 * @param type : 수정가능여부(수정불가능:Disable, 수정가능:Enable, 수정 후 이용:EditOnly)
	 */
    public void jsFunction_SetEditType(String type){
		RangeShape comp = (RangeShape) m_pComp;
		if (comp == null) {
			return;
		}

		// Names match ignoring case; an unknown type leaves the precision unchanged but still
		// refreshes.
		if(OZ.compareIgnoreCase(type, "Disable") == 0){	        	
			
			comp.setPrecision(0);
				
		}else if(OZ.compareIgnoreCase(type, "Enable") == 0){
						
			comp.setPrecision(1);

		}else if(OZ.compareIgnoreCase(type, "EditOnly") == 0){
			
			comp.setPrecision(2);
				
		}
    	
        comp.markDirty(false, 196624);
        	    
         return;

    }

    /**
	 * 수정 가능여부 획득
	 * 
	 * @return String
	 */
    public String jsFunction_GetEditType(){
		RangeShape comp = (RangeShape) m_pComp;
		if (comp == null) {
			return "";
		}

        String type = "";

        // Codes outside 0 to 2 give an empty string.
        switch(comp.getPrecision()){
        	case 0 : {
        		type = "Disable";
        		break;
        	}
        	case 1 : {
        		type = "Enable";
        		break;
        	}
        	case 2 : {
        		type = "EditOnly";
        		break;
        	}
        }

 	    return type;

    }

}
