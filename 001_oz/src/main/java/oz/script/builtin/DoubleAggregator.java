package oz.script.builtin;

import oz.client.data.SortableDataSet;

/**
 * Sums a numeric field. Plain ranges and cached full ranges both add to the stored total.
 */
class DoubleAggregator extends ShapeRangeWriter
{
  private double value = 0.0D;

  public DoubleAggregator()
  {
  }

  @Override
  public double defaultValue()
  {
    return this.value;
  }

  @Override
  public void onRange(SortableDataSet dataset, int id, int rowIndexStart, int rowIndexEnd, boolean allowEmpty)
  {
    // Adds this range's sum to the total.
    this.value += dataset.sumField(id, rowIndexStart, rowIndexEnd, allowEmpty);
  }

  @Override
  public void onRangeFull(SortableDataSet dataset, int id, int nullCount, int rowStart, int rowEnd, boolean ignoreZero, boolean allowEmpty)
  {
    this.value += dataset.sumCached(id, nullCount, rowStart, rowEnd, ignoreZero, allowEmpty);
  }
}
