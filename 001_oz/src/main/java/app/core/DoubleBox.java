/*
 * Mutable holder for a double whose equality compares values with == and whose hash folds the
 * 64-bit pattern into an int.
 */
package app.core;

public class DoubleBox {
    public double value;

    public DoubleBox(double v) {
        value = v;
    }

    public int hashCode() {
        long v = Double.doubleToLongBits(value);
        return (int)(v ^ (v >>> 32));
    }

    public boolean equals(Object o) {
        if (o instanceof DoubleBox) {
            return value == ((DoubleBox)o).value;
        }
        else return false;
    }

    public String toString() {
        return Double.toString(value);
    }
}
