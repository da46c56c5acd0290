/*
 * Draws one slice of an extruded (3D) pie or ring chart on a BaseCanvas, and answers hit and
 * intersection tests for it. The constructor brings the start angle into 0..359. It also builds
 * two four-point wall polygons, one at each end of the sweep, and a vertical label offset; paint,
 * hitTest and moveBy all reuse this work. paint draws from back to front: on a translucent,
 * non-direct canvas it first draws the bottom face, the rear walls and the rear halves of the
 * arcs, then the front walls, the front outer side, the inner hole side, and last the top face.
 * The linked left, right and overlay slices take this slice's parent, visibility, text and
 * movement, and their angles widen the top face this slice fills.
 */
package app.client.shape.chart;

import app.core.OZ;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import oz.util.ChartRenderer;

public class PieSlice extends SliceShape
{
   /**
    * Linked slices, assigned from outside. When sideFlags is not 0, their start and sweep angles
    * decide the span of the top face that this slice fills in paint.
    */
   public PieSlice leftSlice, rightSlice, overlaySlice;

   /** The slice's index, which picks its texture. */
   private final int type;
   /**
    * Angles are in degrees, counterclockwise, with 90 at the top of the ellipse. The constructor
    * brings startAngle into [0,360) but leaves sweepAngle as given, so startAngle + sweepAngle can
    * pass 360 or even 540; paint splits its arcs at 180, 360 and 540 to cover this.
    */
   private int startAngle, sweepAngle;
   /**
    * sideFlags is compared against 0, 1 and 3. 0 draws both flat walls and uses this slice's own
    * angles for the top; 1 draws only the start wall; 3 draws only the end wall. depth is the
    * thickness in pixels, added to y, so the bottom face lies below the top.
    */
   private double sideFlags, depth;
   /**
    * Vertical label offset from the bounds center, set once in the constructor.
    */
   double labelOffset;
   /**
    * The inner ellipse is the bounds inset by holeRatio/2 of its width and height on each side, so
    * its radius is (1 - holeRatio) of the outer one. At 1 the radius is zero and no hole side is
    * drawn. At 0.6 the inner ellipse is 40% of the outer width.
    */
   private double holeRatio;
   /**
    * Each wall holds four points: inner top, inner bottom, outer bottom, outer top. They are fixed
    * at construction and kept in step by moveBy.
    */
   private Polygon startEdge, endEdge;

   public PieSlice(int type, ChartStyle style, Rect bounds, double depth, int startAngle,
                   int sweepAngle, double holeRatio, double sideFlags, int shapeFlags,
                   ChartContainer container)
   {
      super(type, bounds, shapeFlags, container, style, 0);
      // Kept here so paint can pick this slice's texture with config.getTexture(type).
      this.type = type;
      this.startAngle = startAngle;
      this.sweepAngle = sweepAngle;
      this.depth = depth;
      this.sideFlags = sideFlags;
      this.holeRatio = holeRatio;

      // Wraps the start into [0,360): -90 becomes 270, and 450 becomes 90.
      while(this.startAngle >= 360)
         this.startAngle -= 360;
      while(this.startAngle < 0)
         this.startAngle += 360;

      Point2 center = this.bounds.getCenter();
      Dimensions size = this.bounds.getSize();

      // Converts degrees to radians for Math.sin and Math.cos.
      double dtr = Math.PI / 180;
      double start = this.startAngle * dtr;
      double sweep = sweepAngle * dtr;
      double sx = Math.cos(start);
      double ex = Math.cos(start + sweep);
      // The sine is forced to exactly 0 at 0, 180 and 360. Math.sin(Math.PI) returns a tiny
      // nonzero value, and this keeps wall points exactly on the center line.
      double sy = this.startAngle == 360 || this.startAngle == 0 || this.startAngle == 180 ? 0 : Math.sin(start);
      double ey = this.startAngle + sweepAngle == 360 || this.startAngle + sweepAngle == 0 ||
         this.startAngle + sweepAngle == 180 ? 0 : Math.sin(start + sweep);
      // Vertical pixel offsets of the outer start and end points from the center. Screen y grows
      // downward, so the code subtracts them to place points in the upper half.
      double ssy = sy * size.height / 2;
      double sey = ey * size.height / 2;

      // inner point, inner point lowered by depth, outer point lowered by depth, outer point
      Point2[] shape = new Point2[4];
      // Example: bounds 200x100 centered at (100,50), holeRatio 0.5, start 0, so sx=1 and sy=0.
      // The inner top point is (150,50) and the outer top is (200,50). Both bottom points sit at
      // 50+depth.
      shape[0] = new Point2(center.x + sx * (size.width - size.width * holeRatio) / 2, center.y - sy * (size.height - size.height * holeRatio) / 2);
      shape[1] = new Point2(shape[0].x, shape[0].y + this.depth);
      shape[3] = new Point2(center.x + sx * size.width / 2, center.y - ssy);
      shape[2] = new Point2(shape[3].x, shape[3].y + this.depth);
      startEdge = new Polygon(shape, 4);

      shape = new Point2[4];
      shape[0] = new Point2(center.x + ex * (size.width - size.width * holeRatio) / 2, center.y - ey * (size.height - size.height * holeRatio) / 2);
      shape[1] = new Point2(shape[0].x, shape[0].y + this.depth);
      shape[3] = new Point2(center.x + ex * size.width / 2, center.y - sey);
      shape[2] = new Point2(shape[3].x, shape[3].y + this.depth);
      endEdge = new Polygon(shape, 4);

      // When the slice reaches past 180 and spans 270, the lowest point of the ellipse, the offset
      // is +height/2. When it stays in the upper half and spans 90, the offset is -height/2.
      // Otherwise it is the negated mean of the two end offsets. Example with height 100, start
      // 200 and sweep 40: ssy=-17.1 and sey=-43.3, so the offset is 30.2.
      if(this.startAngle + sweepAngle > 180) {
         if(this.startAngle <= 270 && this.startAngle + sweepAngle >= 270)
            this.labelOffset = size.height / 2;
         else
            this.labelOffset = (-1 * ssy + -1 * sey) / 2;
      }
      else {
         if(this.startAngle <= 90 && this.startAngle + sweepAngle >= 90)
            this.labelOffset = -1 * size.height / 2;
         else
            this.labelOffset = -1 * (ssy + sey) / 2;
      }
   }

   @Override
   public void setParent(ChartPiece dz) {
      // Linked slices take the same parent, so a combined slice is never partly painted.
      super.setParent(dz);

      if(leftSlice != null) {
         leftSlice.setParent(dz);
      }

      if(rightSlice != null) {
         rightSlice.setParent(dz);
      }

      if(overlaySlice != null)
         overlaySlice.setParent(dz);
   }

   /**
    * Shows or hides the linked slices with this one, in the same way setParent shares the parent.
    */
   @Override
   public void setVisibleRecursive(boolean visible) {
      super.setVisibleRecursive(visible);

      if(leftSlice != null) {
         leftSlice.setVisibleRecursive(visible);
      }

      if(rightSlice != null) {
         rightSlice.setVisibleRecursive(visible);
      }

      if(overlaySlice != null)
         overlaySlice.setVisibleRecursive(visible);
   }

   @Override
   public void paint(BaseCanvas s) {
      if(!isShown()) {
         return;
      }

      // A color of exactly 0xf0000000, or an empty sweep, paints nothing. hitTest and intersects
      // treat that color the same way.
      if(color == 0xf0000000 || sweepAngle == 0)
         return;

      // sa and se are the start and sweep of the top face. defined stays false when sideFlags is
      // not 0 and no slice is linked, and then no top is filled.
      int sa = 0, se = 0;
      boolean defined = false;

      // Simple mode paints everything in the plain slice color, with no alpha, no shading and no
      // texture. It draws the walls, the outer and inner side arcs and the top, then returns.
      if(config.isSimpleRender()) {
         if(sweepAngle < 360) {
            // With a full 360 sweep the walls are skipped, because the start and end coincide.
            if(sideFlags == 1 || sideFlags == 0)
               fillPolygonLit(s, startEdge.getPoints(), startEdge.getCount(), color);

            if(sideFlags == 3 || sideFlags == 0)
               fillPolygonLit(s, endEdge.getPoints(), endEdge.getCount(), color);
         }

         // Example: leftSlice starts at 30 with sweep 20, this sweep is 40, and rightSlice sweep
         // is 10, giving sa 30 and se 70. If an overlay's start is 0, this slice's start is used
         // instead.
         if(sideFlags == 0) {
            defined = true;
            sa = startAngle;
            se = sweepAngle;
         }
         else if(leftSlice != null) {
            defined = true;
            sa = leftSlice.startAngle;
            se = sweepAngle + leftSlice.sweepAngle;

            if(rightSlice != null) {
               se += rightSlice.sweepAngle;
            }
         }
         else if(overlaySlice != null) {
            defined = true;
            sa = overlaySlice.startAngle != 0 ? overlaySlice.startAngle : startAngle;
            se = sweepAngle + overlaySlice.sweepAngle;
         }

         if(defined) {
            // For a full ring only the front half, 180 to 360, of the side is drawn.
            if(sweepAngle >= 360)
               s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom, 180, 180,
                  depth, color);
            else {
               s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom, sa, se,
                  depth, color);
            }

            // The inner side uses the inset ellipse described at holeRatio, with the same angles
            // as the outer side.
            if(holeRatio < 1) {
               double xhs = bounds.getWidth() * holeRatio / 2;
               double yhs = bounds.getHeight() * holeRatio / 2;

               if(sweepAngle >= 360) {
                  s.drawArc(bounds.left + xhs, bounds.top + yhs, bounds.right - xhs,
                     bounds.bottom - yhs, 180, 180, depth, color);
               }
               else {
                  s.drawArc(bounds.left + xhs, bounds.top + yhs, bounds.right - xhs,
                     bounds.bottom - yhs, sa, se, depth, color);
               }
            }

            s.fillArc(bounds.left, bounds.top, bounds.right, bounds.bottom, sa, se, holeRatio, color);
         }

         return;
      }

      // A negative alpha is shifted by 255, so -55 becomes 200.
      int tran = config.getAlpha();

      if(tran < 0) {
         tran += 255;
      }

      // Walls and sides use the darkened shade uc. The top uses the plain color, which gives a
      // lit-top look.
      int uc = OZ.darken(color);
      double dtr = Math.PI / 180;
      double start = startAngle * dtr;
      double sweep = sweepAngle * dtr;
      // The same zero-snapping as in the constructor, now also for cosines at 90 and 270. The
      // signs of sx and ex decide which walls face the viewer.
      double sy = startAngle == 0 || startAngle == 180 || startAngle == 360 ? 0 : Math.sin(start);
      double ey = startAngle + sweepAngle == 0 || startAngle + sweepAngle == 180 ||
         startAngle + sweepAngle == 360 ? 0 : Math.sin(start + sweep);
      double sx = startAngle == 90 || startAngle == 270 ? 0 : Math.cos(start);
      double ex = startAngle + sweepAngle == 90 || startAngle + sweepAngle == 270 ?
         0 : Math.cos(start + sweep);

      // On a translucent, non-direct canvas the faces behind the slice can show through, so they
      // are painted first: the bottom face, the rear walls and the far halves of the side arcs.
      if(tran < 255 && !s.isDirect()) {
         if(sideFlags == 0) {
            defined = true;
            sa = startAngle;
            se = sweepAngle;
         }
         else if(leftSlice != null) {
            defined = true;
            sa = leftSlice.startAngle;
            se = sweepAngle + leftSlice.sweepAngle;

            if(rightSlice != null) {
               se += rightSlice.sweepAngle;
            }
         }
         else if(overlaySlice != null) {
            defined = true;
            sa = overlaySlice.startAngle != 0 ? overlaySlice.startAngle : startAngle;
            se = sweepAngle + overlaySlice.sweepAngle;
         }

         if(defined) {
            // fill the bottom face, shifted down by the depth
            bounds.offset(0, depth);
            s.fillArc(bounds.left, bounds.top, bounds.right, bounds.bottom, sa,
               se, holeRatio, color, tran);

            if(config.hasOutline() || s.isDirect()) {
               int oc = s.isDirect() ? OZ.rgb(0, 0, 0) :
                  OZ.adjustBrightness(uc, config.getOutlineBrightness());
               s.fillArc(bounds.left, bounds.top, bounds.right, bounds.bottom, sa,
                  se, holeRatio, oc);
            }

            bounds.offset(0, -depth);
         }

         // now draw the visible sides of the shape
         if(sx < 0 && (sideFlags == 1 || sideFlags == 0)) {
            s.drawPoints(startEdge.getPoints(), startEdge.getCount(), uc,
               tran);

            if(config.hasOutline() || s.isDirect()) {
               int oc = s.isDirect() ? OZ.rgb(0, 0, 0) :
                  OZ.adjustBrightness(uc, config.getOutlineBrightness());
               fillPolygonLit(s, startEdge.getPoints(), startEdge.getCount(), oc);
            }
         }

         if(ex > 0 && (sideFlags == 3 || sideFlags == 0)) {
            s.drawPoints(endEdge.getPoints(), endEdge.getCount(), uc, tran);

            if(config.hasOutline() || s.isDirect()) {
               int oc = s.isDirect() ? OZ.rgb(0, 0, 0) :
                  OZ.adjustBrightness(uc, config.getOutlineBrightness());
               fillPolygonLit(s, endEdge.getPoints(), endEdge.getCount(), oc);
            }
         }

         // Draws the rear (upper, 0..180) part of the outer side. Start 100, sweep 300 (end 400)
         // draws 100..180 and then 0..40. Start 200 with end 600 draws the whole 0..180. Start 200
         // with end 400 draws 0..40.
         if(startAngle + sweepAngle > 360) {
            if(startAngle < 180) {
               s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom,
                  startAngle, 180 - startAngle, depth, uc, tran);
               s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom,
                  0, startAngle + sweepAngle - 360, depth, uc, tran);
            }
            else {
               if(startAngle + sweepAngle > 540) {
                  s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom,
                     0, 180, depth, uc, tran);
               }
               else
                  s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom,
                     0, startAngle + sweepAngle - 360, depth, uc, tran);
            }
         }
         else if (startAngle + sweepAngle > 180) {
            if(startAngle < 180)
               s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom,
                  startAngle, 180 - startAngle, depth, uc, tran);
         }
         else
            s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom, startAngle,
               sweepAngle, depth, uc, tran);

         // The rear part of the hole's wall is the lower half, 180..360, of the inner ellipse.
         // Start 100, sweep 150 draws 180 with sweep 70. Start 200 with end 550 draws 200..360 and
         // then 180..190.
         if(holeRatio < 1) {
            double xhs = bounds.getWidth() * holeRatio / 2;
            double yhs = bounds.getHeight() * holeRatio / 2;

            if(startAngle < 180) {
               if(startAngle + sweepAngle > 360) {
                  s.drawArc(bounds.left + xhs, bounds.top + yhs, bounds.right - xhs,
                     bounds.bottom - yhs, 180, 180, depth, uc, tran);
               }
               else if(startAngle + sweepAngle > 180) {
                  s.drawArc(bounds.left + xhs, bounds.top + yhs,
                     bounds.right - xhs, bounds.bottom - yhs, 180,
                     startAngle + sweepAngle - 180, depth, uc, tran);
               }
            }
            else if(startAngle + sweepAngle > 540) {
               s.drawArc(bounds.left + xhs, bounds.top + yhs, bounds.right - xhs,
                  bounds.bottom - yhs, startAngle, 360 - startAngle, depth,
                  uc, tran);
               s.drawArc(bounds.left + xhs, bounds.top + yhs, bounds.right - xhs,
                  bounds.bottom - yhs, 180,
                  startAngle + sweepAngle - 360 - 180, depth, uc, tran);
            }
            else if(startAngle + sweepAngle > 360) {
               s.drawArc(bounds.left + xhs, bounds.top + yhs, bounds.right - xhs,
                  bounds.bottom - yhs, startAngle, 360 - startAngle, depth,
                  uc, tran);
            }
            else {
               s.drawArc(bounds.left + xhs, bounds.top + yhs, bounds.right - xhs,
                  bounds.bottom - yhs, startAngle, sweepAngle, depth, uc, tran);
            }
         }
      }

      // fill sides
      boolean texture = config.isTextured();

      // When the start point sits at least as high (farther back) as the end point, the start wall
      // is painted before the end wall; otherwise the order is reversed. Either way the nearer
      // wall covers the farther one. A direct canvas gets white walls at full alpha, a texture and
      // a black outline.
      if(sy >= ey) {
         if(sx >= 0 && (sideFlags == 1 || sideFlags == 0)) {
            s.drawPoints(startEdge.getPoints(), startEdge.getCount(),
               s.isDirect() ? OZ.rgb(255, 255, 255) : uc, s.isDirect() ? 255 : tran);

            if(texture || s.isDirect()) {
               // The texture is laid over the wall polygon at full alpha, using the style from
               // config.
               ChartRenderer.render(s, config.getTexture(type), startEdge, false, uc, 255,
                                    config.getTextureStyle());
            }

            if(config.hasOutline() || s.isDirect()) {
               int oc = s.isDirect() ? OZ.rgb(0, 0, 0) :
                  OZ.adjustBrightness(uc, config.getOutlineBrightness());
               fillPolygonLit(s, startEdge.getPoints(), startEdge.getCount(), oc);
            }
         }

         // The end wall faces the viewer when its outer point is not right of center (ex<=0).
         if(ex <= 0 && (sideFlags == 3 || sideFlags == 0)) {
            s.drawPoints(endEdge.getPoints(), endEdge.getCount(),
               s.isDirect() ? OZ.rgb(255, 255, 255) : uc, s.isDirect() ? 255 : tran);

            if(texture || s.isDirect()) {
               ChartRenderer.render(s, config.getTexture(type), endEdge, false, uc, 255,
                                    config.getTextureStyle());
            }

            if(config.hasOutline() || s.isDirect()) {
               int oc = s.isDirect() ? OZ.rgb(0, 0, 0) :
                  OZ.adjustBrightness(uc, config.getOutlineBrightness());
               fillPolygonLit(s, endEdge.getPoints(), endEdge.getCount(), oc);
            }
         }
      }
      else {
         if(ex <= 0 && (sideFlags == 3 || sideFlags == 0)) {
            s.drawPoints(endEdge.getPoints(), endEdge.getCount(),
               s.isDirect() ? OZ.rgb(255, 255, 255) : uc, s.isDirect() ? 255 : tran);

            if(texture || s.isDirect()) {
               ChartRenderer.render(s, config.getTexture(type), endEdge,  false, uc, 255,
                                    config.getTextureStyle());
            }

            if(config.hasOutline() || s.isDirect()) {
               int oc = s.isDirect() ? OZ.rgb(0, 0, 0) :
                  OZ.adjustBrightness(uc, config.getOutlineBrightness());
               fillPolygonLit(s, endEdge.getPoints(), endEdge.getCount(), oc);
            }
         }

         if(sx >= 0 && (sideFlags == 1 || sideFlags == 0)) {
            s.drawPoints(startEdge.getPoints(), startEdge.getCount(),
               s.isDirect() ? OZ.rgb(255, 255, 255) : uc, s.isDirect() ? 255 : tran);

            if(texture || s.isDirect()) {
               ChartRenderer.render(s, config.getTexture(type), startEdge, false, uc, 255,
                                    config.getTextureStyle());
            }

            if(config.hasOutline() || s.isDirect()) {
               int oc = s.isDirect() ? OZ.rgb(0, 0, 0) :
                  OZ.adjustBrightness(uc, config.getOutlineBrightness());
               fillPolygonLit(s, startEdge.getPoints(), startEdge.getCount(), oc);
            }
         }
      }

      // render the curved outer side
      if(startAngle + sweepAngle > 360) {
         if(startAngle < 180) {
            s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom, 180,
               180, depth, s.isDirect() ? OZ.rgb(255, 255, 255) : uc, s.isDirect() ? 255 : tran);

            if(texture || s.isDirect()) {
               s.drawArcTextured(config.getTexture(type), bounds.left, bounds.top, bounds.right,
                  bounds.bottom, 180, 180, depth, config.getTextureStyle());
            }
         }
         else
         {
            s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom,
               startAngle, 360 - startAngle, depth, s.isDirect() ? OZ.rgb(255, 255, 255) : uc, s.isDirect() ? 255 : tran);

            if(texture || s.isDirect()) {
               s.drawArcTextured(config.getTexture(type), bounds.left, bounds.top, bounds.right,
                  bounds.bottom, startAngle, 360 - startAngle, depth,
                  config.getTextureStyle());
            }

            if(startAngle + sweepAngle > 540) {
               s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom, 180,
                  startAngle + sweepAngle - 360 - 180, depth, s.isDirect() ? OZ.rgb(255, 255, 255) : uc,
                  s.isDirect() ? 255 : tran);

               if(texture || s.isDirect()) {
                  s.drawArcTextured(config.getTexture(type), bounds.left, bounds.top,
                     bounds.right, bounds.bottom, 180,
                     startAngle + sweepAngle - 360 - 180, depth, config.getTextureStyle());
               }
            }
         }

         if(config.hasOutline() || s.isDirect()) {
            int oc = s.isDirect() ? OZ.rgb(0, 0, 0) :
               OZ.adjustBrightness(uc, config.getOutlineBrightness());

            // A full ring, or a slice that starts above and ends past 360, gets the outline over
            // the whole front half.
            if(sweepAngle >= 360)
               s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom,
                  180, 180, depth, oc);
            else if(startAngle < 180)
               s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom,
                  180, 180, depth, oc);
            else {
               s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom,
                  startAngle, 360 - startAngle, depth, oc);

               if(startAngle + sweepAngle > 540) {
                  s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom,
                     180, startAngle + sweepAngle - 360 - 180, depth, oc);
               }
            }
         }
      }
      else if(startAngle + sweepAngle > 180) {
         if(startAngle < 180) {
            s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom, 180,
               startAngle + sweepAngle - 180, depth,
               s.isDirect() ? OZ.rgb(255, 255, 255) : uc, s.isDirect() ? 255 : tran);

            if(texture || s.isDirect()) {
               s.drawArcTextured(config.getTexture(type), bounds.left, bounds.top, bounds.right,
                  bounds.bottom, 180, startAngle + sweepAngle - 180,
                  depth, config.getTextureStyle());
            }
         }
         else
         {
            s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom, startAngle,
               sweepAngle, depth, s.isDirect() ? OZ.rgb(255, 255, 255) : uc, s.isDirect() ? 255 : tran);

            if(texture || s.isDirect()) {
               s.drawArcTextured(config.getTexture(type), bounds.left, bounds.top, bounds.right,
                  bounds.bottom, startAngle, sweepAngle, depth,
                  config.getTextureStyle());
            }
         }

         if(config.hasOutline() || s.isDirect()) {
            int oc = s.isDirect() ? OZ.rgb(0, 0, 0) :
               OZ.adjustBrightness(uc, config.getOutlineBrightness());

            if(startAngle < 180) {
               s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom,
                  180, startAngle + sweepAngle - 180, depth, oc);
            }
            else {
               s.drawArc(bounds.left, bounds.top, bounds.right, bounds.bottom,
                  startAngle, sweepAngle, depth, oc);
            }
         }
      }

      // inner side of the hole
      if(holeRatio < 1) {
         // v is the horizontal inset, the same value that xhs holds elsewhere.
         double v = bounds.getWidth() * holeRatio / 2;
         double yhs = bounds.getHeight() * holeRatio / 2;

         if(startAngle < 180) {
            if(startAngle + sweepAngle > 180) {
               s.drawArc(bounds.left + v, bounds.top + yhs, bounds.right - v,
                  bounds.bottom - yhs, startAngle, 180 - startAngle,
                  depth, s.isDirect() ? OZ.rgb(255, 255, 255) : uc, s.isDirect() ? 255 : tran);

               if(texture || s.isDirect()) {
                  s.drawArcTextured(config.getTexture(type), bounds.left + v, bounds.top + yhs,
                     bounds.right - v, bounds.bottom - yhs, startAngle,
                     180 - startAngle, depth, config.getTextureStyle());
               }

               if(startAngle + sweepAngle > 360) {
                  s.drawArc(bounds.left + v, bounds.top + yhs, bounds.right - v,
                     bounds.bottom - yhs, 0, startAngle + sweepAngle - 360, depth,
                     s.isDirect() ? OZ.rgb(255, 255, 255) : uc, s.isDirect() ? 255 : tran);

                  if(texture || s.isDirect()) {
                     s.drawArcTextured(config.getTexture(type), bounds.left + v,
                        bounds.top + yhs, bounds.right - v, bounds.bottom - yhs,
                        0, startAngle + sweepAngle - 360, depth, config.getTextureStyle());
                  }
               }
            }
            else {
               s.drawArc(bounds.left + v, bounds.top + yhs, bounds.right - v,
                  bounds.bottom - yhs, startAngle, sweepAngle, depth,
                  s.isDirect() ? OZ.rgb(255, 255, 255) : uc, s.isDirect() ? 255 : tran);

               if(texture || s.isDirect()) {
                  s.drawArcTextured(config.getTexture(type), bounds.left + v, bounds.top + yhs,
                     bounds.right - v, bounds.bottom - yhs, startAngle, sweepAngle,
                     depth, config.getTextureStyle());
               }
            }

            if(config.hasOutline() || s.isDirect()) {
               int oc = s.isDirect() ? OZ.rgb(0, 0, 0) :
                  OZ.adjustBrightness(uc, config.getOutlineBrightness());

               if(startAngle + sweepAngle > 180) {
                  s.drawArc(bounds.left + v, bounds.top + yhs, bounds.right - v,
                     bounds.bottom - yhs, startAngle, 180 - startAngle,
                     depth, oc);

                  if(startAngle + sweepAngle > 360) {
                     s.drawArc(bounds.left + v, bounds.top + yhs,
                        bounds.right - v, bounds.bottom - yhs, 0,
                        startAngle + sweepAngle - 360,
                        depth, oc);
                  }
               }
               else {
                  s.drawArc(bounds.left + v, bounds.top + yhs, bounds.right - v,
                     bounds.bottom - yhs, startAngle, sweepAngle,
                     depth, oc);
               }
            }
         }
         else if(startAngle + sweepAngle > 540) {
            s.drawArc(bounds.left + v, bounds.top + yhs, bounds.right - v,
               bounds.bottom - yhs, 0, 180, depth, s.isDirect() ? OZ.rgb(255, 255, 255) : uc, s.isDirect() ? 255 : tran);

            if(texture || s.isDirect()) {
               s.drawArcTextured(config.getTexture(type), bounds.left + v, bounds.top + yhs,
                  bounds.right - v, bounds.bottom - yhs, 0, 180,
                  depth, config.getTextureStyle());
            }

            if(config.hasOutline() || s.isDirect()) {
               int oc = s.isDirect() ? OZ.rgb(0, 0, 0) :
                  OZ.adjustBrightness(uc, config.getOutlineBrightness());
               s.drawArc(bounds.left + v, bounds.top + yhs, bounds.right - v,
                  bounds.bottom - yhs, 0, 180, depth, oc);
            }
         }
         else if(startAngle + sweepAngle > 360) {
            s.drawArc(bounds.left + v, bounds.top + yhs, bounds.right - v,
               bounds.bottom - yhs, 0, startAngle + sweepAngle - 360, depth,
               s.isDirect() ? OZ.rgb(255, 255, 255) : uc, s.isDirect() ? 255 : tran);

            if(texture || s.isDirect()) {
               s.drawArcTextured(config.getTexture(type), bounds.left + v, bounds.top + yhs,
                  bounds.right - v, bounds.bottom - yhs, 0,
                  startAngle + sweepAngle - 360, depth, config.getTextureStyle());
            }

            if(config.hasOutline() || s.isDirect()) {
               int oc = s.isDirect() ? OZ.rgb(0, 0, 0) :
                  OZ.adjustBrightness(uc, config.getOutlineBrightness());
               s.drawArc(bounds.left + v, bounds.top + yhs, bounds.right - v,
                  bounds.bottom - yhs, 0, startAngle + sweepAngle - 360, depth, oc);
            }
         }
      }

      // fill the top last
      if(sideFlags == 0) {
         defined = true;
         sa = startAngle;
         se = sweepAngle;
      }
      else if(leftSlice != null) {
         defined = true;
         sa = leftSlice.startAngle;
         se = sweepAngle + leftSlice.sweepAngle;

         if(rightSlice != null) {
            se += rightSlice.sweepAngle;
         }
      }
      else if(overlaySlice != null) {
         defined = true;
         sa = overlaySlice.startAngle != 0 ? overlaySlice.startAngle : startAngle;
         se = sweepAngle + overlaySlice.sweepAngle;
      }

      if(defined) {

         // A direct canvas fills the top in white at full alpha and then always adds the texture
         // and a black outline. Other canvases fill with the slice color and the configured alpha.
         s.fillArc(bounds.left, bounds.top, bounds.right, bounds.bottom, sa, se, holeRatio,
            s.isDirect() ? OZ.rgb(255, 255, 255) : color, s.isDirect() ? 255 : tran);

         if(texture || s.isDirect()) {
            s.fillArcTextured(config.getTexture(type), bounds.left, bounds.top, bounds.right,
               bounds.bottom, sa, se, holeRatio, config.getTextureStyle());
         }

         if(config.hasOutline() || s.isDirect()) {
            int oc = s.isDirect() ? OZ.rgb(0, 0, 0) :
               OZ.adjustBrightness(uc, config.getOutlineBrightness());
            s.fillArc(bounds.left, bounds.top, bounds.right, bounds.bottom, sa, se,
               holeRatio, oc);
         }
      }
   }

   /**
    * Hit test this slice.
    */
   @Override
   public ChartElement hitTest(double x, double y) {
      if(!isShown()) {
         return null;
      }

      if(color == 0xf0000000) {
         return null;
      }

      // The flat walls are tested first, by polygon containment, so even a sliver slice can be hit
      // on its walls.
      if(startEdge.contains(x, y)) {
         return this;
      }

      if(endEdge.contains(x, y)) {
         return this;
      }

      // A sweep under one degree can only be hit through its walls.
      if(sweepAngle < 1) {
         return null;
      }

      Point2 center = bounds.getCenter();
      Dimensions size = bounds.getSize();

      // Tests the top face with the flat-slice test, passing true.
      if(FlatPieSlice.hitTest(center, size, startAngle, sweepAngle, holeRatio, x, y, true)) {
         return this;
      }

      // offset from the center, normalized by the ellipse radii
      x -= center.x;
      y -= center.y;

      double d = (x * x) / (size.width / 2 * size.width / 2);

      // Each pass moves y up by one pixel, which tests the point against the top face as if it
      // were lowered by i+1 pixels, down to the full depth. c is the normalized radius, and a hit
      // needs 1-holeRatio <= c < 1. Example with width 200, height 100, x=50 and y=20: d=0.25,
      // then y=19 gives c≈0.63, which is inside for holeRatio 0.5.
      for(int i = 0; i < depth; i++) {
         y--;
         double c = Math.sqrt(d + (y * y) / (size.height / 2 * size.height / 2));

         if(c < 1 && c >= 1 - holeRatio) {
            // angle of the point in degrees, from 0 to 360
            double da = Math.atan2(y * size.width, -x * size.height) * 180 / Math.PI + 180;

            // When the end mod 360 is past the start, the angle must lie strictly between them.
            // Otherwise the range wraps past 0, and any angle at or past the start, or at or
            // before the end, is a hit. Start 300, sweep 100 accepts da 20. A full 360 sweep
            // accepts every angle.
            if(startAngle % 360 < (startAngle + sweepAngle) % 360) {
               if(startAngle % 360 < da && da < (startAngle + sweepAngle) % 360) {
                  return this;
               }
            }
            else if (!((startAngle + sweepAngle) % 360 < da) || !(da < startAngle % 360)) {
               return this;
            }
         }
      }

      return null;
   }

   @Override
   public boolean intersects(Rect area) {
      if(!isShown()) {
         return false;
      }

      if(color == 0xf0000000 || sweepAngle == 0) {
         return false;
      }

      // The rectangle around the flat slice is extended downward by depth so that it also covers
      // the side.
      Rect bounds = FlatPieSlice.boundsOf(this.bounds, startAngle, sweepAngle, holeRatio);
      bounds.bottom += depth;
      boolean res = bounds.intersects(area);
      bounds = null;

      return res;
   }

   /**
    * The offset is relative to the bounds center, and moveBy does not change it.
    */
   public double getLabelOffset() {
      return labelOffset;
   }

   @Override
   public int getLayerType() {
      return 2048;
   }

   /**
    * Set the text to be shown. Propagate text to overlay, left and rightslices.
    */
   @Override
   public void setText(String text) {
      // The linked slices get the text on their text shapes directly, not through their own
      // setText, so links beyond them are not followed.
      getTextShape().setText(text);

      if(leftSlice != null) {
         leftSlice.getTextShape().setText(text);
      }

      if(rightSlice != null) {
         rightSlice.getTextShape().setText(text);
      }

      if(overlaySlice != null) {
         overlaySlice.getTextShape().setText(text);
      }
   }

   @Override
   public void moveBy(double dx, double dy) {
      // The wall polygons were computed once at construction, so they are translated here by the
      // same amount. Linked slices move through their own moveBy.
      super.moveBy(dx, dy);

      if(leftSlice != null) {
         leftSlice.moveBy(dx, dy);
      }

      if(rightSlice != null) {
         rightSlice.moveBy(dx, dy);
      }

      if(overlaySlice != null) {
         overlaySlice.moveBy(dx, dy);
      }

      if(startEdge != null) {
         startEdge.translate(dx, dy);
      }

      if(endEdge != null) {
         endEdge.translate(dx, dy);
      }
   }
}
