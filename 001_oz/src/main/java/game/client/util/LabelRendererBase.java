/*
 * Package-private abstract contract for label renderers. It exposes offsets read by callers, a
 * layoutBegin/layoutEnd pair framing a layout pass, and per-segment measurement. It also has four
 * builders returning label strings for a cell rectangle given another renderer and an IntRef
 * index, plus text and visibility keyed by level and index. The offsets are only read here.
 */
package game.client.util;

import app.core.IntRef;

abstract class LabelRendererBase {
  protected int offsetX,offsetY;

  public int getOffsetX() { return offsetX;}
  public int getOffsetY() { return offsetY;}

  public abstract void layoutBegin(int width,int height);
  public abstract void layoutEnd(int width,int height);
  public abstract double measureSegment(int index, int segmentCount);
  public abstract String buildHorizontalLabel(
    int x,int y,int width,int height,
    LabelRendererBase xLabelLayout,IntRef index);
  public abstract String buildVerticalLabel(int x,int y,int width,int height,
                                            LabelRendererBase yLabelLayout,IntRef index);
  public abstract String buildTickLabel(int x,int y,int width,int height,
                                        LabelRendererBase xTickLayout,IntRef index);
  public abstract String buildGridLabel(int x,int y,int width,int height,
                                        LabelRendererBase xTickLayout,IntRef index);
  public abstract void setLabelText(int level, int index, String value);
  public abstract String getLabelText(int level, int index);
  public abstract boolean isLabelVisible(int level, int index);
}
