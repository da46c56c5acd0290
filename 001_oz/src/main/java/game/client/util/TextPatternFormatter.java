/*
 * Parses a mask pattern once, then pours raw strings into its marked slots. parse strips front_,
 * back_ and trim_ prefixes, takes the character before '_' as the slot marker and the rest as the
 * template, and counts marker slots. formatPadded rebuilds the slot buffer from that template on
 * every call and fills it from the left or the right. A failed parse leaves fillCount at 0, so
 * input then passes through unchanged.
 */
package game.client.util;

import app.core.OZ;
import app.core.ObjectList;

public class TextPatternFormatter
{
	/**构造带掩码的显示字符串处理引擎
	 * @param s 掩码格式串
	 * @return 格式串是否有效
	 */
	public boolean parse(String s)
	{
		//先去掉前缀
		frontAligned = false;
		trimmed = false;
		fillCount = 0;
		if (s.length() < 2)
		{
			return false;
		}

		String t;
		boolean isChanged = true;
		String temps;
		int x, y;
		// Prefixes may come in any order; the loop strips until a pass changes nothing, and the
		// last front_ or back_ stripped decides alignment.
		while (isChanged)
		{
			t = s;
			temps = s;
			x = temps.indexOf("front_");
			if (0 == x)
			{
				frontAligned = true;
				y = 6;
				temps = temps.substring(y);
			}
			y = temps.indexOf("back_");
			if (0 == y)
			{
				frontAligned = false;
				temps = temps.substring(5);
			}

			x = temps.indexOf("trim_");
			if (0 == x)
			{
				trimmed = true;
				y = 5;
				temps = temps.substring(y);
			}
			if (t.equals(temps))
			{
				isChanged = false;
			}
			s = temps;
		}

		if (s.length() < 2)
		{
			return false;
		}

		// E.g. "front_#_##-##" gives marker "#", template "##-##" and fillCount 4.
		if (s.charAt(1) != '_')
		{
			return false;
		}

		characters = OZ.substringFrom(s, 2);
		fillChar = OZ.safeSubstring(s, 0, 1);
		int len = characters.length();

		this.buffer.clear();
		for (int i = 0; i < len; i++)
		{
			String chr = new String(new char[]
			{ characters.charAt(i) });
			if (chr.equals(fillChar))
			{
				fillCount++;
			}
			this.buffer.add(chr);
		}
		return true;
	}

	/**输出格式化后字符串
	 * @param rawString
	 * @return 格式化后的字符串
	 */
	public String format(String rawString)
	{
		return formatPadded(rawString, false);
	}

	/**输出格式化后字符串
	 * @param rawString
	 * @param leadingZeros
	 * @return 格式化后的字符串
	 */
	public String formatPadded(String rawString, boolean leadingZeros)
	{
		int rawStrLen = rawString.length();
		// Empty input, or a template with no marker slots, is returned as is.
		if (0 == rawStrLen || 0 == fillCount)
		{
			return rawString;
		}

		// Slots are overwritten in place, so the layout is restored from the parsed pattern first.
		this.buffer.clear();
		for (int i = 0; i < characters.length(); i++)
		{
			this.buffer.add(new String(new char[]
			{ characters.charAt(i) }));
		}
		int totalLen = buffer.size();
		String curFillChar;
		int remainFillCount = fillCount;
		// Zeros are prepended up to the slot count: "12" with four slots becomes "0012".
		if (leadingZeros)
		{
			for (int i = 0; i < remainFillCount - rawStrLen; i++)
			{
				rawString = "0" + rawString;
			}
			rawStrLen = rawString.length();
		}
		// Slots fill left to right from the first raw character: with the pattern above "123456"
		// gives "12-3456", since the last slot takes everything left, or "12-34" with trim_, one
		// character per slot; "12" gives "12-##", or "12-" with trim_, which empties unfilled
		// slots.
		if (frontAligned)
		{
			for (int i = 0; i < totalLen; i++)
			{
				curFillChar = (String) buffer.get(i);
				if (curFillChar.equals(fillChar))
				{
					if (1 == remainFillCount && rawStrLen >= 1)
					{
						if (trimmed)
						{
							rawStrLen--;
							curFillChar = new String(new char[]
							{ rawString.charAt(rawString.length() - rawStrLen - 1) });
							buffer.set(i, curFillChar);
							break;
						}
						else
						{
							curFillChar = rawString.substring(rawString.length() - rawStrLen);
							buffer.set(i, curFillChar);
							break;
						}
					}
					else if (rawStrLen > 0)
					{
						rawStrLen--;
						curFillChar = new String(new char[]
						{ rawString.charAt(rawString.length() - rawStrLen - 1) });
						buffer.set(i, curFillChar);
					}
					else
					{
						if (trimmed)
						{
							buffer.set(i, "");
						}
					}
					remainFillCount--;
				}
			}
		}
		else
		{
			// Mirror of the front case: the rightmost slot takes the last raw character and the
			// leftmost takes the remaining prefix unless trim_ is set.
			for (int i = totalLen - 1; i >= 0; i--)
			{
				curFillChar = (String) buffer.get(i);
				if (curFillChar.equals(fillChar))
				{
					if (1 == remainFillCount && rawStrLen >= 1)
					{
						if (trimmed)
						{
							curFillChar = new String(new char[]
							{ rawString.charAt(rawStrLen - 1) });
							rawStrLen--;
							buffer.set(i, curFillChar);
							break;
						}
						else
						{
							curFillChar = OZ.safeSubstring(rawString, 0, rawStrLen);
							buffer.set(i, curFillChar);
							break;
						}
					}
					else if (rawStrLen > 0)
					{
						curFillChar = new String(new char[]
						{ rawString.charAt(rawStrLen - 1) });
						rawStrLen--;
						buffer.set(i, curFillChar);
					}
					else
					{
						if (trimmed)
						{
							buffer.set(i, "");
						}
					}
					remainFillCount--;
				}
			}
		}
		// Emptied slots add nothing to the joined result.
		String ret = "";
		for (int i = 0; i < totalLen; i++)
		{
			ret = ret + (String) buffer.get(i);
		}
		return ret;
	}

	private String characters;

	private String fillChar;

	private int fillCount;

	private ObjectList buffer;

	private boolean frontAligned;

	private boolean trimmed;

	public TextPatternFormatter()
	{
		characters = "";
		fillChar = "";
		fillCount = 0;
		buffer = new ObjectList(String.class);
		frontAligned = false;
		trimmed = false;
	}
}
