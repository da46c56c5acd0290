/*
 * Models one chart data point as a text shape with a series index, a point index, x and y values,
 * a size, display flags and table-cell span settings. DataSeries.addPoint creates these points and
 * sets the position, both indices and the size; every other field stays at zero or false until a
 * caller sets it. DataSeries treats a stored point whose labelVisible flag is true as an empty
 * series slot, so a real point keeps that flag false while it holds a slot.
 */
package oz.export.ppt.slide.model;

public class DataPoint extends TextShape {
  private int index;
  private int seriesIndex;
  private int xValue;
  private int yValue;
  private int size;
  private boolean visible;
  private boolean highlighted;
  private boolean labelVisible;

  public DataPoint() {
    seriesIndex = 0;
    index = 0;
    xValue = 0;
    yValue = 0;
    size = 0;
    visible = false;
    highlighted = false;
    labelVisible = false;
  }

  public void setSeriesIndex(int value) {
    seriesIndex = value;
  }

  public int getSeriesIndex() {
    return seriesIndex;
  }

  public void setIndex(int value) {
    index = value;
  }

  public void setXValue(int value) {
    xValue = value;
  }

  public int getXValue() {
    return xValue;
  }

  public void setYValue(int value) {
    yValue = value;
  }

  public int getYValue() {
    return yValue;
  }

  public void setVisible(boolean flag) {
    visible = flag;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setHighlighted(boolean flag) {
    highlighted = flag;
  }

  public void setSize(int value) {
    size = value;
  }

  public int getSize() {
    return size;
  }

  public void setLabelVisible(boolean flag) {
    labelVisible = flag;
  }

  public boolean isLabelVisible() {
    return labelVisible;
  }

  /**
   * The constructor does not set these span fields, so colSpan and rowSpan start at 0 and
   * verticallyMerged starts at false.
   */
  private int colSpan;
  private int rowSpan;
  private boolean verticallyMerged;

  /** Columns the cell spans; 0 or 1 for a plain cell. */
  public void setColSpan(int value) {
    colSpan = value;
  }

  public int getColSpan() {
    return colSpan;
  }

  public void setRowSpan(int value) {
    rowSpan = value;
  }

  public int getRowSpan() {
    return rowSpan;
  }

  /** Set on a cell covered by a merged cell above it. */
  public void setVerticallyMerged(boolean flag) {
    verticallyMerged = flag;
  }

  public boolean isVerticallyMerged() {
    return verticallyMerged;
  }
}
