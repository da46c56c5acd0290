/*
 * Stores every page batch it receives, in arrival order, as one entry of an inner list, and does
 * nothing on finish or dispose.
 */
package app.handler.impl;

import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;
import app.handler.ResultHandler;

public class BufferingHandler implements ResultHandler {
  private ObjectList buffer;
  private BaseCanvas view;
  public BufferingHandler() {
    buffer = new ObjectList(ObjectList.class);
  }
  @Override
  public void process(final ObjectList pages, final int pageCount, final boolean success, final boolean reset, final boolean append) {
    buffer.add((Object) pages);
  }
  @Override
  public void finish() { }
  /**
   * Each element is one ObjectList batch exactly as passed to process; the flags and page count
   * are not kept.
   */
  public ObjectList getBuffer() {
    return buffer;
  }
  @Override
  public BaseCanvas getView() {
    return view;
  }
  @Override
  public void dispose() { }
}
