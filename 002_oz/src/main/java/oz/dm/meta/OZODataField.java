/*
 * Describes one field of an OData data set and the JSON path used to find its value in a row.
 * setAttr takes the path from JSON_PATH, and non-blank element text collected by addChars replaces
 * it when completeText runs. getAttr writes the resulting path back into the saved attributes.
 */
package oz.dm.meta;

import org.xml.sax.AttributeList;

import oz.OZThreadLocal;
import oz.script.core.ScriptHolder;
import oz.util.StringUtil;

public class OZODataField extends OZBasicDataField implements OZTextable {

    private String               jsonPath;        // 자신의 키 이름
    private ScriptHolder                          scriptHolder         = null;
    
    /**
     * When the thread-local value is non-empty, the forced-debug logger replaces the normal one.
     */
    public OZODataField(){
        if ( !StringUtil.isEmpty(OZThreadLocal.get())) {
            forceDebug.setPriority("FORCEDEBUG");
            cat = forceDebug;
        } else
            cat = logcat;
    }
    

    public String getJSONPath() {
        return jsonPath;
    }



    public void setJSONPath(String path) {
        this.jsonPath = path;
    }

	@Override
	public void setAttr(AttributeList atrList) {
		super.setAttr(atrList);
		this.jsonPath = atrList.getValue( "JSON_PATH" );
	}


	
	
    private StringBuffer text = new StringBuffer();
    
    /**
     * Chunks are appended in order, because the text of one element can arrive in several calls.
     */
    public void addChars(char[] ch, int start, int length){
        text.append(ch, start, length);
    }
    
	/**
	 * 텍스트 버퍼에 들어있는 값을 JSON 경로로 설정한다.
	 */
    public void completeText(){
        
        String script = new String(this.text);
       
        // Blank text keeps the path read from the attribute; otherwise the trimmed text replaces
        // it.
        if ( script == null || script.trim().length() == 0 )
        {
            return;
        }

        this.setJSONPath(script.trim());
    }

	/**
	 * TEXT 리턴: ODI에 있는 텍스트
	 */
    public String GetText(){
        
        // Returns the raw buffered text without trimming, even when it was blank and ignored.
        return this.text.toString();
    }


	

	@Override
	public AttributeList getAttr()
	{
		// Saving the current path keeps a path that came from element text.
		this.backupAttributeList.put("JSON_PATH", jsonPath);
		return this.backupAttributeList;
	}


}
