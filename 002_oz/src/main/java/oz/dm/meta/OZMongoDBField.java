/*
 * Describes one field of a MongoDB data set together with the JSON path used to find its value.
 * The path comes from the JSON_PATH attribute or from the element's text, and the text wins when
 * it is not blank. addChars collects the text, completeText applies it, and getAttr writes the
 * path back into the saved attributes.
 */
package oz.dm.meta;

import org.xml.sax.AttributeList;

import oz.OZThreadLocal;
import oz.script.core.ScriptHolder;
import oz.util.StringUtil;

public class OZMongoDBField extends OZBasicDataField implements OZTextable {

	private String jsonPath; // 자신의 키 이름
	private ScriptHolder scriptHolder = null;

	/**
	 * When the thread-local value is non-empty, the forced-debug logger is used instead of the
	 * normal one.
	 */
	public OZMongoDBField() {
		if (!StringUtil.isEmpty(OZThreadLocal.get())) {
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
		this.jsonPath = atrList.getValue("JSON_PATH");
	}

	
	
	private StringBuffer text = new StringBuffer();

	/**
	 * Text can arrive in several chunks, so each chunk is appended to the buffer.
	 */
	public void addChars(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}
	
	public void completeText() {

		final String script = new String(text);

		// Blank or whitespace-only text leaves the path that setAttr read from the attribute.
		if (script == null || script.trim().length() == 0) {
			return;
		} else {
			this.setJSONPath(script.trim());
		}
	}
	
	public String GetText() {

		return this.text.toString();
	}
	
	@Override
	public AttributeList getAttr()
	{
		// The current path is written back, so a path taken from the element text is also kept
		// when the attributes are saved.
		this.backupAttributeList.put("JSON_PATH", jsonPath);
		return this.backupAttributeList;
	}



}
