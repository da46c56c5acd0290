package app.core;

/**
 * A width and height in whole units (pixels or points).
 */
public class IntSize {
	public int width;
	public int height;

	public IntSize() {
	}

	public IntSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public String toString() {
		return "IntSize[" + width + "x" + height + "]";
	}
}
