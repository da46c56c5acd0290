/*
 * Script commands for a sign pad group. Each method casts the wrapped component to SignPadShape,
 * and returns a neutral value ("[]", null or "") or does nothing when no component is attached.
 * GetSignPads and GetSignPad use the same naming rule, so any name listed by the first can be
 * passed to the second. Pad type and view type are exposed as names for the integer codes 0 to 6.
 * The setters parse names through SignPadShape and leave the shape unchanged when parsing yields
 * -1. GetSignPad and both setters call document.checkEventAllowed before they read or change the
 * shape.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.ImageShape;
import app.client.shape.SignPadShape;
import oz.util.TextBuffer;
import oz.util.form.AttributeMap;

import ozc.org.mozilla.javascript.Scriptable;

public class OZCSignPadGroupCmd extends OZCCompCmd {
   public OZCSignPadGroupCmd(Object target) {
      super(target);
   }

   public OZCSignPadGroupCmd() {
   }

   /**
    * Builds the list as text: each pad's quoted name is appended, with a comma before every entry
    * after the first, then "]" is appended and "[" prepended. With no pads the result is "[]";
    * with pads A and B it is "[", quote(A), ",", quote(B), "]".
    */
   public String jsFunction_GetSignPads() {
      if(this.m_pComp == null) {
         return "[]";
      } else {
         ObjectList pads = ((SignPadShape)this.m_pComp).getSignItems();
         TextBuffer buffer = new TextBuffer();

         for(int i = 0; i < pads.size(); ++i) {
            ImageShape pad = (ImageShape)pads.get(i);
            String padName = pad.getSourceRef();
            if(buffer.getLength() > 0) {
               buffer.appendChar(',');
            }

            // pads without a name of their own are listed by component name
            if(OZ.isNullOrEmptyText(padName)) {
               buffer.append(AttributeMap.quote(pad.getName()));
            } else {
               buffer.append(AttributeMap.quote(padName));
            }
         }

         buffer.appendChar(']');
         return "[" + buffer;
      }
   }

   /**
    * Returns the script object of the first pad, in list order, whose name matches exactly,
    * compared case-sensitively with String.equals. Returns null when nothing matches; the event
    * check runs before the search.
    */
   public Scriptable jsFunction_GetSignPad(String name) {
      if(this.m_pComp == null) {
         return null;
      } else {
         ((SignPadShape)this.m_pComp).document.checkEventAllowed(100270048);
         ObjectList pads = ((SignPadShape)this.m_pComp).getSignItems();

         for(int i = 0; i < pads.size(); ++i) {
            ImageShape pad = (ImageShape)pads.get(i);
            String padName = pad.getSourceRef();
            if(OZ.isNullOrEmptyText(padName)) {
               padName = pad.getName();
            }

            // Pads with no pad name match on their component name, as listed by
            // GetSignPads.
            if(padName.equals(name)) {
               return pad.getScriptObject(true);
            }
         }

         return null;
      }
   }

   /**
    * An unknown code and a missing component both give an empty string, so an empty result does
    * not tell the two cases apart.
    */
   public String jsFunction_GetSignPadType() {
      if(this.m_pComp == null) {
         return "";
      } else {
         switch(((SignPadShape)this.m_pComp).getPadType()) {
         case 0:
            return "Default";
         case 1:
            return "Keypad";
         case 2:
            return "Direct";
         case 3:
            return "Zoom";
         case 4:
            return "Dialog";
         case 5:
            return "External";
         case 6:
            return "Embedded";
         default:
            return "";
         }
      }
   }

   public void jsFunction_SetSignPadType(String type) {
      if(this.m_pComp == null) {
         return;
      } else {
         ((SignPadShape)this.m_pComp).document.checkEventAllowed(100667450);
         int padType = SignPadShape.parsePadType(type);
         // -1 marks a name the parser did not accept; in that case the current pad type is kept.
         if(padType != -1) {
            ((SignPadShape)this.m_pComp).setPadType(padType);
         }

      }
   }

   public String jsFunction_GetSignPadViewType() {
      if(this.m_pComp == null) {
         return "";
      } else {
         switch(((SignPadShape)this.m_pComp).getViewType()) {
         case 0:
            return "Default";
         case 1:
            return "KeepRatio";
         case 2:
            return "FitToFrame";
         case 3:
            return "Scrollable";
         case 4:
            return "FitToFrameAndKeepRatio";
         case 5:
            return "KeepRatioAndFitToFrame";
         case 6:
            return "FitToFrameVerticalAlign";
         default:
            return "";
         }
      }
   }

   public void jsFunction_SetSignPadViewType(String type) {
      if(this.m_pComp == null) {
         return;
      } else {
         ((SignPadShape)this.m_pComp).document.checkEventAllowed(100667450);
         int viewType = SignPadShape.parseViewType(type);
         // Same rule as SetSignPadType: a name that does not parse leaves the view type unchanged.
         if(viewType != -1) {
            ((SignPadShape)this.m_pComp).setViewType(viewType);
         }

      }
   }
}
