/*
 * Exposes one boolean, whether a dividing line is shown, stored as the flag bit of the ToggleShape
 * in m_pComp. The setter marks the shape dirty, and both methods do nothing harmful when no
 * component is attached.
 */
package oz.client.shape.cmd;

import app.client.shape.ToggleShape;

public class OZCMShapeCmd extends OZCOneCmd {
   public OZCMShapeCmd(Object object) {
      super(object);
   }

   public OZCMShapeCmd() {
   }

   public boolean jsFunction_IsShowDividingLine() {
      ToggleShape toggleShape = (ToggleShape)this.m_pComp;
      return toggleShape == null ? false : toggleShape.isFlagBit();
   }

   public void jsFunction_SetShowDividingLine(boolean flag) {
      ToggleShape toggleShape = (ToggleShape)this.m_pComp;
      if (toggleShape == null) {
         return;
      } else {
         toggleShape.setFlagBit(flag);
         toggleShape.markDirty(true);
      }
   }
}
