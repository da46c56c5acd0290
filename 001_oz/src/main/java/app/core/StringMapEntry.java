/*
 * Slot record of a StringMap holding hash, flags, key and value and serving as a Map.Entry.
 * clearEntry marks the slot unused by setting hash to -1, which SlotIterator skips. Equality
 * matches any Map.Entry whose key and value are equal per StringMap.equalObjects.
 */
package app.core;

import java.util.Map;

public class StringMapEntry implements Map.Entry {
   int hash;
   int flags;
   Object key;
   Object value;

   final void clearEntry() {
      this.hash = -1;
      this.flags = 0;
      this.key = null;
      this.value = null;
   }

   public Object getKey() {
      return this.key;
   }

   public Object getValue() {
      return this.value;
   }

   public boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (other instanceof Map.Entry) {
         Map.Entry entry = (Map.Entry)other;
         return StringMap.equalObjects(this.key, entry.getKey()) && StringMap.equalObjects(this.value, entry.getValue());
      } else {
         return false;
      }
   }

   public String toString() {
      return String.format("%s:%s", this.key, this.value);
   }

   public Object setValue(Object value) {
      Object previous = this.value;
      this.value = value;
      return previous;
   }
}
