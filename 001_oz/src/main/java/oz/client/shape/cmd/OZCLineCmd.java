/*
 * Lets scripts read and set the look of a line shape through the LineShape in m_pComp. It covers
 * dash length and offset as one string, line style, colour, dash type and alpha. Values are turned
 * between text and the shape's numeric fields by OZ, ShapeBase and BaseCanvas helpers. Setters end
 * with markDirty(true) whether or not the input was applied. The alpha setter is the exception: it
 * marks dirty only when the value is in range.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import oz.util.StringSplitter;
import oz.client.canvas.BaseCanvas;
import app.client.shape.LineShape;
import app.client.shape.ShapeBase;
import app.client.shape.ShapeComponent;

public class OZCLineCmd extends OZCShapeCmd {
   public OZCLineCmd(Object object) {
      super(object);
   }

   public OZCLineCmd() {
   }

   /**
    * Joins length and offset with one space, for example length 4 and offset 2 give "4 2" (as
    * OZ.numberToString formats them).
    */
   public String jsFunction_GetLineDash() {
      LineShape lineShape = (LineShape)this.m_pComp;
      return lineShape == null ? "" : OZ.numberToString(lineShape.getLength()) + " " + OZ.numberToString(lineShape.getOffset());
   }

   public void jsFunction_SetLineDash(String string) {
      LineShape lineShape = (LineShape)this.m_pComp;
      if (lineShape == null) {
         return;
      } else {
         // The input is split on spaces and applied only when it yields exactly two parts. "4 2"
         // sets length 4 and offset 2, while "4" or "4 2 1" change nothing.
         String[] strings = StringSplitter.split(" ", OZ.requireText(string));
         if (strings.length == 2) {
            lineShape.setLength(OZ.parseDoubleLenient(strings[0]));
            lineShape.setOffset(OZ.parseDoubleLenient(strings[1]));
         }

         lineShape.markDirty(true);
      }
   }

   public String jsFunction_GetLineType() {
      LineShape lineShape = (LineShape)this.m_pComp;
      return lineShape == null ? "" : ShapeBase.toLineStyleName(lineShape.getLineType());
   }

   public void jsFunction_SetLineType(String string) {
      LineShape lineShape = (LineShape)this.m_pComp;
      if (lineShape == null) {
         return;
      } else {
         // Only a positive result from parseLineStyle is applied, so text that gives 0 or less
         // leaves the line type unchanged.
         int i = ShapeBase.parseLineStyle(OZ.requireText(string));
         if (i > 0) {
            lineShape.setLineType(i);
         }

         lineShape.markDirty(true);
      }
   }

   public String jsFunction_GetLineColor() {
      LineShape lineShape = (LineShape)this.m_pComp;
      return lineShape == null ? "" : BaseCanvas.formatRgb(lineShape.getLineColor());
   }

   public void jsFunction_SetLineColor(String string) {
      LineShape lineShape = (LineShape)this.m_pComp;
      if (lineShape == null) {
         return;
      } else {
         // The text is parsed as a hex colour by BaseCanvas.parseHexColor. The getter formats it
         // back with formatRgb.
         lineShape.setLineColor(BaseCanvas.parseHexColor(OZ.requireText(string)));
         lineShape.markDirty(true);
      }
   }

   public String jsFunction_GetLineDashType() {
      LineShape lineShape = (LineShape)this.m_pComp;
      if (lineShape == null) {
         return "";
      } else {
         // Style index 0 reads as "Dash" and 1 as "RoundDot". Any other index reads as "".
         switch (lineShape.getStyleIndex()) {
            case 0:
               return "Dash";
            case 1:
               return "RoundDot";
            default:
               return "";
         }
      }
   }

   public void jsFunction_SetLineDashType(String string) {
      LineShape lineShape = (LineShape)this.m_pComp;
      if (lineShape == null) {
         return;
      } else {
         string = OZ.requireText(string);
         // Case-insensitive, so "rounddot" sets index 1. Text that matches neither leaves the
         // index but still marks dirty.
         if (OZ.compareIgnoreCase(string, "Dash") == 0) {
            lineShape.setStyleIndex(0);
         } else if (OZ.compareIgnoreCase(string, "RoundDot") == 0) {
            lineShape.setStyleIndex(1);
         }

         lineShape.markDirty(true);
      }
   }

   /**
    * Alpha is stored in the shape's offsetY field. With no component the getter returns 255 rather
    * than 0.
    */
   public int jsFunction_GetLineAlpha() {
      LineShape lineShape = (LineShape)this.m_pComp;
      return lineShape == null ? 255 : lineShape.getOffsetY();
   }

   public void jsFunction_SetLineAlpha(int i) {
      LineShape lineShape = (LineShape)this.m_pComp;
      if (lineShape == null) {
         return;
      } else {
         // Values outside 0 to 255 are ignored entirely: no store and no markDirty. For example,
         // 300 changes nothing, while 128 is stored.
         if (i >= 0 && i <= 255) {
            lineShape.setOffsetY(i);
            lineShape.markDirty(true);
         }

      }
   }
}
