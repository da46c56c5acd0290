package app.client.shape;

import app.core.DoubleBox;
import app.core.ObjectList;
import oz.client.data.SortableDataSet;
import game.client.util.ExtentTracker;

public class ShapeLayout extends ShapeContext {
  
  protected boolean extended;
  protected boolean horizontal;
  protected boolean keepTogether2;
  private String name;
  private int id;
  public boolean dirty;
  private boolean continuedColumn;
  public boolean dirty2;
  private boolean forced;
  private boolean columnMode;
  private ShapeFrame overlay;
  private ShapeFrame item2;
  protected ObjectList anchorList;
  public ReportPage current;
  private BaseBand parent;
  public ExtentTracker cursor;
  
  // Places the rows of shapes according to the layout type of the context.
  private boolean layoutSequence(ChartShape2 context, SortableDataSet dataSet, int position, BaseBand parent, ObjectList layout, ObjectList sequence) {
    int j;
    int k;
    // An empty sequence returns false at once and leaves the cursor and limit untouched.
    if(sequence.size() < 1) {
      return false;
    }
    String text = "";
    if(text.length() != 0) {
      for(j = 0; j < sequence.size(); j++) {
        ObjectList group = (ObjectList) sequence.get(j);
        for(k = 0; k < group.size(); k++) {
          ((ShapeComponent) group.get(k)).applyText(text, null, 0);
        }
      }
    }
    // The flag is cleared so that column breaks inside this call start from a clean state. The
    // caller's value is put back at the end, so a break made here does not leak out of this call.
    boolean initial = this.continuedColumn;
    this.continuedColumn = false;
    // This remembers where the cursor was before the context is placed. An empty first row puts
    // the cursor back here, and the final clampCursor uses it as the bound.
    double current = this.cursor.getCursor();
    if(!this.extended) {
      this.cursor.setLimit(getWidth());
    }
    this.cursor.setCursor(context.getY());
    // In column mode the usable width shrinks by the width of item2, so shapes stop before it.
    if(this.columnMode && this.item2 != null) {
      this.cursor.setLimit(this.cursor.getLimit() - this.item2.getWidth());
    }
    switch(context.getLayoutType()) {
      case 1: {
        this.cursor.setStart(context.getX());
        ObjectList row = (ObjectList) sequence.get(0);
        if(row == null || row.size() <= 0) {
          this.cursor.setCursor(current);
          return false;
        }
        ObjectList items = ObjectList.create(ShapeComponent.class);
        ShapeComponent item = (ShapeComponent) row.get(0);
        double height = item.getHeight();
        if(extendTo(height)) {
          this.dirty = false;
          layoutPass(layout, parent, dataSet, position);
        }
        items.add(item);
        // The box lets layoutChildren reset the running position to 0 when it starts a fresh pass.
        // The value is read back right after the call.
        DoubleBox t = new DoubleBox(current);
        layoutChildren(context, items, false, dataSet, position, parent, layout, t);
        current = t.value;
        this.cursor.setCursor(this.cursor.getCursor() + height);
        if(this.columnMode) {
          this.cursor.setStart(this.cursor.getStart() + context.getWidth());
        }
        break;
      }
      case 2:
      case 5: {
        this.cursor.setStart(context.getX());
        ObjectList row = (ObjectList) sequence.get(0);
        if(row == null || row.size() <= 0) {
          this.cursor.setCursor(current);
          return false;
        }
        double height = ((ShapeComponent) row.get(0)).getHeight();
        ObjectList items = ObjectList.create(ShapeComponent.class);
        for(j = 0; j < sequence.size(); j++) {
          row = (ObjectList) sequence.get(j);
          if(row.size() != 0) {
            for(k = 0; k < row.size(); k++) {
              items.add(row.get(k));
            }
          }
        }
        if(extendTo(height)) {
          this.dirty = false;
          layoutPass(layout, parent, dataSet, position);
        }
        DoubleBox t = new DoubleBox(current);
        // Type 5 passes true, so a shape that overflows wraps to a new row within the context. It
        // does not move to a new column or call advance.
        layoutChildren(context, items, context.getLayoutType() == 5, dataSet, position, parent, layout, t);
        current = t.value;
        this.cursor.setCursor(this.cursor.getCursor() + height);
        if(this.columnMode) {
          this.cursor.setStart(this.cursor.getStart() + context.getWidth());
        }
        break;
      }
      case 3:
      case 6: {
        this.cursor.setStart(context.getX());
        ObjectList row = (ObjectList) sequence.get(0);
        if(row == null || row.size() <= 0) {
          this.cursor.setCursor(current);
          return false;
        }
        double width = ((ShapeComponent) row.get(0)).getWidth();
        ObjectList items = ObjectList.create(ShapeComponent.class);
        for(j = 0; j < sequence.size(); j++) {
          row = (ObjectList) sequence.get(j);
          if(row.size() != 0) {
            for(k = 0; k < row.size(); k++) {
              items.add(row.get(k));
            }
          }
        }
        // Spaced types check the width of the first shape and may call breakLine before any shape
        // is placed.
        if(canFitHeight(width)) {
          breakLine();
        }
        DoubleBox t = new DoubleBox(current);
        layoutSpaced(context, items, context.getLayoutType() == 6, dataSet, position, parent, layout, t);
        current = t.value;
        break;
      }
      default: {
        ObjectList row = (ObjectList) sequence.get(0);
        if(row == null || row.size() <= 0) {
          // In extended mode an empty context still takes up its height plus the gap. Otherwise
          // the cursor goes back to where it was.
          if(this.extended) {
            this.cursor.setCursor(this.cursor.getCursor() + context.getHeight() + context.getVerticalGap());
            this.cursor.clampCursor(current);
          }
          else {
            this.cursor.setCursor(current);
          }
          return false;
        }
        for(j = 0; j < sequence.size(); j++) {
          this.cursor.setStart(context.getX());
          ObjectList items = (ObjectList) sequence.get(j);
          if(items.size() == 0) {
            continue;
          }
          ShapeComponent shape = (ShapeComponent) items.get(0);
          double y = shape.getHeight();
          if(extendTo(y)) {
            this.dirty = false;
            layoutPass(layout, parent, dataSet, position);
            // A new layout pass has started, so the old cursor position no longer applies and the
            // clamp bound starts from 0.
            current = 0;
          }
          DoubleBox t = new DoubleBox(current);
          layoutChildren(context, items, false, dataSet, position, parent, layout, t);
          current = t.value;
          // The vertical gap goes only between rows. For example, three rows of height 10 with gap
          // 2 advance the cursor by 34, not 36.
          if(j != sequence.size() - 1) {
            this.cursor.setCursor(this.cursor.getCursor() + y + context.getVerticalGap());
          }
          else {
            this.cursor.setCursor(this.cursor.getCursor() + y);
          }
        }
        break;
      }
    }
    // The start moves by the context width once for extended layout and again for column mode, so
    // the next context begins to the right.
    if(this.extended) {
      this.cursor.setStart(this.cursor.getStart() + context.getWidth());
    }
    if(this.columnMode) {
      this.cursor.setStart(this.cursor.getStart() + context.getWidth());
    }
    this.continuedColumn = initial;
    // This keeps the cursor consistent with the position tracked before and during the layout.
    this.cursor.clampCursor(current);
    return true;
  }
  
  private boolean layoutChildren(ChartShape2 context, ObjectList items, boolean flag, SortableDataSet dataSet, int mode, BaseBand parent, ObjectList sequence, DoubleBox layout) {
    double x = 0;
    // The indent is kept only when the context asks for it. Otherwise advance is given 0.
    if(context.keepsIndent()) {
      x = this.cursor.getStart();
    }
    for(int mark = 0; mark < items.size(); mark++) {
      ShapeComponent shape = (ShapeComponent) items.get(mark);
      double width = shape.getWidth();
      double height = shape.getHeight();
      if(canFitHeight(width)) {
        if(flag) {
          this.cursor.setStart(context.getX());
          this.cursor.setCursor(this.cursor.getCursor() + height + context.getVerticalGap());
          if(extendTo(height)) {
            this.dirty = false;
            layoutPass(sequence, parent, dataSet, mode);
            layout.value = 0;
          }
        }
        else if(this.columnMode) {
          // move to the next column, then restore the cursor position
          double offset = this.cursor.getCursor();
          this.cursor.setCursor(layout.value);
          boolean p = this.continuedColumn;
          adjustLeading(this.item2);
          this.continuedColumn = p;
          breakLine();
          adjustBounds(this.overlay, this.item2);
          this.continuedColumn = true;
          this.forced = true;
          this.cursor.setCursor(offset);
        }
        else {
          advance(x);
        }
      }
      shape.setY(this.cursor.getCursor());
      shape.setX(this.cursor.getStart());
      this.current.addItem(shape);
      this.dirty = false;
      this.dirty2 = false;
      // The horizontal gap goes only between shapes in a row, never after the last one.
      if(mark != items.size() - 1) {
        this.cursor.setStart(this.cursor.getStart() + width + context.getHorizontalGap());
      }
    }
    // In column mode the cursor is left alone so the next column can reuse it.
    if(!this.columnMode) {
      advanceCursor();
    }
    return true;
  }
  
  private boolean layoutSpaced(ChartShape2 context, ObjectList items, boolean flag, SortableDataSet dataSet, int mode, BaseBand parent, ObjectList sequence, DoubleBox layout) {
    ShapeComponent shape = null;
    ObjectList sequence2 = ObjectList.create(ShapeComponent.class);
    double x = 0;
    if(context.keepsIndent()) {
      x = this.cursor.getStart();
    }
    for(int mark = 0; mark < items.size(); mark++) {
      shape = (ShapeComponent) items.get(mark);
      double width = shape.getWidth();
      double height = shape.getHeight();
      if(canFitWidth(height)) {
        if(flag) {
          this.cursor.setCursor(context.getY());
          this.cursor.setStart(this.cursor.getStart() + width + context.getHorizontalGap());
          if(canFitHeight(width)) {
            if(this.columnMode) {
              // move to the next column, then restore the cursor position
              double offset = this.cursor.getCursor();
              this.cursor.setCursor(layout.value);
              boolean p = this.continuedColumn;
              adjustLeading(this.item2);
              this.continuedColumn = p;
              breakLine();
              adjustBounds(this.overlay, this.item2);
              this.continuedColumn = true;
              this.forced = true;
              this.cursor.setCursor(offset);
            }
            else {
              advance(x);
            }
          }
        }
        else if(extendTo(height)) {
          this.dirty = false;
          layoutPass(sequence, parent, dataSet, mode);
          layout.value = 0;
        }
      }
      shape.setY(this.cursor.getCursor());
      shape.setX(this.cursor.getStart());
      sequence2.append(shape);
      this.current.addItem(shape);
      this.dirty = false;
      this.dirty2 = false;
      // Without the flag, the last shape does not advance the cursor here; the step after the loop
      // adds its height instead. With the flag, every shape advances, including the last.
      if(mark != items.size() - 1 || flag) {
        this.cursor.setCursor(this.cursor.getCursor() + height + context.getVerticalGap());
      }
    }
    if(!this.columnMode) {
      advanceCursor();
    }
    // After the loop shape holds the last item, so its height is the one added to the maximum Y.
    // For example, shapes at Y 0, 12 and 24 with a last height of 10 leave the cursor at 34.
    shape = (ShapeComponent) items.get(0);
    if(flag) {
      double max = 0;
      for(int mark = 0; mark < items.size(); mark++) {
        shape = (ShapeComponent) items.get(mark);
        max = max > shape.getY() ? max : shape.getY();
      }
      this.cursor.setCursor(max + shape.getHeight());
    }
    else {
      // Without the flag the cursor moves down by the height of the first item.
      this.cursor.setCursor(this.cursor.getCursor() + shape.getHeight());
    }
    return true;
  }
}
