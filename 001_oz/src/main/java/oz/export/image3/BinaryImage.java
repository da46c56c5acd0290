/*
 * Copies the packed 1-bit raster of a TYPE_BYTE_BINARY image byte for byte and marks index 0 as
 * the transparency key. Other image types and null give null.
 */
package oz.export.image3;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;

import app.core.OZByteArray;

public class BinaryImage extends ImageObject
{
	public static BinaryImage fromImage(BufferedImage image)
	{
		if (image != null && image.getType() == BufferedImage.TYPE_BYTE_BINARY) {
			int w = image.getWidth(), h = image.getHeight();
			BinaryImage res = new BinaryImage();
			boolean rvs = false;
			ColorModel cm = image.getColorModel();
			// If inverted - 1 is black and 0 === white
			if (cm != null && cm.getPixelSize() > 0) {
				rvs = (cm.getRed(1) == 0 && cm.getGreen(1) == 0 && cm.getBlue(1) == 0);
			}

			// Transparency key with index 0
			res.setColorSpace(new TransparencyKey(0));

			res.setWidth(w);
			res.setHeight(h);

			DataBuffer dbuf = image.getRaster().getDataBuffer();
			res.setDataSize(dbuf.getSize());
			OZByteArray imgArr = res.getData();
			for (int i = 0; i < dbuf.getSize(); i++) {
				imgArr.writeByte((byte)dbuf.getElem(i));
			}
			// When palette entry 1 is black, each data byte is inverted, flipping every bit;
			// 10110000 becomes 01001111.
			if (rvs) {
				int size = res.getDataSize();
				for (int i = 0; i < size; i++) {
					imgArr.set(i, (byte)~imgArr.get(i));
				}
			}
			return res;
		}
		return null;
	}
}
