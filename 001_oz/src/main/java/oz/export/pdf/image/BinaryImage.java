package oz.export.pdf.image;

import java.awt.image.BufferedImage;

/**
 * A black and white image as 1-bit gray samples (1 white, 0 black), rows padded to whole bytes.
 */
public class BinaryImage extends ImageData {

    public static BinaryImage create(BufferedImage img) {
        if (img == null || img.getWidth() <= 0 || img.getHeight() <= 0) {
            return null;
        }
        BinaryImage result = new BinaryImage();
        int w = img.getWidth(), h = img.getHeight();
        result.width = w;
        result.height = h;
        int stride = (w + 7) / 8;
        byte[] bits = new byte[stride * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = img.getRGB(x, y);
                int lum = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
                if (lum >= 128) {
                    bits[y * stride + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        result.image = bits;
        return result;
    }
}
