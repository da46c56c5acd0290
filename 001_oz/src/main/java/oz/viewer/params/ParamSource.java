package oz.viewer.params;

import common.sources.RefLoader;
import common.sources.SourceFactory;

import java.io.IOException;

import app.core.IntRef;

/**
 * Base source that finds nothing: every lookup returns an empty string, and subclasses override
 * the lookup, output and prefix methods.
 */
public class ParamSource
{
  private int kind = 0;

  protected StringBuffer buffer = new StringBuffer();

  protected String prefix = "";

  public ParamSource()
  {
    prefix = "";
  }

  public String getValue(String name, String shortName, String paramIndex, IntRef code)
  {
    return getValue(name, shortName, paramIndex, code, false);
  }

  public String getValue(String name, String shortName, String paramIndex, IntRef code, boolean fromApplet)
  {
    return "";
  }

  public String getOutput()
  {
    return "";
  }

  public void setPrefix(String prefix)
  {
  }

  public int getType()
  {
    return 0;
  }

  protected String resolveIndirect(String value) throws IOException
  {
    // The prefix must start the value, not just appear in it; only then is the value loaded
    // through the viewer and resolved.
    if (value.indexOf(SourceFactory.viewerPrefix, 0) == 0)
    {
      return new RefLoader().configure().loadViewer(value).resolve(value);
    }
    return value;
  }

  // 0 marks a plain value; the other kinds depend on which viewer prefix the value carries.
  protected int detectKind(String value)
  {
    if (value.indexOf(SourceFactory.viewerPrefix, 0) != -1)
    {
      if (value.indexOf(SourceFactory.viewerUtf8Prefix) != -1)
        kind = 2;
      else if (value.indexOf(SourceFactory.viewerOz1Prefix) != -1)
        kind = 3;
      else
        kind = 1;
    }
    else
      kind = 0;
    return kind;
  }

  public int getKind()
  {
    return kind;
  }

  // The number of reports the parameters name; like the other lookups the base source has none.
  public int getReportCount()
  {
    return 0;
  }
}
