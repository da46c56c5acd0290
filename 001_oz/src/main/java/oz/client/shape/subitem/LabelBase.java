package oz.client.shape.subitem;

import app.client.shape.ShapeContext;

/** A dialogue-flow item with its texts: name (flow title), value (description), format (navigation message), label (help message). */
public abstract class LabelBase extends SubItemShape
{
  private String value = "";
  private String format = "";
  private String label = "";
  private boolean enabled = true;

  public LabelBase(ShapeContext context, int typeCode)
  {
    super(context, typeCode);
  }

  public LabelBase(LabelBase source, ShapeContext context)
  {
    super(source, context);
    value = source.value;
    format = source.format;
    label = source.label;
    enabled = source.enabled;
  }

  public String getValue() { return value; }
  public void setValue(String value) { this.value = value == null ? "" : value; }
  public String getFormat() { return format; }
  public void setFormat(String format) { this.format = format == null ? "" : format; }
  public String getLabel() { return label; }
  public void setLabel(String label) { this.label = label == null ? "" : label; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }

}
