package oz.script.builtin;

import oz.client.data.SortableDataSet;

/**
 * Int counterpart of DoubleAggregator. A plain range adds an int sum to the value, while cached
 * ranges add counts, not sums.
 */
class IntAggregator extends ShapeRangeWriter
{
  private int value = 0;

  public IntAggregator()
  {
  }

  @Override
  public double defaultValue()
  {
    return this.value;
  }

  public int getValue() {
    return this.value;
  }

  @Override
  public void onRange(SortableDataSet dataset, int id, int rowIndexStart, int rowIndexEnd, boolean allowEmpty)
  {
    // The field id is not passed here.
    this.value += dataset.sumAsInt(rowIndexStart, rowIndexEnd, allowEmpty);
  }

  @Override
  public void onRangeFull(SortableDataSet dataset, int id, int nullCount, int rowStart, int rowEnd, boolean ignoreZero, boolean allowEmpty)
  {
    this.value += dataset.countCached(id, rowStart, rowEnd, ignoreZero, allowEmpty);
  }
}
