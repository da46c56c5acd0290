/*
 * Holds an image's pixel bytes, its width and height, and an ImageKind describing its extra layer,
 * which starts as ImageKind.DEFAULT.
 */
package oz.export.image3;

import app.core.OZByteArray;

public class ImageObject
{
	protected ImageKind colorSpace;
	protected OZByteArray data;
	protected int width, height;

	public ImageObject()
	{
		colorSpace = ImageKind.DEFAULT;
		data = new OZByteArray();
	}

	public ImageKind getColorSpace() { return colorSpace; }

	public void setColorSpace(ImageKind imgKind)
	{
		// Null maps to DEFAULT, so colorSpace is never left null by this method.
		if (imgKind == null) imgKind = ImageKind.DEFAULT;
		if (colorSpace != imgKind) {
			if (colorSpace != ImageKind.DEFAULT) {
				colorSpace = null;
			}
			colorSpace = imgKind;
		}
	}

	public void setDataSize(int size) { data.setSize(size); }

	public OZByteArray getData() { return data; }

	public int getDataSize() { return data.size(); }

	public void setWidth(int w) { width = w; }

	public int getWidth() { return width; }

	public void setHeight(int h) { height = h; }

	public int getHeight() { return height; }
}
