/*
 * Wraps a float as a hash key; hashCode and toString first widen it to double, so 0.1f prints as
 * 0.10000000149011612.
 */
package app.core;

public class FloatKey {
	public float value;

	public FloatKey(float value) {
		this.value = value;
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(value);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof FloatKey) {
			return value == ((FloatKey) obj).value;
		}
		return false;
	}

	@Override
	public String toString() {
		return Double.toString(value);
	}
}
