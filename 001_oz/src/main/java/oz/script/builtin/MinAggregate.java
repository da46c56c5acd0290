package oz.script.builtin;

import app.core.DoubleArray;
import app.core.OZ;
import oz.client.data.SortableDataSet;

/**
 * The MinAggregate will walk throughout an aggregate, looking
 * for the minimum value in the domain range.
 */
class MinAggregate
   extends ShapeRangeWriter
{
   /** Started out at the largest possible value. */
   private double minimum = Double.MAX_VALUE;

   /** Constructs. */
    public MinAggregate() {}

   /** The minimum value found, or 0 if none was found. */
    @Override
    public double defaultValue() {
        // MAX_VALUE is the sentinel for no range seen, so an empty aggregate yields 0 instead of
        // MAX_VALUE.
        return (minimum == Double.MAX_VALUE)? 0.0: minimum;
    }
    
   /** 
    * Takes the minimum of the section between first
    * and last.
    */
    @Override
    public void onRange(SortableDataSet dataSet, int columnIndex, int first, int last, boolean isColumn) {
        // This combines the range's minimum with the running minimum; index 1 of the min/max
        // pair is used as the minimum.
        minimum = OZ.minDouble(minimum, dataSet.getMinMax(columnIndex,first,last, isColumn).getAt(1));
    }
    
   /** 
    * Combines the current minimum with the minimum of the given range.
    */
    @Override
    public void onRangeFull(SortableDataSet dataSet, int columnIndex,int firstLine,int firstCol,int lastCol,boolean bigEndian, boolean isColumn) {
        DoubleArray minMax = dataSet.averageCached(columnIndex, firstLine, firstCol, lastCol, bigEndian, isColumn);
        // Folds each cached range into the running minimum, so calls accumulate across ranges.
        minimum = OZ.minDouble(minimum, minMax.getAt(1));
   }
}
