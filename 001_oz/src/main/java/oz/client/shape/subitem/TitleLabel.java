package oz.client.shape.subitem;

import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;

/** Dialogue-flow group item (type 403). */
public class TitleLabel extends LabelBase
{
  public TitleLabel(ShapeContext context)
  {
    super(context, 403);
  }

  public TitleLabel(TitleLabel source, ShapeContext context)
  {
    super(source, context);
  }

  @Override
  public ShapeComponent copy(ShapeContext context)
  {
    return new TitleLabel(this, context);
  }
}
