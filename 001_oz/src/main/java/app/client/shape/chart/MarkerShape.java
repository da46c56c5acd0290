/*
 * Draws one marker as an overlay. After the visibility, color, width and radius checks, it swaps
 * in a dashed stroke and clears the brush. It then draws a curve or a diagonal line and puts the
 * previous brush and stroke back on the canvas.
 */
package app.client.shape.chart;

import app.core.Brush;
import app.core.StrokedColor;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;

public class MarkerShape extends ChartPiece
{
   private double centerX;
   private double centerY;
   private double radius;
   private int color;
   private double outerRadius;
   private double innerRadius;
   private double strokeWidth;

   public MarkerShape(double cx, double cy, double r, int color, double orp, double orv, double sw,
      ChartContainer parent1)
   {
      super(parent1);
      centerX = cx;
      centerY = cy;
      radius = r;
      this.color = color;
      outerRadius = orp;
      innerRadius = orv;
      strokeWidth = sw;
   }

   @Override
   public void drawOverlay(BaseCanvas canvas)
   {
      if (!isShown()) return;
      // This color value, like a non-positive stroke width or radius, means nothing is drawn.
      if (color == -1 << 28) return;
      if (strokeWidth <= 0 || radius <= 0) return;
      StrokedColor stroke = canvas.createDashedStroke(strokeWidth, color);
      if (stroke == null) return;
      // The brush is cleared and the old one saved; both the brush and the stroke are restored at
      // the end, so later pieces see the canvas unchanged.
      Brush brush = canvas.setBrush(null);
      StrokedColor pen = canvas.setStroke(stroke);
      // When both radii are positive a curve is drawn; otherwise a diagonal line crosses the
      // 2r-wide square around the centre.
      if (outerRadius > 0 && innerRadius > 0)
      {
         canvas.drawCurve(centerX, centerY, radius, outerRadius, innerRadius);
      }
      else
      {
         canvas.drawLine(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
      }

      canvas.setBrush(brush);
      canvas.setStroke(pen);
   }
}
