package oz.client.editor;

/**
 * Scale factor together with a width and height.
 */
class ScaleInfo {
	// scale factor
	public double scale;
	// width and height
	public int width, height;
}
