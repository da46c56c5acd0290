/*
 * Draws a point marker plus up to two horizontal guide levels. Each level gets a vertical line
 * from the marker's corner square to that y, and a short horizontal tick centered on that line.
 * The levels are shifted along with the marker when it moves, and a NaN level is never drawn.
 */
package app.client.shape.chart;

import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;

public class GuideLines extends PointMarker
{
  private double guideY1=0;
  private double guideY2=0;

  public GuideLines(int _pageNumber,Rect _rect,double y1,double y2,double rowlegOffset,int _layer,ChartContainer container,ChartStyle _p,int layerManager)
  {
    super(_pageNumber,null,rowlegOffset,_layer,container,_p,layerManager);
    bounds = _rect;
    // The marker square sits at the rect's bottom-right corner and is markerSize on a side; with
    // no rect it is not created.
    if(bounds!=null)
    {
      double dv = config.markerSize();
      bounds2 = new RectHit(bounds.right,bounds.bottom,dv,dv);
    }
    guideY1 = y1;
    guideY2 = y2;
  }

  @Override
  public void drawOverlay(BaseCanvas canvas)
  {
    super.drawOverlay(canvas);

    // Tick half-width: with a tickLength of 4, bl is 5, so each tick spans 10 units around the
    // line's x.
    double bl = config.tickLength() + 1;

    if(!Double.isNaN(guideY1))
    {
      drawShadowedRect(canvas,bounds2.x,bounds2.y,bounds2.x,guideY1,config.guideColor(index),1.0);
      drawShadowedRect(canvas,bounds2.x-bl,guideY1,bounds2.x+bl,guideY1,config.guideColor(index),1.0);
    }

    if(!Double.isNaN(guideY2))
    {
      drawShadowedRect(canvas,bounds2.x,bounds2.y,bounds2.x,guideY2,config.guideColor(index),1.0);
      drawShadowedRect(canvas,bounds2.x-bl,guideY2,bounds2.x+bl,guideY2,config.guideColor(index),1.0);
    }
  }

  @Override
  public void moveBy(double x,double y)
  {
    super.moveBy(x,y);

    // Adding to NaN keeps NaN, so an absent guide stays absent after any move.
    guideY1 += y;
    guideY2 += y;
  }
}
