/*
 * Node of a red-black tree keyed by a primitive double, with parent and child links and a color
 * flag, where each new node starts red with no children. It also serves as a key/value entry:
 * equality compares the boxed key and the value through DoubleTreeMap.objectsEqual, and the hash
 * mixes the key's bit pattern with the value's hash.
 */
package app.core;

public class DoubleKeyNode {
   double key;
   Object value;
   DoubleKeyNode left = null;
   DoubleKeyNode right = null;
   DoubleKeyNode parent;
   boolean red;

   DoubleKeyNode(double key, Object value, DoubleKeyNode parent) {
      this.red = true;
      this.key = key;
      this.value = value;
      this.parent = parent;
   }

   public double getKey() {
      return this.key;
   }

   public Object getValue() {
      return this.value;
   }

   public Object setValue(Object value) {
      Object previous = this.value;
      this.value = value;
      return previous;
   }

   public boolean equals(Object other) {
      if (!(other instanceof DoubleKeyNode)) {
         return false;
      } else {
         DoubleKeyNode node = (DoubleKeyNode)other;
         return DoubleTreeMap.objectsEqual(Double.valueOf(this.key), Double.valueOf(node.getKey())) && DoubleTreeMap.objectsEqual(this.value, node.getValue());
      }
   }

   public int hashCode() {
      // Folds the 64 key bits into 32, e.g. key 1.0 has bits 0x3FF0000000000000, giving 0x3FF00000
      // before the XOR with the value hash.
      long bits = Double.doubleToLongBits(this.key);
      return (int)(bits ^ bits >>> 32) ^ (this.value == null ? 0 : this.value.hashCode());
   }

   public String toString() {
      return this.key + "=" + this.value;
   }
}
