/*
 * Receives rendered page batches through process, completes the run with finish, exposes a canvas,
 * and can be disposed.
 */
package app.handler;

import app.core.Disposable;
import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;

public interface ResultHandler extends Disposable {
  public void process(final ObjectList pages, final int pageCount, final boolean success, final boolean reset, final boolean append);
  public void finish();
  public BaseCanvas getView();
}
