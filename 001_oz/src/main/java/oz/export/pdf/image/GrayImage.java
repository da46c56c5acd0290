package oz.export.pdf.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * An opaque image compressed as JPEG (DCT) at the given quality (1 to 100, 0 for the default).
 */
public class GrayImage extends ImageData {

    public static GrayImage create(BufferedImage img, int quality) {
        GrayImage result = new GrayImage();
        int w = img.getWidth(), h = img.getHeight();
        result.width = w;
        result.height = h;
        BufferedImage rgb = img;
        if (img.getType() != BufferedImage.TYPE_INT_RGB && img.getType() != BufferedImage.TYPE_3BYTE_BGR) {
            rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = rgb.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, w, h);
            g.drawImage(img, 0, 0, null);
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
            ImageWriter writer = writers.next();
            ImageOutputStream ios = ImageIO.createImageOutputStream(out);
            writer.setOutput(ios);
            ImageWriteParam param = writer.getDefaultWriteParam();
            if (quality > 0) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(Math.min(100, quality) / 100f);
            }
            writer.write(null, new IIOImage(rgb, null, null), param);
            ios.close();
            writer.dispose();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        result.image = out.toByteArray();
        return result;
    }
}
