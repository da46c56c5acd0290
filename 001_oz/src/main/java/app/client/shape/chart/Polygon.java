/*
 * Hit-tests chart regions given as a vertex array with an explicit count. A bounding-box test
 * screens points before an even-odd ray cast decides whether they are inside. Crossing checks
 * against each side of a rect tell whether the edges meet that rectangle. Static variants run the
 * same tests on a raw point array. Vertices are held by reference, so translate moves the caller's
 * points, while copy gives independent ones.
 */
package app.client.shape.chart;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.Point2;
import oz.client.Rect;

public class Polygon
{
  private Point2 v[];
  private int count=0;

  public Polygon()
  {
    v = null;
    count = 0;
  }

  public Polygon(ObjectList poly,int _count)
  {
    v = (Point2[])poly.toArray();
    // count may be smaller than the array; only the first count points are used everywhere.
    count = _count;
  }

  public Polygon(Point2[] poly,int _count)
  {
    // The array reference is kept as given.
    v = poly;
    count = _count;
  }

  public Point2[] getPoints() {  return v;  }

  public int getCount() {  return count;  }

  public boolean contains(double x,double y)
  {
    // The cheap box test runs first; the ray cast runs only for points inside the half-open box,
    // so points on the maximum x or y are never inside.
    if(withinBounds(x,y))
    {
      return rayCastInside(x,y);
    }

    return false;
  }

  public boolean rayCastInside(double x,double y)
  {
    int  i, j;
    int cycles;
    boolean  oddNodes=false;
    double prevY = 0.0;

    // start from the first vertex that does not lie on the scan line
    for(j=0;j<count;j++)
    {
      if(v[j].y!=y)
      {
        break;
      }
    }

    // Visits every edge once, starting at j and wrapping with modulo, so the closing edge from the
    // last vertex back to the first is included.
    for(cycles=0;cycles<count;cycles++)
    {
      i=(j+1)%count;

      double x1 = v[i].x-v[j].x;
      double y1 = v[i].y-v[j].y;

      // horizontal edges are skipped
      if(y1!=0.0)
      {
        double x2 = x-v[j].x;
        double y2 = y-v[j].y;

        // Remembers the y of the edge leading into a vertex that lies on the scan line at or right
        // of the point, so the next edge can tell whether the line passes through or only touches.
        if(v[i].y==y && v[i].x>=x)
        {
          prevY = v[j].y;
        }

        if(v[j].y==y && v[j].x>=x && ((prevY>y) != (v[i].y>y)))
        {
          // vertex on the scan line between edges on opposite sides
          oddNodes=!oddNodes;
        }

        // p is where the scan line falls along the edge (0 at v[j], 1 at v[i]) and h is the
        // crossing's x offset from v[j]. For example, edge (0,0)-(4,4) and point (1,2) give p=0.5
        // and h=2 >= x2=1, a crossing to the right, so parity flips.
        double p = y2 / y1;
        double h = p*x1;

        if(p>=0.0 && p<=1.0 && h >= x2)
        {
          oddNodes=!oddNodes;
        }
      }
      j=i;
    }

    return oddNodes;
  }

  public boolean intersectsRect(Rect bounds)
  {
    // true if a polygon edge crosses a side of bounds
    if(count < 2)
    {
      return false;
    }

    if(crossesHorizontal(bounds.bottom,bounds.left,bounds.right)) return true;
    if(crossesHorizontal(bounds.top,bounds.left,bounds.right)) return true;
    if(crossesVertical(bounds.left,bounds.top,bounds.bottom)) return true;
    if(crossesVertical(bounds.right,bounds.top,bounds.bottom)) return true;
    return false;
  }

  /**
   * True only when all of the first count vertices lie inside bounds, sides inclusive; the running
   * box is checked after each vertex, so the first vertex outside ends the loop.
   */
  public boolean containsRect(Rect bounds)
  {
    if(count < 1) return false;

    double x1,y1,x2,y2;

    x1 = x2 = v[0].x;
    y1 = y2 = v[0].y;

    if(bounds.left > x1) return false;
    if(bounds.right < x2) return false;
    if(bounds.top > y1) return false;
    if(bounds.bottom < y2) return false;

    for(int i=1;i<count;i++)
    {
      x1 = OZ.minDouble(x1,v[i].x);
      x2 = OZ.maxDouble(x2,v[i].x);

      y1 = OZ.minDouble(y1,v[i].y);
      y2 = OZ.maxDouble(y2,v[i].y);

      if(bounds.left > x1) return false;
      if(bounds.right < x2) return false;
      if(bounds.top > y1) return false;
      if(bounds.bottom < y2) return false;
    }

    return true;
  }

  public boolean withinBounds(double x,double y)
  {
    if(count < 1) return false;

    double x1,y1,x2,y2;

    x1 = x2 = v[0].x;
    y1 = y2 = v[0].y;
    for(int i=1;i<count;i++)
    {
      x1 = OZ.minDouble(x1,v[i].x);
      x2 = OZ.maxDouble(x2,v[i].x);

      y1 = OZ.minDouble(y1,v[i].y);
      y2 = OZ.maxDouble(y2,v[i].y);
    }

    // Half-open: the minimum is included and the maximum excluded on both axes.
    if(x1 <= x && x < x2)
    {
      if(y1 <= y && y < y2)
      {
        return true;
      }
      else return false;
    }
    else return false;
  }

  public Rect getBounds()
  {
    // An empty polygon has no bounds and gives null.
    if(count < 1) return null;

    double x1,y1,x2,y2;

    x1 = x2 = v[0].x;
    y1 = y2 = v[0].y;
    for(int i=1;i<count;i++)
    {
      x1 = OZ.minDouble(x1,v[i].x);
      x2 = OZ.maxDouble(x2,v[i].x);

      y1 = OZ.minDouble(y1,v[i].y);
      y2 = OZ.maxDouble(y2,v[i].y);
    }

    return new Rect(x1,y1,x2,y2);
  }

  // true if an edge touches the horizontal segment at y from left to right
  private boolean crossesHorizontal(double y,double left,double right)
  {
    // Tests the segments between consecutive stored vertices.
    for(int i=1;i<count;i++)
    {
      if(v[i-1].y == v[i].y)
      {
        // A horizontal edge counts only when it lies on the line itself and its x span overlaps
        // left..right.
        if(v[i].y == y)
        {
          if(OZ.minDouble(v[i-1].x,v[i].x) <= right)
          {
            if(OZ.maxDouble(v[i-1].x,v[i].x) >= left)
            {
              return true;
            }
          }
        }
      }
      else
      {
        // Interpolates the edge's x at height y; for example, edge (0,0)-(4,8) at y=4 gives
        // x=4*4/8+0=2, which counts if it lies in left..right and y is within the edge's y span.
        double x = (y - v[i-1].y) * (v[i].x - v[i-1].x) / (v[i].y - v[i-1].y) + v[i-1].x;
        if(left <= x && x <= right)
        {
          if(OZ.minDouble(v[i-1].y,v[i].y)<=y && y<=OZ.maxDouble(v[i-1].y,v[i].y))
          {
            return true;
          }
        }
      }
    }

    return false;
  }

  // true if an edge touches the vertical segment at x from top to bottom
  private boolean crossesVertical(double x,double top,double bottom)
  {
    for(int i=1;i<count;i++)
    {
      if(v[i-1].x == v[i].x)
      {
        if(v[i].x == x)
        {
          if(OZ.minDouble(v[i-1].y,v[i].y) <= bottom)
          {
            if(OZ.maxDouble(v[i-1].y,v[i].y) >= top)
            {
              return true;
            }
          }
        }
      }
      else
      {
        // Same interpolation with the axes swapped: the edge's y at x, accepted when it lies
        // within top..bottom and x is within the edge's x span.
        double y = (x - v[i-1].x) * (v[i].y - v[i-1].y) / (v[i].x - v[i-1].x) + v[i-1].y;
        if(top<=y && y<=bottom)
        {
          if(OZ.minDouble(v[i-1].x,v[i].x)<=x && x<=OZ.maxDouble(v[i-1].x,v[i].x))
          {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Same test as contains on a raw array: reject points outside the half-open box, then flip
   * parity for each crossing of a rightward ray.
   */
  public static boolean containsPoint(double toX,double toY,Point2 ax[],int qCount)
  {
    int  i,j;
    int cycles;
    boolean  oddNodes=false;
    double  yMin=0.0,yMax=0.0;
    double  xMin=0.0,xMax=0.0;
    double  dx=0, dy=0, prevY=0, pdx=0, pdy=0;

    if(qCount < 1) return false;

    xMin = xMax = ax[0].x;
    yMin = yMax = ax[0].y;
    for(i=1;i<qCount;i++)
    {
      xMin = OZ.minDouble(xMin,ax[i].x);
      xMax = OZ.maxDouble(xMax,ax[i].x);

      yMin = OZ.minDouble(yMin,ax[i].y);
      yMax = OZ.maxDouble(yMax,ax[i].y);
    }

    if(!(xMin <= toX && toX < xMax))
    {
      return false;
    }
    if(!(yMin <= toY && toY < yMax))
    {
      return false;
    }

    // start from the first vertex that does not lie on the scan line
    for(j=0;j<qCount;j++)
    {
      if(ax[j].y!=toY)
        break;
    }

    for(cycles=0;cycles<qCount;cycles++)
    {
      i=(j+1)%qCount;

      dx = ax[i].x-ax[j].x;
      dy = ax[i].y-ax[j].y;

      // horizontal edges are skipped
      if(dy!=0.0)
      {
        pdx = toX-ax[j].x;
        pdy = toY-ax[j].y;

        if(ax[i].y==toY && ax[i].x >= toX)
        {
          prevY = ax[j].y;
        }

        if(ax[j].y==toY && ax[j].x>=toX && (prevY>toY)!=(ax[i].y>toY))
        {
          // vertex on the scan line between edges on opposite sides
          oddNodes=!oddNodes;
        }

        double p = pdy / dy;

        // p*dx is the crossing's x offset from ax[j]; a crossing at or right of the point flips
        // parity.
        if(p>=0.0 && p<=1.0 && p*dx>=pdx)
        {
          oddNodes=!oddNodes;
        }
      }
      j=i;
    }

    return oddNodes;
  }

  /**
   * Static form of containsRect: true only when all of the first qCount points lie within r, sides
   * inclusive.
   */
  public static boolean containsRectIn(Rect r,Point2 ax[],int qCount)
  {
    if(qCount < 1) return false;

    double x1,y1,x2,y2;

    x1 = x2 = ax[0].x;
    y1 = y2 = ax[0].y;

    if(r.left > x1) return false;
    if(r.right < x2) return false;
    if(r.top > y1) return false;
    if(r.bottom < y2) return false;

    for(int i=1;i<qCount;i++)
    {
      x1 = OZ.minDouble(x1,ax[i].x);
      x2 = OZ.maxDouble(x2,ax[i].x);

      y1 = OZ.minDouble(y1,ax[i].y);
      y2 = OZ.maxDouble(y2,ax[i].y);

      if(r.left > x1) return false;
      if(r.right < x2) return false;
      if(r.top > y1) return false;
      if(r.bottom < y2) return false;
    }

    return true;
  }

  /**
   * Returns the first stored vertex at the minimum x, so with ties the earlier vertex wins;
   * otherwise a point is built from the bounds.
   */
  public Point2 getLeftPoint()
  {
    Rect bounds=getBounds();
    double left=bounds.left;
    for(int i=0;i<count;i++)
    {
      if(v[i].x <= left) return v[i];
    }

    return new Point2(left,bounds.top);
  }

  public Point2 getRightPoint()
  {
    Rect bounds=getBounds();
    double right=bounds.right;
    for(int i=0;i<count;i++)
    {
      if(v[i].x >= right) return v[i];
    }

    return new Point2(right,bounds.top);
  }

  /**
   * Returns the first vertex at the smallest y, which is the bounds' top.
   */
  public Point2 getBottomPoint()
  {
    Rect bounds=getBounds();
    double top=bounds.top;
    for(int i=0;i<count;i++)
    {
      if(v[i].y <= top) return v[i];
    }

    return new Point2(bounds.left,top);
  }

  /**
   * Returns the first vertex at the largest y, which is the bounds' bottom.
   */
  public Point2 getTopPoint()
  {
    Rect bounds=getBounds();
    double bottom=bounds.bottom;
    for(int i=0;i<count;i++)
    {
      if(v[i].y >= bottom) return v[i];
    }

    return new Point2(bounds.left,bottom);
  }

  public void translate(double x,double y)
  {
    for(int i=0;i<count;i++)
    {
      // Moves each point in place, so arrays shared with the caller move too.
      v[i].translate(x,y);
    }
  }

  public Polygon copy()
  {
    // Builds new points, so the copy can be translated without moving this polygon; the new array
    // is exactly count long.
    Point2[] pts = new Point2[count];

    for(int i=0;i<count;i++)
    {
      pts[i] = new Point2(v[i]);
    }

    return new Polygon(pts,count);
  }
}
