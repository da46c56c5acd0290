/*
 * Chains up to three parameter sources and asks them in a fixed order: the applet source, then a
 * map parsed from the primary text (or the given text), then a fallback map of the given text. A
 * lookup stops at the first source that sets the code to 1, and getOutput joins their recorded
 * output in the same order. initialize builds the sources and copies the prefix into them, so
 * prefix and secondary text must be set before it.
 */
package oz.viewer.params;

import javax.swing.JApplet;

import app.core.IntRef;
import oz.viewer.settings.PropertyMap;

public class CompositeParams extends ParamSource
{

  private ParamMap primarySource = null;

  private ParamMap fallbackSource = null;

  private AppletParams appletSource = null;

  private String primaryText;

  private String secondaryText;

  private PropertyMap store;

  public CompositeParams(String name, String primaryText, PropertyMap store)
  {
    this.prefix = "";
    this.primaryText = primaryText;
    this.secondaryText = "";
    this.store = store;
  }

  @Override
  public String getOutput()
  {
    // The applet output is added at most once: in the fallback step it is taken only if nothing
    // was added before it.
    String output = "";
    if (this.primarySource != null)
    {
      if (this.appletSource != null)
        output = this.appletSource.getOutput();
      output = output + this.primarySource.getOutput();
    }
    if (this.fallbackSource != null)
    {
      if ((this.appletSource != null) && (output.isEmpty()))
        output = this.appletSource.getOutput();
      output = output + this.fallbackSource.getOutput();
    }
    return output;
  }

  @Override
  public String getValue(String name, String shortName, String paramIndex, IntRef code, boolean fromApplet)
  {
    // Only name and short name are lowercased here; the index key is passed on as given.
    String lowerName = name.toLowerCase();
    String lowerShortName = shortName.toLowerCase();
    code.value = 0;
    String value = "";
    if (this.appletSource != null)
      value = this.appletSource.getValue(lowerName, lowerShortName, paramIndex, code, fromApplet);
    if ((code.value == 0) && (this.primarySource != null))
      value = this.primarySource.getValue(lowerName, lowerShortName, paramIndex, code, fromApplet);
    if ((code.value == 0) && (this.fallbackSource != null))
      value = this.fallbackSource.getValue(lowerName, lowerShortName, paramIndex, code, fromApplet);
    return value;
  }

  public void setSecondaryText(String text)
  {
    this.secondaryText = text.replace("\r", "");
  }

  public void initialize(JApplet applet, String text)
  {
    initialize(applet, text, "\n");
  }

  public void initialize(JApplet applet, String text, String separator)
  {
    if (applet != null)
    {
      if (this.appletSource != null)
        this.appletSource = null;
      // The primary text doubles as the applet source's namespace, so a non-empty primary text
      // makes that source read the property store instead of the applet.
      this.appletSource = new AppletParams(this.primaryText, this.store);
      this.appletSource.setApplet(applet);
      this.appletSource.setPrefix(this.prefix);
    }
    if (this.primarySource != null)
      this.primarySource = null;
    this.primarySource = new ParamMap(null, "");
    // Example: primary text "" and text "a=1\nb=2" parse the given text with "\n" unless a
    // secondary text replaces the separator, and no fallback map is built.
    this.primarySource.parseLines(this.primaryText.length() == 0 ? text : this.primaryText, this.secondaryText.length() == 0 ? separator : this.secondaryText);
    if ((!this.primaryText.isEmpty()) && (!text.isEmpty()))
    {
      this.fallbackSource = new ParamMap(null, "");
      this.fallbackSource.parseLines(text, separator);
      this.fallbackSource.setPrefix(this.prefix);
    }
    this.primarySource.setPrefix(this.prefix);
  }

  @Override
  public void setPrefix(String prefix)
  {
    this.prefix = prefix;
  }

  @Override
  public int getType()
  {
    return 1;
  }
}
