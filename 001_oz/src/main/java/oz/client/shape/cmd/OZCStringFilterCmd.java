/*
 * Script commands for a pattern input filter shape (PatternShape). Each setter writes one property
 * and then calls markDirty(false). When no component is attached, each getter and GetFilteredText
 * return a default: true for IsEmptyAllowed and an empty string for the rest.
 */
package oz.client.shape.cmd;

import app.core.IntRef;
import oz.client.shape.barcode.PatternShape;

public class OZCStringFilterCmd extends OZCCompCmd {
   public OZCStringFilterCmd(Object target) {
      super(target);
   }

   public OZCStringFilterCmd() {
   }

   public void jsFunction_SetEmptyAllowed(boolean allowed) {
      PatternShape shape = (PatternShape)this.m_pComp;
      if(shape == null) {
         return;
      } else {
         shape.setEmptyAllowed(allowed);
         shape.markDirty(false);
      }
   }

   public boolean jsFunction_IsEmptyAllowed() {
      PatternShape shape = (PatternShape)this.m_pComp;
      return shape == null?true:shape.isEmptyAllowed();
   }

   public void jsFunction_SetPattern(String pattern) {
      PatternShape shape = (PatternShape)this.m_pComp;
      if(shape == null) {
         return;
      } else {
         shape.setPatternText(pattern);
         shape.markDirty(false);
      }
   }

   public String jsFunction_GetPattern() {
      PatternShape shape = (PatternShape)this.m_pComp;
      return shape == null?"":shape.getPatternText();
   }

   public void jsFunction_SetPromptChar(String promptChar) {
      PatternShape shape = (PatternShape)this.m_pComp;
      if(shape == null) {
         return;
      } else {
         // Only a one-character string is accepted; any other length is ignored and nothing is
         // marked dirty.
         if(promptChar.length() == 1) {
            shape.setPromptChar(promptChar.charAt(0));
            shape.markDirty(false);
         }

      }
   }

   public String jsFunction_GetPromptChar() {
      PatternShape shape = (PatternShape)this.m_pComp;
      return shape == null?"":String.valueOf(shape.getPromptChar());
   }

   public String jsFunction_GetFilteredText(String text) {
      PatternShape shape = (PatternShape)this.m_pComp;
      if(shape == null) {
         return "";
      } else {
         // formatInput gets a fresh cursor position of 0, and the position it leaves behind is not
         // used; only the formatted text is returned.
         IntRef position = new IntRef(0);
         return shape.formatInput(text, position, false, "", true);
      }
   }
}
