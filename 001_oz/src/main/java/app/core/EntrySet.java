/*
 * Live entry-set view of an IndexedStrings: size and clear go straight to it and iteration uses
 * ChainEntryIterator. Membership and removal accept only IndexEntry objects, look the key up with
 * findEntry and require the stored value to match through IndexedStrings.access$2100.
 */
package app.core;

import java.util.AbstractSet;
import java.util.Iterator;

class EntrySet extends AbstractSet {
   final IndexedStrings strings;

   EntrySet(IndexedStrings strings) {
      this.strings = strings;
   }

   public Iterator iterator() {
      return new ChainEntryIterator(this.strings);
   }

   public boolean contains(Object candidate) {
      if (!(candidate instanceof IndexEntry)) {
         return false;
      } else {
         IndexEntry entry = (IndexEntry)candidate;
         Object value = entry.value();
         IndexEntry stored = this.strings.findEntry(entry.key());
         return stored != null && IndexedStrings.access$2100(stored.value(), value);
      }
   }

   public boolean remove(Object candidate) {
      if (!(candidate instanceof IndexEntry)) {
         return false;
      } else {
         IndexEntry entry = (IndexEntry)candidate;
         Object value = entry.value();
         IndexEntry stored = this.strings.findEntry(entry.key());
         // Removes the stored entry rather than the argument, so a detached entry with an equal
         // key and value still removes the mapping.
         if (stored != null && IndexedStrings.access$2100(stored.value(), value)) {
            this.strings.removeEntry(stored);
            return true;
         } else {
            return false;
         }
      }
   }

   public int size() {
      return this.strings.entryCount();
   }

   public void clear() {
      this.strings.clearEntries();
   }
}
