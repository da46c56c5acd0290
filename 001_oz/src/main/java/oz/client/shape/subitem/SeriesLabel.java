package oz.client.shape.subitem;

import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;

/** Dialogue-flow thank-you statement item (type 402). */
public class SeriesLabel extends LabelBase
{
  public SeriesLabel(ShapeContext context)
  {
    super(context, 402);
  }

  public SeriesLabel(SeriesLabel source, ShapeContext context)
  {
    super(source, context);
  }

  @Override
  public ShapeComponent copy(ShapeContext context)
  {
    return new SeriesLabel(this, context);
  }
}
