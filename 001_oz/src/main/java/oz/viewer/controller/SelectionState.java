/*
 * Holds a selected context and an index pair, starting with no selection, startIndex 0 and
 * endIndex -1.
 */
package oz.viewer.controller;

import oz.viewer.settings2.ViewerContext;

public class SelectionState {
  public ViewerContext selection;
  public int startIndex;
  public int endIndex;

  public SelectionState() {
    super();
    this.selection = null;
    this.startIndex = 0;
    this.endIndex = -1;
  }
}
