/*
 * Moves pages rendered for a source layout into a target layout. It chains batches vertically by
 * carrying the source cursor position from one batch to the next. When a batch's first page is not
 * loading, the target's own listener handles it. Otherwise the children of each page are shifted
 * by the current target cursor and by the horizontal gap between the two owners, then attached to
 * the target's current page. The shared MutableBoolean records whether page items were already
 * added, so repeated items can be suppressed.
 */
package app.handler.impl;

import java.io.IOException;

import common.io.StreamException;
import app.core.MutableBoolean;
import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeLayout;
import app.handler.ResultHandler;

public class PagedLayoutHandler implements ResultHandler {

  private ShapeLayout sourceShape;
  private ShapeLayout targetShape;
  private MutableBoolean state;
  private ObjectList items;
  private boolean firstPage = true;
  private double lastOffset = 0;
  private double deltaX;

  public PagedLayoutHandler(final ShapeLayout source, final ShapeLayout target, final ObjectList pageItems, final MutableBoolean pageState) {
    this.sourceShape = source;
    this.targetShape = target;
    this.items = pageItems;
    this.state = pageState;
    // Horizontal gap between the owners. For example, a source left of 50 and a target left of 20
    // give 30, so a child at left 5 lands at 35.
    deltaX = sourceShape.owner.getBounds().left - targetShape.owner.getBounds().left;
  }
  
  public double getLastOffset() {
    return lastOffset;
  }
  
  @Override
  public void process(final ObjectList pages, final int pageCount, final boolean success, final boolean reset, final boolean append) {
    try{if(false)throw (IOException)null;
    // An empty batch, or one whose first entry is null, leaves the state and lastOffset untouched.
    if (pages.size() < 1) return;
    final ReportPage fst0 = (ReportPage)pages.get(0);
    if (fst0 == null) return;
    if (!fst0.loading) {
      targetShape.prepare();
      targetShape.listener.process(pages, pageCount, success, reset, append);
      // lastOffset is recorded here too, so a later loading batch continues from this point.
      lastOffset = sourceShape.cursor.getStart();
      return;
    }
    if (!firstPage) {
      // Every batch after the first moves the cursor down by the previous source offset. The
      // target is then extended just past its extent and given fresh page items, and the shared
      // flag is cleared so this batch appends items again.
      targetShape.cursor.setStart(targetShape.cursor.getStart() + lastOffset);
      final double h = targetShape.cursor.getExtent();
      targetShape.extendTo(h + 1);
      targetShape.addPageItems(items, null, null, 0);
      if (state != null) state.value = false;
    }
    else {
      firstPage = false;
    }
    // Captured after the cursor move, so every page in this batch uses the same vertical base.
    final double y = targetShape.cursor.getStart();
    boolean suppress = false;
    if (state != null && state.value) suppress = true;
    for(int i=0; i<pages.size(); i++) {
      final ReportPage r = (ReportPage)pages.get(i);
      if (r == null) continue;
      // The first page of a batch fills the current target page; each later page opens a new one.
      if (i > 0) {
        targetShape.newPage();
        if (!suppress) targetShape.appendPageItems(items, null, null, 0, true);
      }
      final ObjectList ls = r.getChildren();
      for(int j=0; j<ls.size(); j++) {
        final ShapeComponent s = (ShapeComponent)ls.get(j);
        s.setTop(y + s.getTop());
        s.setLeft(deltaX + s.getLeft());
        targetShape.current.addChild((ShapeComponent)ls.get(j));
        // The dirty flags are cleared after each child is added.
        targetShape.dirty = false;
        targetShape.dirty2 = false;
      }
    }
    // The flag is set only when this batch actually appended items, which keeps it true for later
    // batches that suppress.
    if (!suppress && state != null) state.value = true;
    // After filling, the target steps back, and the source cursor start is stored as the offset
    // for the next batch.
    targetShape.stepBack(false);
    lastOffset = sourceShape.cursor.getStart();
    }catch(IOException __dummy_exception__){throw new StreamException(__dummy_exception__);}}

  @Override
  public BaseCanvas getView() {
    return null;
  }

  @Override
  public void finish() { }

  @Override
  public void dispose() { }
}
