/*
 * Holds a page's element registries together with the page position, four border values, a
 * visibility flag and a copy count. addItem creates each ElementRegistry and appends it to the
 * list that getItems returns. Borders are read and written by side number through setBorder and
 * getBorder, which use the same numbers 1 to 4 for top, right, bottom and left.
 */
package oz.export.elements;

import app.core.ObjectList;

public class PageLayout {
   /**
    * The list is typed to ElementRegistry and only grows through addItem.
    */
   private ObjectList m_items = new ObjectList(ElementRegistry.class);
   private double m_leftA = (double)0.0F;
   private double m_topA = (double)0.0F;
   private double m_topB = (double)0.0F;
   private double m_rightA = (double)0.0F;
   private double m_bottomA = (double)0.0F;
   private double m_leftB = (double)0.0F;
   /**
    * A page starts visible, with one copy and every position and border value at 0.
    */
   private boolean m_visible = true;
   private int m_copies = 1;

   public ElementRegistry addItem() {
      ElementRegistry item = new ElementRegistry();
      this.m_items.add(item);
      return item;
   }

   public ObjectList getItems() {
      return this.m_items;
   }

   public void setPageLeft(double value) {
      this.m_leftA = value;
   }

   public double getPageLeft() {
      return this.m_leftA;
   }

   public void setPageTop(double value) {
      this.m_topA = value;
   }

   public double getPageTop() {
      return this.m_topA;
   }

   // side 0 sets all four sides, 1 to 4 set a single side
   public void setBorder(int side, double value) {
      // Side numbers outside 0 to 4 match no case, and the call changes nothing.
      switch (side) {
         case 0:
            this.m_topB = value;
            this.m_rightA = value;
            this.m_bottomA = value;
            this.m_leftB = value;
            break;
         case 1:
            this.m_topB = value;
            break;
         case 2:
            this.m_rightA = value;
            break;
         case 3:
            this.m_bottomA = value;
            break;
         case 4:
            this.m_leftB = value;
      }

   }

   /**
    * No case handles side 0. After setBorder(0, 5.0) fills all four sides, getBorder(0) still
    * returns 0.0, while getBorder(1) returns 5.0.
    */
   public double getBorder(int side) {
      if (side == 1) {
         return this.m_topB;
      } else if (side == 2) {
         return this.m_rightA;
      } else if (side == 3) {
         return this.m_bottomA;
      } else {
         return side == 4 ? this.m_leftB : (double)0.0F;
      }
   }

   public void setVisible(boolean visible) {
      this.m_visible = visible;
   }

   public boolean isVisible() {
      return this.m_visible;
   }

   public void setCopies(int copies) {
      this.m_copies = copies;
   }
}
