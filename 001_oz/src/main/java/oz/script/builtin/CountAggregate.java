package oz.script.builtin;

import oz.client.data.SortableDataSet;

/**
 * The CountAggregate will walk throughout an aggregate, looking
 * for the number of occurences of a search string.
 */
class CountAggregate
   extends ShapeRangeWriter
{
   /** Found none. */
   private int count = 0;
   
   /** The match we are looking for. */
    private String key;

   /** The search string we are looking for. */
    public CountAggregate(String key) {
        this.key = key;
    }

   /** The count found for the last search. */
    @Override
    public double defaultValue() {
        return (double)count;
    }
    
   /** It returns result after all onRange() and onRangeFull calls. */
    public int getCount ( ) {
        return count;
    }
    
   /** 
    * Counts the matches in the section between first
    * and last.
    */
    @Override
    public void onRange( SortableDataSet dataSet, int columnIndex, int first, int last, boolean isColumn) {
        // This adds the matches of this range to the count.
        count += dataSet.countMatches(columnIndex,first,last,key,isColumn);
    }
    
   /** 
    * Adds the matches of the given range to the count.
    */
    @Override
    public void onRangeFull(SortableDataSet dataSet, int columnIndex,int firstLine,int firstCol,int lastCol,boolean bigEndian, boolean isColumn) {
        // Cached ranges accumulate, so a run over several ranges sums their matches.
        count+= dataSet.countEqualsWithFlag(columnIndex,firstLine,firstCol,lastCol,key, bigEndian, isColumn);
   }
}
