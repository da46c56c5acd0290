package oz.export.pdf.image;

import java.awt.image.BufferedImage;

import app.core.OZByteArray;

/**
 * Samples of an image as a PDF image stream takes them, with its size and transparency.
 */
public class ImageData {
    protected int width;
    protected int height;
    protected byte[] image = new byte[0];
    protected ImageSource source = new ImageSource(0);

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public OZByteArray getImageBytes() {
        return new OZByteArray(image, true);
    }

    public int getImageLength() {
        return image.length;
    }

    public ImageSource getSource() {
        return source;
    }

    /**
     * The alpha bytes of the image, or null when every pixel is opaque.
     */
    protected static byte[] alphaOf(BufferedImage img) {
        if (!img.getColorModel().hasAlpha()) {
            return null;
        }
        int w = img.getWidth(), h = img.getHeight();
        byte[] alpha = new byte[w * h];
        boolean translucent = false;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = img.getRGB(x, y) >>> 24;
                alpha[y * w + x] = (byte) a;
                if (a != 255) {
                    translucent = true;
                }
            }
        }
        return translucent ? alpha : null;
    }
}
