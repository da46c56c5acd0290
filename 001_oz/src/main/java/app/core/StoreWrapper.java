/*
 * Exposes the wrapped IntObjectMap's entry iterator as its only operation.
 */
package app.core;

public class StoreWrapper {
   final IntObjectMap store;

   public StoreWrapper(IntObjectMap store) {
      this.store = store;
   }

   public IntIterator iterator() {
      return this.store.entryIterator();
   }
}
