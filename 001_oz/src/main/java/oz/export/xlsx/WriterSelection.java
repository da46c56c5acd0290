package oz.export.xlsx;

import app.export.excel.model.Anchor;
import app.export.excel.model.Picture;
import app.export.excel.model.Shape;

/**
 * Holds a shape or a picture, never both. Setting one clears the other. A picture gets a new
 * Anchor as its secondary style.
 */
class WriterSelection
{
  public Shape shape;
  public Picture picture;
  public Anchor primary;
  public Anchor secondary;

  public void setShape(Shape shape)
  {
    this.shape = shape;
    picture = null;
    primary = shape.getPrimaryAnchor();
    secondary = shape.getSecondaryAnchor();
  }

  public void setPicture(Picture picture)
  {
    shape = null;
    this.picture = picture;

    primary = picture.getAnchor();
    secondary = new Anchor();
  }
}
