/*
 * Draws and moves a group of rectangles as one, keeping the pointer inside a guide area through a
 * BoundsConstrainer. startDrag and beginResize set the constrainer up for a single drag or a
 * resize and leave the drawing to ShapeBase. loadShapes switches to mode 3, where drawDragged
 * shifts every stored rectangle by the constrained pointer's movement and drawOutline strokes them
 * all. The rectangles are the caller's own Rect objects, held by reference, so dragging moves them
 * in place and exportPoints reads their new top-left corners.
 */
package oz.client.editor;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

import app.core.ObjectList;
import oz.client.Point2;
import oz.client.Rect;

/** Maintains and draws a set of bounding boxes that are moved together. */
public class BoundsShape
  extends ShapeBase
{
  /**
   * Clamps pointer points to the guide bounds; startDrag, beginResize and loadShapes each reset
   * and reconfigure it.
   */
  private BoundsConstrainer confiner;
  /**
   * The caller's list of Rect objects from loadShapes; null before that and after reset.
   */
  private ObjectList points;
  // constrainMode: 1 = drag, 2 = resize, 3 = list of bounds
  private int count, xanchor, yanchor, constrainMode;
  private boolean dragging = false;


  public BoundsShape()
  {
    confiner = new BoundsConstrainer();
    points = null;
  }


  /**
   * Prepares a single drag in mode 1: the constrainer is reset, given the guide and anchored at
   * the stationary point before ShapeBase starts the shape there.
   */
  public void startDrag( Graphics2D gc, Point2 stationary, Rect initialGuide )
  {
    confiner.reset();
    confiner.setGuideBounds( initialGuide );
    confiner.setAnchor( stationary );
    confiner.setMode(1);
    constrainMode = 1;
    super.startShape( gc, stationary );
  }


  @Override
  public void drawTransformed( Graphics2D gc, Point2 ev )
  {
    // ShapeBase draws the constrained position, not the raw pointer.
    super.drawTransformed( gc,confiner.constrain(ev) );
  }


  public boolean isDragging()
  {
    return dragging;
  }


  public void setDragging()
  {
    dragging = true;
  }


  public void reset()
  {
    points = null;
    dragging = false;
  }


  /**
   * Takes over the list in, records the anchor and switches to mode 3; every rectangle extends the
   * constrainer's bounds and is added to ShapeBase through one reused Rect copy. It must run
   * before drawDragged, exportPoints or a mode-3 drawOutline, which read points and count.
   */
  public void loadShapes( Graphics2D gc, Point2 xanchor, ObjectList in, Rect initialGuide )
  {
    if (isDragging())
    {
      //Remove the previous points
      if (points != null)
      {
        int totalpoints = points.count();
        for (int i=0; i<totalpoints; i++)
        {
          Rect point = (Rect)points.elementAt(i);
          point = null;
        }
        points = null;

      }
      reset();
    }

    this.xanchor = (int)xanchor.x;
    this.yanchor = (int)xanchor.y;
    count = in.count();

    //Remove the previous points
    if (points != null)
    {
      int totalpoints = points.count();
      for (int i=0; i<totalpoints; i++)
      {
        Rect point = (Rect)points.elementAt(i);
        point = null;
      }
      points.clear();
    }
    points = in;

    setDragging();

    confiner.reset();
    confiner.setGuideBounds( initialGuide );
    confiner.setMode( 3 );
    constrainMode = 3;
    confiner.setAnchor( xanchor );

    Rect x = new Rect();

    for( int i = 0; i < count; i ++ )
    {
      Rect eval = (Rect)points.elementAt( i );
      x.left = eval.left;
      x.right = eval.right;
      x.top = eval.top;
      x.bottom = eval.bottom;
      confiner.extendBounds( x );
      super.addBounds( gc, xanchor, x );
    }
  }


  @Override
  public void drawDragged( Graphics2D gc, Point2 ev )
  {
    // Worked step: with anchor (10,20) and a constrained point (15,18), every rectangle moves by
    // (+5,-2) and the anchor becomes (15,18), so the next call moves only by the change since this
    // one.
    Point2 ea = confiner.constrain(ev);
    // Collects each rectangle's outline at both its old and its new position; both are stroked
    // together by the single draw call below.
    GeneralPath badDraw = new GeneralPath();

    for( int i = 0; i < count; i ++ )
    {
      Rect eval = (Rect)points.elementAt( i );

      //Add old bounds to the path
      badDraw.moveTo((float)eval.left, (float)eval.top);
      badDraw.lineTo((float)eval.right, (float)eval.top);
      badDraw.lineTo((float)eval.right, (float)eval.bottom);
      badDraw.lineTo((float)eval.left, (float)eval.bottom);
      badDraw.lineTo((float)eval.left, (float)eval.top);

      eval.left += ea.x - xanchor;
      eval.top += ea.y - yanchor;
      eval.right += ea.x - xanchor;
      eval.bottom += ea.y - yanchor;

      ((Rect)points.elementAt(i)).left = eval.left;
      ((Rect)points.elementAt(i)).top = eval.top;
      ((Rect)points.elementAt(i)).right = eval.right;
      ((Rect)points.elementAt(i)).bottom = eval.bottom;

      //Add new bounds to the path
      badDraw.moveTo((float)eval.left, (float)eval.top);
      badDraw.lineTo((float)eval.right, (float)eval.top);
      badDraw.lineTo((float)eval.right, (float)eval.bottom);
      badDraw.lineTo((float)eval.left, (float)eval.bottom);
      badDraw.lineTo((float)eval.left, (float)eval.top);
    }

    gc.setStroke( new BasicStroke(1.0f) );
    gc.setColor( outlineColor );
    gc.draw( badDraw );

    xanchor = (int)ea.x;
    yanchor = (int)ea.y;
  }


  public void beginResize( Graphics2D gc, Point2 target, Rect selectMarquee, Rect initialGuide )
  {
    confiner.reset();
    confiner.setGuideBounds( initialGuide );
    confiner.setSelection( selectMarquee, false, 2 );
    constrainMode = 2;
    confiner.setAnchor( target );
    super.startResize( gc, target, selectMarquee );
  }


  @Override
  public void drawHandles( Graphics2D gc, Point2 target )
  {
    super.drawHandles( gc, confiner.constrain(target) );
  }


  /**
   * Resizes save to count and fills it with a new Point2 per rectangle holding its current
   * top-left corner, in list order.
   */
  public void exportPoints( ObjectList save )
  {
    save.setSize( count );
    for( int i = 0; i < count; i ++ )
    {
      Rect eval = (Rect)points.elementAt( i );
      save.set( i, new Point2( eval.left, eval.top ) );
    }
  }


  @Override
  public void drawOutline( Graphics2D gc )
  {
    // Mode 3 draws every loaded rectangle with the outline stroke; drag and resize modes leave the
    // outline to ShapeBase.
    if( constrainMode == 3 )
    {
      GeneralPath path = new GeneralPath();

      for( int i = 0; i < count; i ++ )
      {
        Rect bounds = (Rect)points.elementAt( i );

        path.moveTo(
          (float)bounds.left,
          (float)bounds.top
        );
        path.lineTo(
          (float)bounds.right,
          (float)bounds.top
        );
        path.lineTo(
          (float)bounds.right,
          (float)bounds.bottom
        );
        path.lineTo(
          (float)bounds.left,
          (float)bounds.bottom
        );
        path.lineTo(
          (float)bounds.left,
          (float)bounds.top
        );
      }

      gc.setStroke( outlineStroke );
      gc.setColor( outlineColor );
      gc.draw( path );
    }
    else
      super.drawOutline( gc );
  }

  /**
   * Gives callers the same clamping that drawing uses, so a committed point matches what was
   * shown.
   */
  public Point2 transformPoint( Point2 editPoint )
  {
    return confiner.constrain(editPoint);
  }
}
