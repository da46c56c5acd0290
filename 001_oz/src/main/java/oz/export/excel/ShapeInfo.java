/*
 * Holds a shape's position and size, its spreadsheet anchor cells, z-order, text, name and
 * visibility, together with the page and item index needed to fetch the shape again. The
 * constructor copies geometry from the given component, and resolveShape later looks the component
 * up by index in the page's item list.
 */
package oz.export.excel;

import app.core.ObjectList;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;

public class ShapeInfo {
  public double posX;
  public double posY;
  public double width;
  public double height;
  public int anchorRow;
  public int anchorCol;
  public int endRow;
  public int endCol;
  public int zOrder;
  public String text;
  public String name;
  public boolean visible;
  public ReportPage shape;
  public int index;

  public ShapeInfo(ShapeComponent shapeParent, ReportPage shape, int index) {
    this.shape = shape;
    this.index = index;
    if (shapeParent != null) {
      this.posX = shapeParent.getX();
      this.posY = shapeParent.getY();
      this.width = shapeParent.getWidth();
      this.height = shapeParent.getHeight();
    }
    else {
      this.posX = 0;
      this.posY = 0;
      this.width = 0;
      this.height = 0;
    }
    // -1 marks the anchor cells and z-order as not yet assigned; text starts empty and visible
    // false.
    this.anchorRow = -1;
    this.anchorCol = -1;
    this.endRow = -1;
    this.endCol = -1;
    this.zOrder = -1;
    this.text = "";
    this.visible = false;
  }

  /**
   * Returns null only when no page is held; otherwise, if the item list is too short for index,
   * the page is cached again before the item at index is cast and returned.
   */
  public ShapeComponent resolveShape(oz.viewer.layout.PageManager layoutManager) {
    if (shape == null) {
      return null;
    }

    ObjectList temp = shape.getItems();
    if ( (temp.size() <= index)) {
      // the page may have been paged out; load it again before looking up the shape
      layoutManager.cachePage(shape);
      temp = shape.getItems();
    }
    return (ShapeComponent) temp.get(index);
  }


}
