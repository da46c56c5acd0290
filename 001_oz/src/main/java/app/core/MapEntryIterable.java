/*
 * Supplies a fresh EntryIterator2 over the same IndexedStrings on each iterator call.
 */
package app.core;

class MapEntryIterable implements IteratorSource {
   final IndexedStrings source;

   MapEntryIterable(IndexedStrings source) {
      this.source = source;
   }

   public IndexIterator iterator() {
      return new EntryIterator2(this.source);
   }
}
