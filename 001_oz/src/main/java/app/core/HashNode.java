/*
 * Red-black tree node with an object key and value, parent and child links and a color flag that
 * starts red. As a key/value entry it compares key and value through LongTreeMap.objectsEqual and
 * hashes as the XOR of the key and value hashes, with null counted as 0, matching the Map.Entry
 * hash formula.
 */
package app.core;

public class HashNode {
   Object key;
   Object value;
   HashNode left = null;
   HashNode right = null;
   HashNode parent;
   boolean red;

   HashNode(Object key, Object value, HashNode parent) {
      this.red = true;
      this.key = key;
      this.value = value;
      this.parent = parent;
   }

   public Object getKey() {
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
      if (!(other instanceof HashNode)) {
         return false;
      } else {
         HashNode node = (HashNode)other;
         return LongTreeMap.objectsEqual(this.key, node.getKey()) && LongTreeMap.objectsEqual(this.value, node.getValue());
      }
   }

   public int hashCode() {
      return (this.key == null ? 0 : this.key.hashCode()) ^ (this.value == null ? 0 : this.value.hashCode());
   }

   public String toString() {
      return this.key + "=" + this.value;
   }
}
