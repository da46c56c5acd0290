/*
 * Draws a chart legend, where box 0 is the legend frame and each later box holds one swatch for
 * the color at the same index. For each entry it skips hidden series and picks the series' chart
 * type. It then draws a symbol, a line sample, a fill pattern or a plain colored box. lookupValue
 * maps an entry to its symbol kind, line pattern or fill pattern, mirroring the index when the
 * chart is reversed. paint fills the frame background, and drawOverlay draws the frame border and
 * the swatches.
 */
package app.client.shape.chart;

import app.core.Brush;
import app.core.IntList;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import oz.util.ChartRenderer;
import oz.util.SymbolPainter;

public class SeriesRenderer extends ChartPiece
{
  // Overlay Objects
  private IntList colors;
  /**
   * Rectangles matched to colors by index; index 0 is the frame.
   */
  private ObjectList boxes;
  /**
   * Number of series; it also bounds the hidden-series search.
   */
  private int count;
  private int thickness;

  public SeriesRenderer(IntList xColors,ObjectList chartBoxes,ChartContainer container,int _count,int chartThickness)
  {
    super(container);
    colors = xColors;
    boxes = chartBoxes;
    count = _count;
    thickness = chartThickness;
  }

  @Override
  public void drawOverlay(BaseCanvas canvas)
  {
    if(!isShown()) return;

    int nextBox = 0;

    int chartType;
    // The frame is drawn before the swatches so they appear on top of it.
    drawRectFrame(canvas,(Rect)boxes.elementAt(0));

    // Starts at 1 because index 0 belongs to the frame box.
    for(int i=1;i<colors.size();i++)
    {
      IntRef typeRef = new IntRef(0);

      Rect r = (Rect)boxes.elementAt(i);

      int test=0;
      // Advances nextBox past hidden series, trying at most count of them, so the loop ends even
      // when none is visible.
      while(test<count && !config.isSeriesVisible(nextBox))
      {
        test++;
        nextBox++;
      }

      // A per-series type list takes precedence over the chart-wide type.
      if(config.hasSeriesTypes()) chartType = config.seriesType(nextBox);
      else chartType = config.chartType();

      // A direct canvas draws swatches even when legend symbols are off.
      if(config.showLegendSymbols()||canvas.isDirect())
      {
        if(config.isSymbolType(chartType) && config.showLegendSymbols())
        {
          lookupValue(0,nextBox,typeRef);

          // Symbol kinds 10 to 14 draw a horizontal stroke through the box's middle, 1 to 5 units
          // wide; kind 16 fills the box.
          if(typeRef.value == 10) drawShadowedRect(canvas,r.left,(r.top+r.bottom)/2,r.right,r.top+r.getHeight()/2,colors.get(i),1.0);
          else if(typeRef.value == 11) drawShadowedRect(canvas,r.left,(r.top+r.bottom)/2,r.right,r.top+r.getHeight()/2,colors.get(i),2.0);
          else if(typeRef.value == 12) drawShadowedRect(canvas,r.left,(r.top+r.bottom)/2,r.right,r.top+r.getHeight()/2,colors.get(i),3.0);
          else if(typeRef.value == 13) drawShadowedRect(canvas,r.left,(r.top+r.bottom)/2,r.right,r.top+r.getHeight()/2,colors.get(i),4.0);
          else if(typeRef.value == 14) drawShadowedRect(canvas,r.left,(r.top+r.bottom)/2,r.right,r.top+r.getHeight()/2,colors.get(i),5.0);
          else if(typeRef.value == 16) 
          {
            drawColoredRect(canvas,r,colors.get(i),colors.get(i));
          }
          else
          {
            // Types whose last decimal digit is 2 get only the symbol; others also get a line
            // sample behind it.
            if(chartType % 10 != 2)
            {
              Point2 cur = lookupValue(1,nextBox,null);
              canvas.fillPie(r.left,(r.top+r.bottom)/2,
                         r.right,(r.top+r.bottom)/2,
                         cur.x,cur.y,
                         config.symbolSize(),
                         colors.get(i));
            }

            double sz = config.symbolSize()-1;
            SymbolPainter.paint(canvas,typeRef.value,(r.left+r.right)/2,(r.top+r.bottom)/2,thickness,true,colors.get(i),colors.get(i),sz);
          }

          // The symbol branch moves nextBox itself; the line branch moves it the same way.
          nextBox++;
          // Skips the generic box drawing below.
          continue;
        }
        if(config.isLineType(chartType) && config.showLegendSymbols())
        {
          Point2 cur = lookupValue(1,nextBox,null);
          canvas.fillPie(r.left,(r.top+r.bottom)/2,
                         r.right,(r.top+r.bottom)/2,
                         cur.x,cur.y,
                         config.symbolSize(),
                         colors.get(i));
          nextBox++;
          continue;
        }
        if(config.isFillType(chartType))
        {
          // The post-increment passes the current series and then moves on to the next one.
          lookupValue(2,nextBox++,typeRef);

          // On a direct canvas the pattern is white and opaque; otherwise it takes the entry's
          // color and fillAlpha, unless fills are opaque.
          ChartRenderer.drawPattern(
              canvas,
              typeRef.value,
              r.left,
              r.top,
              r.getWidth(),
              r.getHeight(),
              true,
              canvas.isDirect() ? OZ.rgb(255,255,255) : colors.get(i),
              config.isOpaqueFill() || canvas.isDirect() ? 255 : config.fillAlpha(),
              config.fillPatternStyle());

          // A zero-height box gets no edge.
          if((config.hasEdges() || canvas.isDirect()) && r.top != r.bottom)
          {
            fillQuad(canvas,r,OZ.adjustBrightness(colors.get(i),config.edgeBrightness()),1.0);
          }
          continue;
        }
      }

      // Generic swatch, reached when no branch above applies; with edges on, the outline color is
      // the entry color adjusted by edgeBrightness.
      int color = colors.get(i);
      if(config.hasEdges()) color = OZ.adjustBrightness(colors.get(i),config.edgeBrightness());

      int alpha=255;

      // Only a fill type with translucent fills lowers alpha; all others stay fully opaque.
      if(!config.isOpaqueFill() && config.isFillType(chartType))
      {
        alpha = config.fillAlpha();
      }

      if(config.isPlainFill())
      {
        if(colors.get(i) != 0xf0000000) // if not null-filled data
        {
          canvas.drawImage(r,colors.get(i),alpha,true);
        }
        if(config.hasEdges() && r.top != r.bottom)
        {
          fillQuad(canvas,r,color,1.0);
        }
      }
      else
      {
        // Without plain fill, the box is filled with the entry color and outlined in color.
        drawColoredRect(canvas,r,colors.get(i),color);
      }

    }

  }

  private Point2 lookupValue(int dataType,int nextBox,IntRef typeRef)
  {
    // Number of legend entries, one per box after the frame.
    int rgnum=colors.size()-1;
    int reversedBox = count-1-nextBox;
    Point2 pt = null;
    switch(dataType)
    {
      case 0:
        int w = config.symbolKind(nextBox);

        if(config.isReversed())
        {
          ObjectList home = config.symbolKinds().size() > 0 ? config.symbolKinds() : null;

          if(home!=null)
          {
            // When reversed, an entry's index is mirrored within the list and shifted by the
            // surplus of entries over list size; for example, 5 entries and 3 kinds give off=2, so
            // entry 0 reads kind (3-1-0)+2=4.
            int off = (rgnum - home.size()) % home.size();
            w = config.symbolKind((home.size()-1-nextBox) + off);
          }
          else
          {
            // Without a kind list the index is mirrored over all series: with a count of 4, entry
            // 0 reads 3.
            w = config.symbolKind(reversedBox);
          }
        }
        typeRef.value = w;
        break;

      case 1:

        Point2 p = config.linePattern(nextBox);

        if(config.isReversed())
        {
          ObjectList q = config.linePatterns();

          if(q!=null)
          {
            int off = (rgnum - q.count()) % q.count();
            p = config.linePattern((q.count()-1-nextBox) + off);
          }
          else
          {
            p = config.linePattern(reversedBox);
          }
        }
        pt = p;
        break;

      case 2:

        int t = config.fillPattern(nextBox);

        if(config.isReversed())
        {
          IntList h = config.fillPatterns();

          if(h!=null)
          {
            int off = (rgnum - h.size()) % h.size();
            t = config.fillPattern((h.size()-1-nextBox) + off);
          }
          else
          {
            t = config.fillPattern(reversedBox);
          }
        }
        typeRef.value = t;
        break;
    }

    // Only case 1 sets pt; cases 0 and 2 return null and report their result through typeRef.
    return pt;
  }

  @Override
  public void paint(BaseCanvas canvas)
  {
    if(!isShown()) return;

    // Without a frame nothing is painted.
    if(!config.hasFrame()) return;

    Rect r = (Rect)boxes.elementAt(0);
    double corners = config.frameCornerRadius();

    if(corners > 0)
    {
      // The brush is cleared for the rounded fill and restored afterwards.
      Brush saved = canvas.setBrush(null);
      canvas.fillRoundRect(r.left,r.top,r.right,r.bottom,
               corners,corners,
               config.frameInset(),
               config.frameBackground(),
               255);

      canvas.setBrush(saved);
    }
    else
    {
      double exp = config.frameInset();
      
      // Square corners use a styled rect with frameInset on all four sides.
      canvas.fillStyledRect(1,r.left,r.top,
               r.getWidth(),
               r.getHeight(),
               exp,
               exp,
               exp,
               exp,
               config.frameBackground(),
               255);
    }
  }

  private void drawRectFrame(BaseCanvas canvas,Rect r)
  {
    // Border and shadow are drawn only when the frame is enabled.
    if(!config.hasFrame()) return;

    Brush saved;

    double corners = config.frameCornerRadius();

    double dx = config.frameShadowDx();
    double dy = config.frameShadowDy();

    if(corners > 0)
    {
      if(config.isFlatFrame())
      {
        // A flat frame with round corners skips the shadow and the border brush.
        saved = canvas.setBrush(null);
      }
      else
      {
        // shadow first, offset by (dx,dy)
        Brush shadow = canvas.createColor(config.frameShadowColor());
        // Returns before any brush change if no brush can be made from the shadow color.
        if(shadow == null) return;
        saved = canvas.setBrush(shadow);

        canvas.fillRoundRect(r.left+dx,r.top+dy,r.right+dx,r.bottom+dy,
                 corners,corners,
                 0.0,
                 config.frameShadowColor(),
                 255);

        // The original brush is restored before the border brush is set, so saved again holds the
        // original for the final restore.
        canvas.setBrush(saved);

        saved = canvas.setBrush(canvas.createColor(config.frameBorderColor()));
      }

      canvas.fillRoundRect(r.left,r.top,r.right,r.bottom,
               corners,corners,
               0.0,
               config.frameBackground(),
               255);

      canvas.setBrush(saved);
    }
    else
    {
      if(!config.isFlatFrame())
      {
        // Square corners draw only borders, the shadow offset by (dx,dy) first and the border on
        // top; a flat frame draws nothing here.
        canvas.drawBorder(r.left+dx,r.top+dy,r.getWidth(),r.getHeight(),config.frameShadowColor());

        canvas.drawBorder(r.left,r.top,r.getWidth(),r.getHeight(),config.frameBorderColor());
      }
    }
  }
}
