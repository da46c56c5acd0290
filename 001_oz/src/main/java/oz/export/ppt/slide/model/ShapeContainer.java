/*
 * Holds an ordered list of ShapeLists; addShapeList appends a new empty one and returns it for the
 * caller to fill.
 */
package oz.export.ppt.slide.model;

import app.core.ObjectList;

public class ShapeContainer {
  private ObjectList shapeLists;

  public ShapeContainer() {
    shapeLists = new ObjectList(ShapeList.class);
  }

  public ShapeList addShapeList() {
    ShapeList shapelist = new ShapeList();
    shapeLists.add(shapelist);
    return shapelist;
  }

  public ObjectList getShapeLists() {
    return shapeLists;
  }
}
