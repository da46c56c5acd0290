package oz.client.shape.subitem;

import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;

/** Dialogue-flow welcome statement item (type 401). */
public class LegendLabel extends LabelBase
{
  public LegendLabel(ShapeContext context)
  {
    super(context, 401);
  }

  public LegendLabel(LegendLabel source, ShapeContext context)
  {
    super(source, context);
  }

  @Override
  public ShapeComponent copy(ShapeContext context)
  {
    return new LegendLabel(this, context);
  }
}
