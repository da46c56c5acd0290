/*
 * Holds one annotation: hyperlinks in the order they were added, an alpha that starts at 250 and a
 * layer that starts at 0. TextShape.addAnnotation creates each annotation.
 */
package oz.export.ppt.slide.model;

import app.core.ObjectList;

public class Annotation {
  private ObjectList hyperlinks;
  private int alpha;
  private int layer;

  public Annotation() {
    hyperlinks = new ObjectList(Hyperlink.class);
    alpha = 250;
    layer = 0;
  }

  /**
   * Appends an empty Hyperlink and returns it, so the caller sets its address afterwards.
   */
  public Hyperlink addHyperlink() {
    Hyperlink hyperlink = new Hyperlink();
    hyperlinks.add(hyperlink);
    return hyperlink;
  }

  public void setAlpha(int value) {
    alpha = value;
  }

  public ObjectList getHyperlinks() {
    return hyperlinks;
  }

  public void setLayer(int value) {
    layer = value;
  }

  public int getAlpha() {
    return alpha;
  }

  public int getLayer() {
    return layer;
  }
}
