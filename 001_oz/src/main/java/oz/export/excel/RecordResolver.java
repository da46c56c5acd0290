/*
 * Exposes indexed lookup and a count of RecordEntry items by delegating to private helpers, which
 * return null and 0 for any input.
 */
package oz.export.excel;

import oz.export.excel.record.RecordEntry;

public class RecordResolver {
   private RecordEntry findRecord(int index) {
      return null;
   }

   private int countRecords() {
      return 0;
   }

   public RecordEntry getRecord(int index) {
      return findRecord(index);
   }

   public int getCount() {
      return countRecords();
   }
}
