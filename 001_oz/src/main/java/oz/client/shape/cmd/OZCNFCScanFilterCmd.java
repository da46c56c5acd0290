/*
 * Gives scripts access to a BooleanShape held in m_pComp. Auto-close is read and written through
 * the shape's auto-select flag, and the setter marks it dirty. ReplaceValue only calls
 * checkEventAllowed on the document. The string passed to it is not read.
 */
package oz.client.shape.cmd;

import oz.client.shape.barcode.BooleanShape;

public class OZCNFCScanFilterCmd extends OZCCompCmd {
   public OZCNFCScanFilterCmd() {
   }

   public OZCNFCScanFilterCmd(Object object) {
      super(object);
   }

   public void jsFunction_ReplaceValue(String string) {
      BooleanShape booleanShape = (BooleanShape)this.m_pComp;
      if (booleanShape == null) {
         return;
      } else {
         booleanShape.document.checkEventAllowed(131072);
      }
   }

   /**
    * The auto-close option is stored as the shape's auto-select flag.
    */
   public void jsFunction_SetAutoClose(boolean flag) {
      BooleanShape booleanShape = (BooleanShape)this.m_pComp;
      if (booleanShape == null) {
         return;
      } else {
         booleanShape.setAutoSelect(flag);
         booleanShape.markDirty(false);
      }
   }

   public boolean jsFunction_IsAutoClose() {
      BooleanShape booleanShape = (BooleanShape)this.m_pComp;
      return booleanShape == null ? false : booleanShape.isAutoSelect();
   }
}
