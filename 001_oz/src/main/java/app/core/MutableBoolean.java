/*
 * Mutable boolean box whose hash and string form follow Boolean's, with 1231 for true and 1237 for
 * false; equality compares the flag.
 */
package app.core;

public final class MutableBoolean {
   public boolean value;

   public MutableBoolean(boolean value) {
      this.value = value;
   }

   public int hashCode() {
      return (this.value ? 1231 : 1237);
   }

   public boolean equals(Object other) {
      return other instanceof MutableBoolean ? this.value == ((MutableBoolean)other).value : false;
   }

   public String toString() {
      return Boolean.toString(this.value);
   }
}
