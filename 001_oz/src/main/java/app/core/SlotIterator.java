/*
 * Base iterator over the used slots of a StringMap's entries array, scanning up to the table's
 * count and skipping slots whose hash is negative. The constructor moves to the first used slot,
 * so hasNext is exact from the start.
 */
package app.core;

import java.util.Iterator;

abstract class SlotIterator implements Iterator {
   final StringMap table;
   protected int position;

   SlotIterator(StringMap table) {
      this.table = table;
      this.position = 0;
      this.skipEmpty();
   }

   public boolean hasNext() {
      return this.position < this.table.count;
   }

   // Slots with a negative hash are unused and get skipped.
   private void skipEmpty() {
      while(this.position < this.table.count) {
         if (this.table.entries[this.position].hash >= 0) {
            return;
         }

         ++this.position;
      }

   }

   protected int nextSlot() {
      while(true) {
         if (this.position < this.table.count) {
            if (this.table.entries[this.position].hash < 0) {
               ++this.position;
               continue;
            }

            int slot = this.position;
            ++this.position;
            this.skipEmpty();
            return slot;
         }

         // Past the end it sets position to count + 1 and returns count, an index outside the used
         // range, instead of throwing.
         this.position = this.table.count + 1;
         return this.position - 1;
      }
   }

   public void remove() {
      throw new UnsupportedOperationException();
   }
}
