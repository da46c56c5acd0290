package oz.util;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * Renders EMF (Enhanced Metafile) data to an image or a PNG byte array.
 *
 * Returns null if the metafile renderer is unavailable
 * or the EMF cannot be rendered.
 */
public class EmfRenderer {

    private final byte[] data;
    private final double scale;

    public EmfRenderer(byte[] data) {
        this.data = data;
        // Render scale, overridable by the "oz.emf.scale" system property (minimum 1).
        String s = System.getProperty("oz.emf.scale");
        // Default is 2. An unparsable value keeps 2, and values below 1 become 1; for example,
        // "0.5" gives 1.
        double def = 2;
        if (s != null) {
            try { def = Math.max(1, Double.parseDouble(s)); }
            catch (Exception e) {}
        }
        this.scale = def;
    }

    /**
     * Check if the data has an EMF header and metafile rendering is available.
     */
    public static boolean canRender(byte[] data) {
        return hasEmfHeader(data) && isAvailable();
    }

    private static boolean isAvailable() {
        return MetafileImage.isAvailable();
    }

    private static boolean hasEmfHeader(byte[] data) {
        // 44 bytes are needed to read the signature at offsets 40..43.
        if (data == null || data.length < 44) return false;
        // Little-endian record type. A value of 1 is the EMF header record.
        int iType = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8)
                  | ((data[2] & 0xFF) << 16) | ((data[3] & 0xFF) << 24);
        if (iType != 1) return false;
        int iSignature = (data[40] & 0xFF) | ((data[41] & 0xFF) << 8)
                       | ((data[42] & 0xFF) << 16) | ((data[43] & 0xFF) << 24);
        return iSignature == 0x464D4520; // " EMF"
    }

    /**
     * Render the EMF data to a BufferedImage.
     * Returns null if the data cannot be rendered or has an empty size.
     */
    public BufferedImage render() {
        // Checked again because the constructor accepts any data.
        if (!hasEmfHeader(data) || !isAvailable())
            return null;

        MetafileImage metafile = new MetafileImage(data);
        Dimension sz = metafile.getSize();
        // A non-positive size would make the BufferedImage constructor throw.
        if (sz.width <= 0 || sz.height <= 0)
            return null;

        // Pixel size is scaled and truncated, and the graphics are scaled by the same factor so
        // drawing fills the image. For example, 100x50 at scale 2 gives 200x100.
        sz.width = (int) (sz.width * scale);
        sz.height = (int) (sz.height * scale);

        BufferedImage img = new BufferedImage(sz.width, sz.height,
            BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = img.createGraphics();
        g2d.scale(scale, scale);
        metafile.paint(g2d);
        g2d.dispose();

        return img;
    }

    /**
     * Render EMF to PNG byte array. Returns null on failure.
     */
    public byte[] renderPng() {
        BufferedImage img = render();
        if (img == null) return null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "PNG", out);
            return out.toByteArray();
        } catch (Throwable e) {
            return null;
        }
    }
}
