/*
 * Keeps string settings loaded from delimited "key=value" text, and answers lookups with "" for
 * any missing or empty key.
 */
package oz.viewer.settings;

import app.core.OZ;
import app.core.StringMap;
import oz.util.StringSplitter;

public class PropertyMap {
	private StringMap entries;

	public PropertyMap() {
		entries = new StringMap();
	}
	
	/**
	 * load stores keys lowercased but lookups use the key as given, so callers must pass lowercase
	 * names; targetKey must not be null.
	 */
	public String getValue(String targetKey) {
		if (targetKey.isEmpty() ==false) {
			String result = (String)entries.get(targetKey);
			
			if (result == null) {
				return "";
			}
			
			return result;
		}
		
		return "";
	}
	
	public boolean containsKey(String targetKey) {
		if (targetKey.isEmpty() ==false) {
			return entries.get(targetKey) != null;
		}
		
		return false;
	}
	
	/**
	 * Clears earlier entries first, so each load replaces the whole map.
	 */
	public void load(String text, String delimeter) {
		entries.clear();
		
		// Windows line ends become "\n" only when the delimiter is "\n".
		if (delimeter.equals("\n"))  {
			text = OZ.replaceText(text, "\r\n", "\n");
		}
		
		String [] textLine = StringSplitter.split(delimeter,text);
		
		for (int i = 0; i < textLine.length; i++) {
			String line = textLine[i];
			
			if (line == null) {
				continue;
			}
			
			if (line.trim().isEmpty() != true) {
				if (line.startsWith("//") == false) {
					// The first "=" splits the line, so "url=a=b" gives key "url" and value "a=b".
					int pos = line.indexOf("=");
					
					if (pos == -1) {
						// 무시
					} else {
						// Because keys are lowercased before the presence check, "Mode=1" followed
						// by "mode=2" keeps "1".
						String key = OZ.trim2(OZ.safeSubstring(line, 0, pos).toLowerCase());
						
						// 기존에 속성이 없을경우에만 등록한다.
						if (entries.get(key) == null) {
							String value = OZ.safeSubstring(line, pos + 1, line.length() - (pos + 1));
							String rstValue;
							
							// ".args" anywhere in the key selects this branch, and there the value
							// is not trimmed.
							if (key.indexOf(".args") == -1)
								rstValue = OZ.trim2(value);
							else
								rstValue = OZ.replaceText(value, "~OZ#LF", "\n"); // .args 값은 ~OZ#LF 로 여러줄을 기입할수 있다.
							
							entries.put(key, rstValue);
						}
					}
				}
			}
		}
	}
}
