/*
 * Growable list of float values over a backing array, where size counts the used prefix and the
 * array may be longer. Appends go through ensureCapacity, which grows by about a third; get and
 * set index the backing array directly, so slots between size and the array length stay readable
 * and writable. Equality and hashing consider only the first size elements.
 */
package app.core;

import java.util.Arrays;

import app.core.BarcodeException;

public class FloatArray {
   private float[] data;
   private int size;
   private final boolean wrapped;
   private float defaultValue;

   public FloatArray() {
      this(0);
   }

   public FloatArray(int initialSize) {
      this(initialSize, 0.0F);
   }

   public FloatArray(int initialSize, float fillValue) {
      this.wrapped = false;
      this.defaultValue = fillValue;
      this.size = initialSize;
      // The initial size counts as used, so new FloatArray(3, 1f) starts with three elements of
      // 1.0.
      this.data = new float[initialSize];
      Arrays.fill(this.data, fillValue);
   }

   public final void ensureCapacity(int capacity) {
      if (this.data.length < capacity) {
         // Growth is based on the requested capacity, not the old length: asking for 4 allocates
         // (int)(4 * 1.33) = 5 slots.
         capacity = (int)((double) capacity * 1.33D);
         if (capacity < 10) {
            int minimum = 10;
         }

         float[] grown = new float[capacity];
         // Copies only the used prefix, so values set past size are not carried into the new
         // array.
         System.arraycopy(this.data, 0, grown, 0, this.size);
         this.data = grown;
      }

   }

   public final void clear() {
      // Keeps the backing array and its contents; only the logical size drops to zero.
      this.size = 0;
   }

   public final int length() {
      return this.size;
   }

   public final float get(int index) {
      // No check against size; only the backing array length bounds the index.
      return this.data[index];
   }

   public final void set(int index, float value) {
      this.data[index] = value;
   }

   /**
    * Wrapped arrays reject appends with a BarcodeException; constructors here always leave wrapped
    * false.
    */
   public final void add(float value) {
      if (this.wrapped) {
         throw new BarcodeException("OZFloatArray : Can't add wrap array!");
      } else {
         this.ensureCapacity(this.size + 1);
         this.data[this.size++] = value;
      }
   }

   public final float elementAt(int index) {
      return this.get(index);
   }

   public final void put(int index, float value) {
      this.set(index, value);
   }

   public final int addReturnIndex(float value) {
      int index = this.length();
      this.add(value);
      return index;
   }

   public final int size() {
      return this.length();
   }

   public final void reset() {
      this.clear();
   }

   public int hashCode() {
      int count = this.size;
      if (count == 0) {
         return 0;
      } else {
         float[] values = this.data;
         int hash = 1;

         for(int i = 0; i < count; ++i) {
            // Same scheme as Arrays.hashCode for a nonempty prefix, e.g. {1.0} gives 31 +
            // 0x3F800000 = 1065353247.
            hash = 31 * hash + Float.floatToIntBits(values[i]);
         }

         return hash;
      }
   }

   public String toString() {
      float[] values = this.data;
      StringBuilder builder = new StringBuilder();
      builder.append(String.format("OZFloatArray[size=%d]@%s\n", this.size, Integer.toHexString(this.hashCode())));
      builder.append("[");

      for(int i = 0; i < this.size; ++i) {
         if (i > 0) {
            builder.append(", ");
         }

         builder.append(Float.toString(values[i]));
      }

      builder.append("]");
      return builder.toString();
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other instanceof FloatArray) {
         int count = this.size;
         FloatArray that = (FloatArray)other;
         // Two empty arrays compare equal whatever their backing lengths.
         if (((count == 0 ? 1 : 0) & (that.size == 0 ? 1 : 0)) != 0) {
            return true;
         } else if (count != that.size) {
            return false;
         } else {
            float[] values = this.data;
            float[] otherValues = that.data;

            for(int i = 0; i < count; ++i) {
               // Plain float comparison: NaN never matches itself here and 0.0 matches -0.0.
               if (values[i] != otherValues[i]) {
                  return false;
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }
}
