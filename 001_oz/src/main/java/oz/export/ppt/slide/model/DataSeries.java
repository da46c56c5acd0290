/*
 * Collects chart data points in insertion order and keeps a parallel list with one slot per series
 * index that holds that series' leftmost point. addPoint is the only shown path into both lists.
 * It grows the slot list on demand with placeholder points and puts the new point in a slot that
 * is empty or whose point lies further right.
 */
package oz.export.ppt.slide.model;

import app.core.ObjectList;

public class DataSeries extends Shape {
  private ObjectList points;
  private ObjectList seriesRows;
  private int seriesCount;
  private int pointCount;

  public DataSeries() {
    points = new ObjectList(DataPoint.class);
    seriesRows = new ObjectList(DataPoint.class);
    seriesCount = 0;
    pointCount = 0;
  }

  public DataPoint addPoint(double left, double top, int pointIndex, int seriesIndex, int size) {
    DataPoint dp = new DataPoint();
    dp.setLeft(left);
    dp.setTop(top);
    dp.setIndex(pointIndex);
    dp.setSeriesIndex(seriesIndex);
    dp.setSize(size);
    points.add(dp);
    // fill missing series slots with placeholders, marked by the label-visible flag
    DataPoint dp2;
    // Example: with no slots and seriesIndex 2, the loop adds three placeholders, for indices 0, 1
    // and 2.
    for (; seriesRows.size() <= seriesIndex; seriesRows.add(dp2)) {
      dp2 = new DataPoint();
      dp2.setLabelVisible(true);
    }
    // each series slot keeps its leftmost point
    DataPoint dp3 = (DataPoint) seriesRows.get(seriesIndex);
    // The comparison is strict, so a tie keeps the earlier point: a slot holding left 30 takes a
    // point at left 10 but not another point at 30.
    if (dp3.isLabelVisible())
      seriesRows.set(seriesIndex, dp);
    else if (dp3.getLeft() > dp.getLeft())
      seriesRows.set(seriesIndex, dp);
    return dp;
  }

  public ObjectList getPoints() {
    return points;
  }

  public ObjectList getSeriesRows() {
    return seriesRows;
  }

  public void setSeriesCount(int value) {
    seriesCount = value;
  }

  public void setPointCount(int value) {
    pointCount = value;
  }
}
