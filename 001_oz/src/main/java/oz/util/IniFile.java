/*
 * Parses INI-style text into a map from section name to a map of key-value strings, then answers
 * lookups with a fallback default. Keys that appear before any section header go into the section
 * named by the empty string, and put creates a section on first use.
 */
package oz.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.OZ;
import app.core.StringMap;

public class IniFile 
{
	public IniFile()
	{
		this("");
	}
	
	public IniFile(String s)
	{
		parse(s);
	}
	
	private static final Pattern SECTION_PATTERN = 
		Pattern.compile( "^\\s*\\[([^\\]]+)\\]" );
	
	private static final Pattern PAIR_PATTERN =
		Pattern.compile("([^=]+)=\\s*(.*)");
	
	public void parse(String s)
	{
		// Splitting on runs of CR and LF handles any line-ending style and also discards blank
		// lines.
		String[] list = s.split("(\r|\n)+");

		String currentSection = "";
		String currentKey = null;
		String currentValue = null;
						
		for (int i=0; i<list.length; i++) 
		{
			String s1 = list[i];
			String linetrim = OZ.trim2(s1);
			int len = linetrim.length();
			
			if (len == 0) continue;
			if (linetrim.charAt(0) == ';') continue;
					
			Matcher m = SECTION_PATTERN.matcher(s1);
			if (m.find())
			{
				currentSection = m.group(1);
				addSection(currentSection);
				
				continue;
			}
			
			// The key is all text before the first '=', with only trailing blanks trimmed, so
			// leading spaces stay; the value drops its leading blanks. Lines without '=' are
			// ignored.
			m = PAIR_PATTERN.matcher(s1);
			if (m.find())
			{
				currentKey = m.group(1);
				currentValue = m.group(2);
				put(currentSection, OZ.trimEnd(currentKey), currentValue);
			}
		}
	}
	
	private StringMap sections = new StringMap();
	
	public String get(String section, String key)
	{
		return get(section, key, "");
	}
	
	public String get(String section, String key, String defaultvalue)
	{
		if (hasSection(section))
		if (((StringMap)sections.get(section)).containsKey(key))
		{
			
			StringMap map = (StringMap)sections.get(section);
			return (String)map.get(key);
		}

		return defaultvalue;
	}
	
	public int getInt(String sec1, String key1, int defval) {
		// A missing key yields the default, which is turned into a string and then parsed back
		// leniently.
		return OZ.parseIntLenient(get(sec1,key1,String.valueOf(defval)));
	}

	public void put(String section, String key, String value)
	{
		if (!hasSection(section)) addSection(section);
		
		StringMap map = (StringMap)sections.get(section);
		map.put(key, value);
	}
	
	public boolean hasSection(String section)
	{
		return sections.containsKey(section);
	}
	
	public void addSection(String section)
	{
		sections.put(section, new StringMap());
	}
	
	@Override
	public String toString()
	{
		return "IniData" + sections.toString();
	}
}
