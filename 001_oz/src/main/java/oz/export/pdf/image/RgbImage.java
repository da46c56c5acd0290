package oz.export.pdf.image;

import java.awt.image.BufferedImage;

/**
 * An image as 8-bit RGB samples, with its alpha as a soft mask when it has any.
 */
public class RgbImage extends ImageData {

    public static RgbImage create(BufferedImage img) {
        if (img == null || img.getWidth() <= 0 || img.getHeight() <= 0) {
            return null;
        }
        RgbImage result = new RgbImage();
        int w = img.getWidth(), h = img.getHeight();
        result.width = w;
        result.height = h;
        byte[] rgb = new byte[w * h * 3];
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            img.getRGB(0, y, w, 1, row, 0, w);
            for (int x = 0; x < w; x++) {
                int p = row[x];
                int i = (y * w + x) * 3;
                rgb[i] = (byte) (p >> 16);
                rgb[i + 1] = (byte) (p >> 8);
                rgb[i + 2] = (byte) p;
            }
        }
        result.image = rgb;
        byte[] alpha = alphaOf(img);
        if (alpha != null) {
            result.source = new AlphaSource(alpha);
        }
        return result;
    }
}
