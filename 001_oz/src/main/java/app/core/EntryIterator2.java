/*
 * ChainIterator over an IndexedStrings that records the starting container's index, when a
 * container exists, and exposes nextIndex.
 */
package app.core;

class EntryIterator2 extends ChainIterator implements IndexIterator {
   final IndexedStrings owner;
   int index;

   EntryIterator2(IndexedStrings owner) {
      super(owner);
      this.owner = owner;
      if (this.container != null) {
         this.index = this.container.index;
      }

   }

   @Override
   public int nextIndex() {
      return super.nextIndex();
   }
}
