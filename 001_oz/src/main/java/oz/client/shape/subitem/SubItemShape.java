package oz.client.shape.subitem;

import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;

/** A dialogue-flow item of the template (type codes 400 to 405, 499): no drawing, only data for the flow. */
public abstract class SubItemShape extends ShapeComponent
{
  private String language = "";

  public SubItemShape(ShapeContext context, int typeCode)
  {
    super(context);
    setTypeCode(typeCode);
  }

  public SubItemShape(SubItemShape source, ShapeContext context)
  {
    super(source, context);
    language = source.language;
  }

  public void setLanguage(String language)
  {
    this.language = language == null ? "" : language;
  }

  public String getLanguage()
  {
    return language;
  }
}
