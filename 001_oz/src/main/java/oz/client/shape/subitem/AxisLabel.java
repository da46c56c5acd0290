package oz.client.shape.subitem;

import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;

/** Dialogue-flow statement item (type 400). */
public class AxisLabel extends LabelBase
{
  public AxisLabel(ShapeContext context)
  {
    super(context, 400);
  }

  public AxisLabel(AxisLabel source, ShapeContext context)
  {
    super(source, context);
  }

  @Override
  public ShapeComponent copy(ShapeContext context)
  {
    return new AxisLabel(this, context);
  }
}
