/*
 * Answers parameter lookups from an applet's parameters or, when a namespace is given, from a
 * property store, trying a full name, a short name and an index key in turn under a shared prefix.
 * Each value found has "~OZ#LF" turned into newlines and is resolved if it is an indirect viewer
 * reference. Its key and value are then appended to a buffer that getOutput returns as
 * "key=value$oz$" records.
 */
package oz.viewer.params;

import common.io.StreamException;

import java.io.IOException;

import javax.swing.JApplet;

import app.core.IntRef;
import app.core.MutableBoolean;
import app.core.OZ;
import oz.viewer.settings.PropertyMap;

public class AppletParams extends ParamSource
{
  private JApplet applet;

  /**
   * A non-empty namespace switches lookup to the property store, and the applet is then not read.
   */
  private String namespace = "";

  private PropertyMap store = null;

  public AppletParams(String namespace, PropertyMap store)
  {
    this.namespace = namespace;
    this.store = store;
  }

  public void setApplet(JApplet applet)
  {
    this.applet = applet;
  }

  @Override
  public void setPrefix(String prefix)
  {
    this.prefix = prefix;
  }

  @Override
  public String getValue(String name, String shortName, String paramIndex, IntRef code)
  {
    return getValue(name, shortName, paramIndex, code, false);
  }

  /**
   * Returns {value, matched key without prefix} for the first of the three keys that exists, or an
   * empty array when none does; an empty value still counts as a match here.
   */
  private String[] resolveFirstMatch(String name, String shortName, String paramIndex)
  {
    MutableBoolean flag = new MutableBoolean(false);
    String first = lookup(applet, prefix + name, flag);
    if (flag.value)
      return new String[] { first, name };
    String second = lookup(applet, prefix + shortName, flag);
    if (flag.value)
      return new String[] { second, shortName };
    String third = lookup(applet, prefix + paramIndex, flag);
    if (flag.value)
      return new String[] { third, paramIndex };
    return new String[0];
  }

  @Override
  public String getValue(String name, String shortName, String paramIndex, IntRef code, boolean fromApplet)
  {
    String[] found = resolveFirstMatch(name, shortName, paramIndex);
    String value = found.length > 0 ? found[0] : null;
    // An empty value counts as present only when fromApplet is set: a parameter given as "" then
    // yields code 1 and is recorded as "name=$oz$", but otherwise code 0 and no record.
    int present = ((value == null) || ((value.isEmpty()) && (!fromApplet))) ? 0 : 1;
    code.value = (present != 0 ? 1 : 0);
    if (present == 0)
      return "";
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
    value = value.replace("~OZ#LF", "\n");
    // The record uses whichever key matched, so a hit on the short name is logged under the short
    // name.
    name = found[1];
    if ((!"viewer.totalparamseparator".equals(name)) && (!"viewer.totalparam".equals(name)))
    {
      if ("global.accessid".equals(name))
        value = OZ.trimEnd(OZ.trimStart(value));
      this.buffer.append(prefix);
      this.buffer.append(name);
      this.buffer.append("=");
      this.buffer.append(value);
      this.buffer.append("$oz$");
    }
    return value;
  }

  @Override
  public String getOutput()
  {
    return this.buffer.toString();
  }

  @Override
  public int getType()
  {
    return 2;
  }

  // Reads from the property store when a namespace is set, otherwise from the applet parameters.
  public String lookup(JApplet applet, String name, MutableBoolean exists)
  {
    String value = null;
    String lowerName = name.toLowerCase();
    if (!this.namespace.isEmpty())
    {
      if (this.store.containsKey(lowerName))
        value = this.store.getValue(lowerName);
    }
    else if (applet != null)
      value = applet.getParameter(lowerName);
    if (exists != null)
      exists.value = (value != null);
    if (value == null)
      value = "";
    return value;
  }
}
