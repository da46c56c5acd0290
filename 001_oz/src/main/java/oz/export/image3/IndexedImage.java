package oz.export.image3;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;

import app.core.OZByteArray;

public class IndexedImage extends ImageObject
{
	protected OZByteArray palette;

	public IndexedImage()
	{
		super();
		palette = new OZByteArray();
	}

	public OZByteArray getPalette() { return palette; }

	public int getPaletteSize() { return palette.size(); }

	/**
	 * Produces a 256-entry RGB palette plus one index byte per pixel. The color model must be an
	 * IndexColorModel, or the cast throws.
	 */
	public static IndexedImage fromImage(BufferedImage img)
	{
		IndexedImage res = new IndexedImage();
		res.setWidth(img.getWidth());
		res.setHeight(img.getHeight());

		IndexColorModel cm = (IndexColorModel)img.getColorModel();

		OZByteArray palMem = res.getPalette();
		int size = cm.getMapSize();

		// Set when the palette has more than one distinct non-opaque alpha value;
		// then a per-pixel alpha mask is written instead of a transparency key
		boolean multiAlpha = false;

		// -1 means that no non-opaque alpha has been seen yet.
		int alphaBase = -1;

		for (int i = 0; i < size; i++) {
			palMem.writeByte(cm.getRed(i));
			palMem.writeByte(cm.getGreen(i));
			palMem.writeByte(cm.getBlue(i));
			if (!multiAlpha && cm.hasAlpha()) {
				int alpha = cm.getAlpha(i);
				// Example: palette alphas 255, 0, 0 keep a single key, while 255, 0, 128 set
				// multiAlpha.
				if (alpha < 0xFF && alpha != alphaBase) {
					if (alphaBase == -1) {
						alphaBase = alpha;
					} else {
						multiAlpha = true;
					}
				}
			}
		}

		// Pad the palette to 256 entries
		for (int i = size; i < 256; i++) {
			palMem.writeByte(0);
			palMem.writeByte(0);
			palMem.writeByte(0);
		}

		OZByteArray alphaData = null;
		// Opaque models keep the DEFAULT kind. A single fully transparent alpha uses the model's
		// transparent pixel as the key; otherwise a per-pixel alpha mask is written.
		if (cm.getTransparency() != ColorModel.OPAQUE) {
			if (multiAlpha || cm.getTransparentPixel() == -1) {
				AlphaMask alphaMask = new AlphaMask();
				alphaMask.setSize(res.getWidth() * res.getHeight());
				alphaData = alphaMask.getData();
				res.setColorSpace(alphaMask);
			} else {
				res.setColorSpace(new TransparencyKey(cm.getTransparentPixel()));
			}
		}

		OZByteArray mem = res.getData();
		WritableRaster wimg = img.getRaster();
		// The raster must have exactly one band; mat holds width * height samples, each a palette
		// index written as one byte.
		int[] mat = new int[wimg.getWidth() * wimg.getHeight()];
		int[] result = wimg.getPixels(0, 0,
				wimg.getWidth(), wimg.getHeight(), mat);
		for (int i = 0; i < result.length; i++) {
			int col = result[i];
			mem.writeByte(col);
			if (alphaData != null) alphaData.writeByte(cm.getAlpha(col));
		}

		return res;
	}
}
