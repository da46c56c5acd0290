/*
 * Exposes a Gantt-style component to scripts as jsFunction_ methods that read and write properties
 * on the Anchor held in m_pComp. Each method casts m_pComp to Anchor. When no component is
 * attached, getters return false or "" and setters return without effect. The title and row-pivot
 * fix flags and the ODI and data set names pass straight through. The fit-to-right-margin mode is
 * turned between names and the codes 0 to 2.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.client.shape.Anchor;

public class OZCGanttCmd extends OZCCompCmd {
   public OZCGanttCmd(Object object) {
      super(object);
   }

   public OZCGanttCmd() {
   }

   /**
    * Reports false rather than failing when no component is attached.
    */
   public boolean jsFunction_IsFixTitle() {
      Anchor anchor = (Anchor)this.m_pComp;
      return anchor == null ? false : anchor.isFixTitle();
   }

   public void jsFunction_SetFixTitle(boolean flag) {
      Anchor anchor = (Anchor)this.m_pComp;
      if (anchor == null) {
         return;
      } else {
         anchor.setFixTitle(flag);
      }
   }

   public boolean jsFunction_IsFixRowPivot() {
      Anchor anchor = (Anchor)this.m_pComp;
      return anchor == null ? false : anchor.isFixRowPivot();
   }

   public void jsFunction_SetFixRowPivot(boolean flag) {
      Anchor anchor = (Anchor)this.m_pComp;
      if (anchor == null) {
         return;
      } else {
         anchor.setFixRowPivot(flag);
      }
   }

   public String jsFunction_GetODIName() {
      Anchor anchor = (Anchor)this.m_pComp;
      return anchor == null ? "" : anchor.getODIName();
   }

   /**
    * The name goes through OZ.requireText before it is stored.
    */
   public void jsFunction_SetODIName(String string) {
      Anchor anchor = (Anchor)this.m_pComp;
      if (anchor == null) {
         return;
      } else {
         anchor.setODIName(OZ.requireText(string));
      }
   }

   public String jsFunction_GetDataSetName() {
      Anchor anchor = (Anchor)this.m_pComp;
      return anchor == null ? "" : anchor.getDataSetName();
   }

   public void jsFunction_SetDataSetName(String string) {
      Anchor anchor = (Anchor)this.m_pComp;
      if (anchor == null) {
         return;
      } else {
         anchor.setDataSetName(OZ.requireText(string));
      }
   }

   /**
    * Maps fit codes 0, 1 and 2 to "None", "LastHorizontalPage" and "AllPages". Any other code
    * falls back to "None". Unlike the other accessors, this one casts and calls m_pComp with no
    * null guard.
    */
   public String jsFunction_GetFitToRightMargin() {
      int i = ((Anchor)this.m_pComp).getFitMode();
      String string = "None";
      switch (i) {
         case 0:
            string = "None";
            break;
         case 1:
            string = "LastHorizontalPage";
            break;
         case 2:
            string = "AllPages";
      }

      return string;
   }

   /**
    * Matching is exact and case-sensitive: "AllPages" sets code 2, but "allpages" matches no
    * branch and leaves the current mode unchanged.
    */
   public void jsFunction_SetFitToRightMargin(String string) {
      Anchor anchor = (Anchor)this.m_pComp;
      if (anchor == null) {
         return;
      } else {
         string = OZ.requireText(string);
         if (string.equals("None")) {
            anchor.setFitMode(0);
         } else if (string.equals("LastHorizontalPage")) {
            anchor.setFitMode(1);
         } else if (string.equals("AllPages")) {
            anchor.setFitMode(2);
         }

      }
   }
}
