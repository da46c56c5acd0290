package oz.export.pdf.image;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;

import app.core.OZByteArray;

/**
 * A palette image: one 8-bit index per pixel, the palette as RGB triples (the lookup table of
 * an /Indexed colour space), and its transparency: the one transparent index, or the alpha of
 * every pixel when the palette has translucent entries. Images without a palette are reduced to
 * their colours, or to a 6x6x6 colour cube when they have more than 256.
 */
public class PixelData extends ImageData {
    private byte[] palette = new byte[0];

    public OZByteArray getMaskBytes() {
        return new OZByteArray(palette, true);
    }

    public int getMaskLength() {
        return palette.length;
    }

    public static PixelData create(BufferedImage img) {
        PixelData result = new PixelData();
        int w = img.getWidth(), h = img.getHeight();
        result.width = w;
        result.height = h;
        byte[] indices = new byte[w * h];
        if (img.getColorModel() instanceof IndexColorModel) {
            IndexColorModel cm = (IndexColorModel) img.getColorModel();
            int n = cm.getMapSize();
            result.palette = new byte[n * 3];
            boolean translucent = false;
            for (int i = 0; i < n; i++) {
                result.palette[i * 3] = (byte) cm.getRed(i);
                result.palette[i * 3 + 1] = (byte) cm.getGreen(i);
                result.palette[i * 3 + 2] = (byte) cm.getBlue(i);
                int a = cm.getAlpha(i);
                if (a != 0 && a != 255) {
                    translucent = true;
                }
            }
            Raster raster = img.getRaster();
            int[] sample = new int[1];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    raster.getPixel(x, y, sample);
                    indices[y * w + x] = (byte) sample[0];
                }
            }
            if (translucent) {
                result.source = new AlphaSource(alphaOf(img));
            } else if (cm.getTransparentPixel() >= 0) {
                result.source = new PaletteSource(cm.getTransparentPixel());
            }
        } else {
            java.util.LinkedHashMap<Integer, Integer> colors = new java.util.LinkedHashMap<Integer, Integer>();
            int transparent = -1;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int p = img.getRGB(x, y);
                    int key = (p >>> 24) == 0 ? 0 : (p | 0xff000000);
                    Integer index = colors.get(key);
                    if (index == null) {
                        if (colors.size() == 256) {
                            return cube(img, result);
                        }
                        index = colors.size();
                        colors.put(key, index);
                        if (key == 0) {
                            transparent = index;
                        }
                    }
                    indices[y * w + x] = (byte) index.intValue();
                }
            }
            result.palette = new byte[colors.size() * 3];
            for (java.util.Map.Entry<Integer, Integer> e : colors.entrySet()) {
                int i = e.getValue();
                int c = e.getKey();
                result.palette[i * 3] = (byte) (c >> 16);
                result.palette[i * 3 + 1] = (byte) (c >> 8);
                result.palette[i * 3 + 2] = (byte) c;
            }
            if (transparent >= 0) {
                result.source = new PaletteSource(transparent);
            }
        }
        result.image = indices;
        return result;
    }

    private static PixelData cube(BufferedImage img, PixelData result) {
        int w = img.getWidth(), h = img.getHeight();
        result.palette = new byte[217 * 3];
        for (int i = 0; i < 216; i++) {
            result.palette[i * 3] = (byte) ((i / 36) * 51);
            result.palette[i * 3 + 1] = (byte) (((i / 6) % 6) * 51);
            result.palette[i * 3 + 2] = (byte) ((i % 6) * 51);
        }
        byte[] indices = new byte[w * h];
        boolean transparent = false;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = img.getRGB(x, y);
                int index;
                if ((p >>> 24) == 0) {
                    index = 216;
                    transparent = true;
                } else {
                    index = (((p >> 16) & 0xff) + 25) / 51 * 36 + (((p >> 8) & 0xff) + 25) / 51 * 6 + ((p & 0xff) + 25) / 51;
                }
                indices[y * w + x] = (byte) index;
            }
        }
        result.image = indices;
        if (transparent) {
            result.source = new PaletteSource(216);
        }
        return result;
    }
}
