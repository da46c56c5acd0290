/*
 * Holds an ordered list of shapes with a width and height that are capped at 4000. createShape
 * maps a kind constant to a shape subclass, stamps that kind on the shape and appends it.
 * getPictures then filters the list by the stamped kind.
 */
package oz.export.ppt.slide.model;

import app.core.ObjectList;

public class ShapeList {
  /**
   * Kind codes for createShape that are also stored as each shape's kind, so getPictures depends
   * on PICTURE matching the class built for it.
   */
  public static final int TEXT = 0;
  public static final int OUTLINE = 1;
  public static final int STROKE_STYLE = 2;
  public static final int SHADOWS_STYLE = 3;
  public static final int LINE = 4;
  public static final int PICTURE = 5;
  public static final int DATA_SERIES = 7;

  private ObjectList shapes;
  private double width;
  private double height;

  public ShapeList() {
    shapes = new ObjectList(Shape.class);
    width = 0.0D;
    height = 0.0D;
  }

  /**
   * Any unknown code, 6 included, yields a plain Shape. The code is still stored as its kind, and
   * the shape is appended in creation order.
   */
  public Shape createShape(int type) {
    Object obj = null;
    if (type == TEXT)
      obj = new TextShape();
    else if (type == LINE)
      obj = new LineShape();
    else if (type == SHADOWS_STYLE)
      obj = new Shadow();
    else if (type == OUTLINE)
      obj = new Outline();
    else if (type == STROKE_STYLE)
      obj = new StrokeStyle();
    else if (type == DATA_SERIES)
      obj = new DataSeries();
    else if (type == PICTURE)
      obj = new PictureShape();
    else
      obj = new Shape();
    Shape shape = (Shape) obj;
    shape.setKind(type);
    shapes.add(shape);
    return shape;
  }

  public ObjectList getShapes() {
    return shapes;
  }

  public void setWidth(double value) {
    // Only the upper bound is enforced: 5000 becomes 4000, while a negative value is stored as
    // given.
    if (value > 4000D){
      value = 4000D;
    }
    width = value;
  }

  public void setHeight(double d) {
    if (d > 4000D){
      d = 4000D;
    }
    height = d;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public ObjectList getPictures() {
    ObjectList objectlist = new ObjectList(PictureShape.class);
    // The filter checks the kind, not the class, so the cast holds only while kind 5 stays on
    // PictureShape instances, as createShape assigns it.
    for (int i = 0; i < shapes.size(); i++) {
      Shape shape = (Shape) shapes.get(i);
      if (shape.getKind() == PICTURE)
        objectlist.add((PictureShape) shape);
    }
    return objectlist;
  }
}
