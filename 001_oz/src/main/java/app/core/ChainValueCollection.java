/*
 * Live value view over an IndexedStrings chain: size and clear delegate to it and iteration uses
 * ChainValueIterator. contains and remove walk the entries from firstEntry through nextEntry and
 * compare values with IndexedStrings.access$2100.
 */
package app.core;

import java.util.AbstractCollection;
import java.util.Iterator;

class ChainValueCollection extends AbstractCollection {
   final IndexedStrings strings;

   ChainValueCollection(IndexedStrings strings) {
      this.strings = strings;
   }

   public Iterator iterator() {
      return new ChainValueIterator(this.strings);
   }

   public int size() {
      return this.strings.entryCount();
   }

   public boolean contains(Object value) {
      IndexEntry entry = this.strings.firstEntry();

      do {
         if (entry == null) {
            return false;
         }

         if (IndexedStrings.access$2100(entry.value(), value)) {
            return true;
         }

         entry = this.strings.nextEntry(entry);
      } while(true);
   }

   /**
    * Removes only the first entry in chain order whose value matches, then stops, so later entries
    * with the same value stay.
    */
   public boolean remove(Object value) {
      for(IndexEntry entry = this.strings.firstEntry(); entry != null; entry = this.strings.nextEntry(entry)) {
         if (IndexedStrings.access$2100(entry.value(), value)) {
            this.strings.removeEntry(entry);
            return true;
         }
      }

      return false;
   }

   public void clear() {
      this.strings.clearEntries();
   }
}
