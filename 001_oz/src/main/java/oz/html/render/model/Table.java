/*
 * Describes a table for layout: an ordered list of TableRows plus border, spacing, padding, size,
 * scale and colour settings, with a lazily created ChildBuffer. Width and height are not stored
 * results; each measure call builds a fresh TableSizer over this table, gives it the canvas, font
 * context and available width, and returns its preferred size. Rows are appended through newRow or
 * addRow and read back by index or as first or last, with absent rows returned as null.
 * finishChildren must be called before getChildren returns anything but null.
 */
package oz.html.render.model;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.canvas.BaseCanvas;
import app.html.tree.CellDecoration;
import app.html.tree.TableSizer;

public class Table extends LayoutNode {
   /**
    * Rows are kept in insertion order, so index n is the n-th row added.
    */
   private ObjectList rows;
   private double cellSpacing;
   private int borderStyle;
   private int cellPadding;
   private int columns;
   /**
    * Set by setBorderWidth, so callers can tell an explicit border width from the constructor
    * default.
    */
   private boolean borderWidthSet;
   private int borderWidth;
   /**
    * Both selection indexes start at -1.
    */
   private int selectedRow;
   private int selectedColumn;
   /** CSS border-collapse: 0 default, 1 inherit, 2 collapse, 3 separate. */
   private int borderCollapse;
   /**
    * Width and height are each paired with a unit code, and both codes default to 1.
    */
   private double height;
   private int heightUnit;
   private double width;
   private int widthUnit;
   private Dimensions size;
   private double scale;
   private int layer;
   private int backgroundColor;
   private int depth;
   /**
    * Stays null until the first finishChildren call.
    */
   private ChildBuffer children;

   public Table(CellDecoration d) {
      super(d);
      this.rows = new ObjectList(TableRow.class);
      this.backgroundColor = 15790095;
      this.layer = 0;
      this.cellSpacing = 0.0D;
      this.borderStyle = OZ.rgb(0, 0, 0);
      this.cellPadding = OZ.rgb(0, 0, 0);
      this.columns = OZ.rgb(0, 0, 0);
      this.borderWidth = OZ.rgb(255, 255, 255);
      this.borderWidthSet = false;
      this.selectedRow = -1;
      this.selectedColumn = -1;
      this.height = 0.0D;
      this.width = 0.0D;
      this.heightUnit = 1;
      this.widthUnit = 1;
      this.size = new Dimensions(1.0D, 1.0D);
      this.scale = 1.0D;
      this.depth = 0;
      this.children = null;
   }

   /**
    * The copy gets every setting, shares the same Dimensions object and starts at depth 0. Rows
    * and the child buffer are not carried over.
    */
   @Override
   public LayoutNode copy() {
      Table t = new Table(this.getContext());
      t.copyFrom(this);
      t.backgroundColor = this.backgroundColor;
      t.layer = this.layer;
      t.cellSpacing = this.cellSpacing;
      t.borderStyle = this.borderStyle;
      t.cellPadding = this.cellPadding;
      t.columns = this.columns;
      t.borderWidth = this.borderWidth;
      t.borderWidthSet = this.borderWidthSet;
      t.selectedRow = this.selectedRow;
      t.selectedColumn = this.selectedColumn;
      t.borderCollapse = this.borderCollapse;
      t.height = this.height;
      t.width = this.width;
      t.heightUnit = this.heightUnit;
      t.widthUnit = this.widthUnit;
      t.size = this.size;
      t.scale = this.scale;
      t.depth = 0;
      return t;
   }

   /**
    * Creates an empty row and appends it, returning it so that the caller can fill its cells.
    */
   public TableRow newRow() {
      TableRow row = new TableRow();
      this.addRow(row);
      return row;
   }

   public void addRow(TableRow row) {
      this.rows.add(row);
   }

   /**
    * Does nothing on an empty table.
    */
   public void removeLastRow() {
      if (!this.rows.isEmpty()) {
         this.rows.remove(this.rows.size() - 1);
      }
   }

   public TableRow getFirstRow() {
      return this.rows.isEmpty() ? null : (TableRow)this.rows.first();
   }

   public TableRow getLastRow() {
      return this.rows.isEmpty() ? null : (TableRow)this.rows.get(this.rows.size() - 1);
   }

   public int getRowCount() {
      return this.rows.size();
   }

   /**
    * Only indexes at or past the row count give null; a negative n is passed straight to the list.
    */
   public TableRow getRow(int n) {
      return this.rows.size() <= n ? null : (TableRow)this.rows.get(n);
   }

   /**
    * Any call, even one passing the default value, marks the width as explicitly set.
    */
   public void setBorderWidth(int width) {
      this.borderWidthSet = true;
      this.borderWidth = width;
   }

   public int getBorderWidth() {
      return this.borderWidth;
   }

   public boolean isBorderWidthSet() {
      return this.borderWidthSet;
   }

   public void setCellSpacing(double val) {
      this.cellSpacing = val;
   }

   public double getCellSpacing() {
      return this.cellSpacing;
   }

   public void setBorderStyle(int style) {
      this.borderStyle = style;
   }

   public int getBorderStyle() {
      return this.borderStyle;
   }

   public void setHeight(double val, int unit) {
      this.height = val;
      this.heightUnit = unit;
   }

   public double getHeight() {
      return this.height;
   }

   public int getHeightUnit() {
      return this.heightUnit;
   }

   public void setWidth(double val, int unit) {
      this.width = val;
      this.widthUnit = unit;
   }

   public double getWidth() {
      return this.width;
   }

   public int getWidthUnit() {
      return this.widthUnit;
   }

   public Dimensions getSize() {
      return this.size;
   }

   public void setSize(Dimensions val) {
      this.size = val;
   }

   public double getScale() {
      return this.scale;
   }

   public void setScale(double val) {
      this.scale = val;
   }

   public int getLayer() {
      return this.layer;
   }

   public void setLayer(int val) {
      this.layer = val;
   }

   public int getBackgroundColor() {
      return this.backgroundColor;
   }

   public void setBackgroundColor(int val) {
      this.backgroundColor = val;
   }

   /**
    * Each call builds a new sizer, so no layout result is kept between width and height
    * measurement. The which argument is not used.
    */
   @Override
   public double measureWidth(int which, double availWidth, BaseCanvas graphics, boolean full, double fontSize, int baseFont) {
      TableSizer sizer = new TableSizer(this);
      sizer.setContext(graphics, full, 0.0D, fontSize, baseFont);
      // height is left practically unbounded
      sizer.setExtents(availWidth, 2.68435455E8D);
      return sizer.getPreferredWidth();
   }

   /**
    * Uses the same sizer setup as measureWidth but returns the preferred height. parentHeight is
    * not consulted.
    */
   @Override
   public double measureHeight(double availWidth, BaseCanvas graphics, boolean full, double fontSize, double parentHeight, int baseFont) {
      TableSizer sizer = new TableSizer(this);
      sizer.setContext(graphics, full, 0.0D, fontSize, baseFont);
      sizer.setExtents(availWidth, 2.68435455E8D);
      return sizer.getPreferredHeight();
   }

   public int getBorderCollapse() {
      return this.borderCollapse;
   }

   public void setBorderCollapse(int mode) {
      this.borderCollapse = mode;
   }

   public void setCellPadding(int pad) {
      this.cellPadding = pad;
   }

   public int getCellPadding() {
      return this.cellPadding;
   }

   public void setColumns(int val) {
      this.columns = val;
   }

   public int getColumns() {
      return this.columns;
   }

   public void setDepth(int depth) {
      this.depth = depth;
   }

   public int getDepth() {
      return this.depth;
   }

   /**
    * A table counts as resolved only when it has no rows.
    */
   @Override
   public boolean isResolved() {
      return this.rows == null || this.rows.count() == 0;
   }

   /**
    * The first call creates an open buffer, and any later call closes it.
    */
   public void finishChildren() {
      if (this.children == null) {
         this.children = new ChildBuffer();
      } else {
         this.children.close();
      }

   }

   public ChildBuffer getChildren() {
      return this.children;
   }
}
