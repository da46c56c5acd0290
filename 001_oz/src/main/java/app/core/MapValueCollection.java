/*
 * Live value view of a StringMap: iteration uses ValueIterator, while size, contains and clear
 * delegate to the map, so clearing the view empties the map.
 */
package app.core;

import java.util.AbstractCollection;
import java.util.Iterator;

class MapValueCollection extends AbstractCollection {
   final StringMap table;

   MapValueCollection(StringMap table) {
      this.table = table;
   }

   public Iterator iterator() {
      return new ValueIterator(this.table);
   }

   public int size() {
      return this.table.size();
   }

   public boolean contains(Object value) {
      return this.table.containsValue(value);
   }

   public void clear() {
      this.table.clear();
   }
}
