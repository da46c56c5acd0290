package oz.client.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

import oz.client.Point2;
import oz.client.Rect;

/** Outline feedback drawn while a shape is created, moved or resized in the editor. */
public class ShapeBase
{
  protected Color outlineColor = Color.gray;
  protected Stroke outlineStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 2.0f, 2.0f }, 0.0f);
  protected Point2 anchor = new Point2();
  protected Rect bounds = null;

  /** Starts a new outline spanned from the stationary point. */
  public void startShape( Graphics2D gc, Point2 stationary )
  {
    anchor = new Point2( stationary );
    bounds = new Rect( stationary.x, stationary.y, stationary.x, stationary.y );
  }

  /** Spans the outline from the stationary point to ev and draws it. */
  public void drawTransformed( Graphics2D gc, Point2 ev )
  {
    bounds = new Rect( Math.min(anchor.x, ev.x), Math.min(anchor.y, ev.y), Math.max(anchor.x, ev.x), Math.max(anchor.y, ev.y) );
    drawOutline( gc );
  }

  /** Adds r to the outline moved as one piece from the anchor point. */
  public void addBounds( Graphics2D gc, Point2 anchorPoint, Rect r )
  {
    anchor = new Point2( anchorPoint );
    if (bounds == null || bounds.isEmpty())
      bounds = new Rect( r );
    else
      bounds.intersect( new Rect(bounds), r ); // Rect.intersect covers both rects
  }

  /** Moves the outline by the distance from the anchor to ev and draws it. */
  public void drawDragged( Graphics2D gc, Point2 ev )
  {
    if (bounds == null)
      return;
    bounds.offset( ev.x - anchor.x, ev.y - anchor.y );
    anchor = new Point2( ev );
    drawOutline( gc );
  }

  /** Starts resizing the marquee by the handle at target. */
  public void startResize( Graphics2D gc, Point2 target, Rect selectMarquee )
  {
    anchor = new Point2( target );
    bounds = new Rect( selectMarquee );
  }

  /** Moves the sides that lie on the handle to target and draws the outline. */
  public void drawHandles( Graphics2D gc, Point2 target )
  {
    if (bounds == null)
      return;
    double dx = target.x - anchor.x, dy = target.y - anchor.y;
    if (anchor.x == bounds.right) bounds.right += dx; else if (anchor.x == bounds.left) bounds.left += dx;
    if (anchor.y == bounds.bottom) bounds.bottom += dy; else if (anchor.y == bounds.top) bounds.top += dy;
    anchor = new Point2( target );
    drawOutline( gc );
  }

  public void drawOutline( Graphics2D gc )
  {
    if (bounds == null)
      return;
    double l = Math.min(bounds.left, bounds.right), t = Math.min(bounds.top, bounds.bottom);
    gc.setStroke( outlineStroke );
    gc.setColor( outlineColor );
    gc.drawRect( (int)l, (int)t, (int)Math.abs(bounds.width()), (int)Math.abs(bounds.height()) );
  }
}
