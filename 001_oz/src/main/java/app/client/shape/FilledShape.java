/*
 * A shape with type code 40 and four drawing flags: outlined, filled and closed start false,
 * visible starts true, and the copy constructor carries over all four.
 */
package app.client.shape;

public class FilledShape extends CrossTabCellSizer
{
protected boolean outlined, filled, closed, visible;

public FilledShape(ShapeContext ctx)
{ super(ctx);

  setTypeCode(40);

  outlined = false;
  filled = false;
  closed = false;
  visible = true;
}

public FilledShape(FilledShape other, ShapeContext ctx) { super(other, ctx); outlined = other.outlined; filled = other.filled; closed = other.closed; visible = other.visible; }

@Override
public ShapeComponent copy(ShapeContext ctx) { return new FilledShape(this, ctx); }
}
