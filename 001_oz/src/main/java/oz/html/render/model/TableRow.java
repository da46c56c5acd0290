/*
 * One table row: a list of cells, each BorderStyle built with this row as its owner, plus border
 * width, spacing, column span, width with unit, and a CSS class. The settings live on the row
 * itself, and copy duplicates them into a new row.
 */
package oz.html.render.model;

import app.core.OZ;
import app.core.ObjectList;

public class TableRow {
   /**
    * Filled only through addCell, in order.
    */
   private ObjectList cells = new ObjectList(BorderStyle.class);
   private Table table = null;
   /**
    * True only after setBorderWidth, which distinguishes an explicit width from the default.
    */
   private boolean borderWidthSet = false;
   private int borderWidth;
   private int cellSpacing;
   private int colSpan;
   private double width;
   private int widthUnit;
   private String cssClass;

   public TableRow() {
      this.borderWidth = OZ.rgb(0, 0, 0);
      this.cellSpacing = 0;
      this.colSpan = -1;
      this.width = 0.0D;
      this.widthUnit = 1;
      this.cssClass = "";
   }

   /**
    * The new row gets every setting but no cells.
    */
   public TableRow copy() {
      TableRow tr = new TableRow();
      // detaches this row from its table; the copy starts without one
      this.table = null;
      tr.borderWidthSet = this.borderWidthSet;
      tr.borderWidth = this.borderWidth;
      tr.cellSpacing = this.cellSpacing;
      tr.colSpan = this.colSpan;
      tr.width = this.width;
      tr.widthUnit = this.widthUnit;
      tr.cssClass = this.cssClass;
      return tr;
   }

   /**
    * Each cell is handed this row and then appended, so its index equals the cell count before the
    * call.
    */
   public BorderStyle addCell() {
      BorderStyle cell = new BorderStyle(this);
      this.cells.add(cell);
      return cell;
   }

   public int getCellCount() {
      return this.cells.size();
   }

   public BorderStyle getCell(int n) {
      return (BorderStyle)this.cells.get(n);
   }

   public boolean isBorderWidthSet() {
      return this.borderWidthSet;
   }

   public void setBorderWidth(int width) {
      this.borderWidthSet = true;
      this.borderWidth = width;
   }

   public int getBorderWidth() {
      return this.borderWidth;
   }

   /**
    * Without a unit, the width is recorded with unit code 2, unlike the constructor default of 1.
    */
   public void setWidth(double width) {
      this.setWidth(width, 2);
   }

   public void setWidth(double width, int unit) {
      this.width = width;
      this.widthUnit = unit;
   }

   public double getWidth() {
      return this.width;
   }

   public int getWidthUnit() {
      return this.widthUnit;
   }

   public void setCssClass(String val) {
      this.cssClass = val;
   }

   public String getCssClass() {
      return this.cssClass;
   }
}
