/*
 * Decorates another handler. It numbers each incoming page across all batches and moves every
 * child shape by the page's layout bounds plus a settable offset. An extra horizontal amount from
 * the layout is added depending on the border side and whether the page is odd or even. The pages
 * are then forwarded with success and reset forced to false.
 */
package app.handler.impl;

import app.core.ObjectList;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.handler.ResultHandler;

public class OffsetHandler implements ResultHandler {
  private ResultHandler next;
  private BaseCanvas view;
  /**
   * Running page number, starting at 1 for the first page ever seen; it is not reset between
   * batches.
   */
  private int index;
  private double offsetX;
  private double offsetY;
  public OffsetHandler ( final ResultHandler next, final BaseCanvas canvas ) {
    this.next = next;
    index = 0;
    view = canvas;
    offsetX = 0;
    offsetY = 0;
  }
  @Override
  public void process(final ObjectList pages, final int pageCount, final boolean success, final boolean reset, final boolean append) {
    for(int i=0; i<pages.size(); i++) {
      final ReportPage r = (ReportPage)pages.get(i);
      ++index;
      r.layoutId = index;
      final Rect k = r.getLayout().getBounds();
      double y1 = k.top + offsetY;
      double x1 = k.left + offsetX;
      final double mrgn = r.getLayout().getAngle();
      final int side = r.getLayout().getBorder();
      // Side 0 always adds mrgn. Side 1 adds it to odd page numbers and side 2 to even ones. For
      // example, layoutId 3 gives (3-1)%2 = 0, so side 1 shifts the page and side 2 does not.
      // Other sides add nothing.
      if (side == 0) {
        x1 += mrgn;
      }
      else if (side == 1) {
        if (((r.layoutId-1) % 2) == 0) x1 += mrgn;
      }
      else if (side == 2) {
        if (((r.layoutId-1) % 2) != 0) x1 += mrgn;
      }
      final ObjectList ls = r.getChildren();
      for(int j=0; j<ls.size(); j++) {
        final ShapeComponent s = (ShapeComponent)ls.get(j);
        s.setLeft(x1 + s.getLeft());
        s.setTop(y1 + s.getTop());
      }
    }
    // The original flags are dropped except append.
    next.process(pages, pageCount, false, false, append);
  }
  @Override
  public void finish() { }
  @Override
  public BaseCanvas getView() {
    return null;
  }
  @Override
  public void dispose() { }
  /**
   * The offset applies only to batches processed after it is set.
   */
  public void setOffsetX(final double value) {
    offsetX = value;
  }
  public void setOffsetY(final double value) {
    offsetY = value;
  }
  public int getIndex() {
    return index;
  }
}
