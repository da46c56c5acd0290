package app.core;

/**
 * A fill color: the rgb value's red, green and blue with the given alpha (the top byte of rgb is
 * ignored).
 */
public final class Brush extends java.awt.Color {

	private static final long serialVersionUID = 1L;

	public Brush(int rgb, int alpha) {
		super((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alpha);
	}
}
