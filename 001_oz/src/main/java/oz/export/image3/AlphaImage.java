/*
 * Splits a four-bytes-per-pixel BufferedImage into a three-byte color layer, premultiplied by
 * alpha, and a one-byte-per-pixel AlphaMask. The mask is attached as color space when hasAlpha is
 * set. A null image gives null.
 */
package oz.export.image3;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;

import app.core.OZByteArray;

public class AlphaImage extends ImageObject
{
	public static AlphaImage fromImage(BufferedImage image)
	{
		if (image != null) {
			boolean hasAlpha = false;
			int w = image.getWidth(), h = image.getHeight();
			// Width rounded up to a multiple of 4
			int paddedWidth = w + (4 - w % 4) % 4;

			AlphaImage res = new AlphaImage();
			AlphaMask mask = new AlphaMask();
			res.setWidth(w);
			res.setHeight(h);
			// Alpha layer size will be w/o padding
			mask.setSize(w * h);
			int maskIdx = 0;
			byte[] maskElem = mask.getData().array();

			// Image layer holds 3 bytes per pixel, without padding
			res.setDataSize(h * w * 3);

			DataBuffer dbuf = image.getRaster().getDataBuffer();
			OZByteArray imgArr = res.getData();

			byte alpha;
			int base;
			// ABGR types store alpha first and red last, so alpha is read at i and colors at i+3,
			// i+2, i+1. Other layouts read alpha at i+3 and copy the first three bytes in buffer
			// order.
			boolean rvs = (image.getType() == BufferedImage.TYPE_4BYTE_ABGR ||
					image.getType() == BufferedImage.TYPE_4BYTE_ABGR_PRE);

			for (int i = 0; i < dbuf.getSize(); i += 4) {
				base = rvs ? i : (i + 3);
				maskElem[maskIdx++] = alpha = (byte)dbuf.getElem(base);
				int mult = 255;
				if (alpha < 0xFF) {
					hasAlpha = true;
					mult = (alpha & 0xFF);
				}

				// Color channels are premultiplied by alpha
				if (rvs) {
					// getElem yields 0..255 here, so a color of 200 at alpha 128 becomes
					// 200*128/255 = 100.
					imgArr.writeByte((byte)(dbuf.getElem(i + 3) * mult / 255));
					imgArr.writeByte((byte)(dbuf.getElem(i + 2) * mult / 255));
					imgArr.writeByte((byte)(dbuf.getElem(i + 1) * mult / 255));
				} else {
					imgArr.writeByte((byte)(dbuf.getElem(i + 0) * mult / 255));
					imgArr.writeByte((byte)(dbuf.getElem(i + 1) * mult / 255));
					imgArr.writeByte((byte)(dbuf.getElem(i + 2) * mult / 255));
				}
			}
			if (hasAlpha) {
				res.setColorSpace(mask);
			} else mask = null;
			return res;
		}
		return null;
	}
}
