/*
 * Holds parameters parsed from "key=value" text and answers lookups by full name, short name or
 * index key. Stored keys are trimmed and lowercased, and the first definition of a key wins. When
 * an override map is given, lookups use it alone; otherwise found values are resolved if they are
 * indirect viewer references and recorded in a buffer. getOutput returns every stored pair when no
 * prefix is set, or only the recorded lookups under a prefix.
 */
package oz.viewer.params;

import common.io.StreamException;

import java.io.IOException;
import java.util.Set;

import app.core.IntRef;
import app.core.OZ;
import app.core.StringMap;
import oz.util.StringSplitter;

public class ParamMap extends ParamSource
{
  protected StringMap keyMap = new StringMap();

  /**
   * Keeps the key as written, untrimmed, next to the value; getOutput lists from it when no prefix
   * is set.
   */
  protected StringMap orderedMap = new StringMap();

  protected StringMap overrides = new StringMap();

  private String prefix2 = "";

  public ParamMap()
  {
    this(null, "");
  }

  public ParamMap(StringMap overrides, String prefix)
  {
    // The prefix argument is not stored; prefix2 stays empty until setPrefix. The no-argument
    // constructor leaves overrides null, so lookups use the parsed keys.
    this.overrides = overrides;
  }

  @Override
  public String getOutput()
  {
    if (this.prefix2.length() == 0)
    {
      StringBuffer output = new StringBuffer();
      String value = "";
      for (String key : (Set<String>)this.orderedMap.keySet())
      {
        value = (String)this.orderedMap.get(key);
        output.append(key);
        output.append("=");
        output.append(value);
        output.append("$oz$");
      }
      return output.toString();
    }
    return this.buffer.toString();
  }

  public void store(String key, String value)
  {
    String lowerKey = OZ.trimEnd(OZ.trimStart(key)).toLowerCase();
    String token = "";
    // Keys containing ".args" keep their value untrimmed with "~OZ#LF" turned into newlines,
    // unless they contain ".argskey_ignorecase"; all other values are trimmed.
    if ((lowerKey.indexOf(".args") != -1) && (lowerKey.indexOf(".argskey_ignorecase") == -1))
    {
      token = OZ.replaceText(value, "~OZ#LF", "\n");
    }
    else
    {
      token = OZ.trimEnd(OZ.trimStart(value));
    }
    // Example: " Viewer.Zoom = 100 " stores "viewer.zoom" with "100"; a later "viewer.zoom=50" is
    // ignored, and an empty key is dropped.
    if ((!this.keyMap.containsKey(lowerKey)) && (lowerKey.length() != 0))
    {
      this.keyMap.put(lowerKey, token);
      this.orderedMap.put(key, token);
    }
  }

  public void putAssignment(String token)
  {
    // Splits at the first '=', so "a=b=c" stores key "a" with value "b=c"; a piece without '=' is
    // ignored.
    int cursor = token.indexOf('=');
    if (cursor == -1)
      return;
    String key = token.substring(0, cursor);
    String value = token.substring(cursor + 1);
    store(key, value);
  }

  @Override
  public String getValue(String name, String shortName, String paramIndex, IntRef code)
  {
    String result = "";
    String lowerName = name.toLowerCase();
    String lowerShortName = shortName.toLowerCase();
    String lowerParamIndex = paramIndex.toLowerCase();
    code.value = 0;
    if (this.overrides != null)
    {
      // A name hit returns the stored value as is, while short-name and index hits are resolved if
      // indirect. Override hits are never recorded in the output buffer.
      if (!this.overrides.containsKey(lowerName))
      {
        if (this.overrides.containsKey(lowerShortName))
        {
          String value1 = (String)this.overrides.get(lowerShortName);
          code.value = 1;
          if (detectKind(value1) > 0)
            try
            {
              value1 = resolveIndirect(value1);
            }
            catch (IOException ex)
            {
              StreamException.printStackTrace_Debug(ex);
              throw new StreamException(ex);
            }
          return value1;
        }
        if (this.overrides.containsKey(lowerParamIndex))
        {
          String value1 = (String)this.overrides.get(lowerParamIndex);
          code.value = 1;
          if (detectKind(value1) > 0)
            try
            {
              value1 = resolveIndirect(value1);
            }
            catch (IOException ex)
            {
              StreamException.printStackTrace_Debug(ex);
              throw new StreamException(ex);
            }
          return value1;
        }
      }
      else
      {
        result = (String)this.overrides.get(lowerName);
        code.value = 1;
      }
      if (result == null)
        result = "";
      return result;
    }
    String value = "";
    // Keys are looked up under the prefix, and the matched key without the prefix is what gets
    // recorded.
    if (this.keyMap.containsKey(this.prefix2.toLowerCase() + lowerName.toLowerCase()))
    {
      value = (String)this.keyMap.get(this.prefix2.toLowerCase() + lowerName);
      code.value = 1;
    }
    else if (this.keyMap.containsKey(this.prefix2.toLowerCase() + lowerShortName.toLowerCase()))
    {
      lowerName = lowerShortName;
      value = (String)this.keyMap.get(this.prefix2.toLowerCase() + lowerShortName);
      code.value = 1;
    }
    else if (this.keyMap.containsKey(this.prefix2.toLowerCase() + lowerParamIndex.toLowerCase()))
    {
      lowerName = lowerParamIndex;
      value = (String)this.keyMap.get(this.prefix2.toLowerCase() + lowerParamIndex.toLowerCase());
      code.value = 1;
    }
    if (detectKind(value) > 0)
      try
      {
        value = resolveIndirect(value);
      }
      catch (IOException ex)
      {
        StreamException.printStackTrace_Debug(ex);
        throw new StreamException(ex);
      }
    // A key found with an empty value still sets code 1 but is not recorded; the two
    // total-parameter keys are returned without being recorded.
    if (value.length() != 0)
    {
      if ((OZ.compareIgnoreCase(lowerName, "viewer.totalparam") == 0) || (OZ.compareIgnoreCase(lowerName, "viewer.totalparamseparator") == 0))
        return value;
      this.buffer.append(this.prefix2);
      this.buffer.append(lowerName);
      this.buffer.append("=");
      this.buffer.append(value);
      this.buffer.append("$oz$");
    }
    return value;
  }

  /** The flag matters to applet parameters only: a key given here is found even when empty. */
  @Override
  public String getValue(String name, String shortName, String paramIndex, IntRef code, boolean fromApplet)
  {
    return getValue(name, shortName, paramIndex, code);
  }

  public void parseText(String text)
  {
    parseLines(text, "\n");
  }

  public void parseLines(String text, String separator)
  {
    // Carriage returns are removed from text and separator alike, so "\r\n" splits as "\n".
    text = text.replace("\r", "");
    String[] lines = StringSplitter.split(separator.replace("\r", ""), text);
    for (int i = 0; i < lines.length; i++)
    {
      putAssignment(lines[i]);
    }
  }

  @Override
  public void setPrefix(String prefix)
  {
    // Sets prefix2, not the inherited prefix field: it both prefixes lookup keys and switches
    // getOutput to the recorded buffer.
    this.prefix2 = prefix;
  }

  @Override
  public int getType()
  {
    return 3;
  }
}
