/*
 * Encodes a BufferedImage as JPEG with ImageIO at a given quality and stores the bytes as the
 * image data, along with width and height.
 */
package oz.export.image3;

import common.io.StreamException;
import common.io.ExposedByteArrayOutputStream;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import app.core.OZByteArray;

public class JpegImage extends ImageObject
{
  public static JpegImage encode(BufferedImage img, int quality)
  {
    JpegImage res = new JpegImage();
    res.setWidth(img.getWidth());
    res.setHeight(img.getHeight());

    // Images with alpha or any other type are redrawn onto an opaque RGB canvas filled white, so
    // transparent pixels come out white.
    if (img.getColorModel().hasAlpha() || img.getType() != BufferedImage.TYPE_INT_RGB) {
      BufferedImage rgbBitmap = new BufferedImage(
        img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics2D g2d = rgbBitmap.createGraphics();
      g2d.setColor(Color.WHITE);
      g2d.fillRect(0, 0, img.getWidth(), img.getHeight());
      g2d.drawImage(img, 0, 0, null);
      img = rgbBitmap;
    }

    ExposedByteArrayOutputStream jpgSink = new ExposedByteArrayOutputStream();
    try {
      ImageWriter jpgWriter = ImageIO.getImageWritersByFormatName("jpg").next();
      ImageWriteParam param = jpgWriter.getDefaultWriteParam();
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      // Quality is a percentage, e.g. 75 becomes 0.75.
      param.setCompressionQuality((float)quality / 100.0f);

      // This is a global ImageIO setting; without the disk cache the output stream is buffered in
      // memory.
      ImageIO.setUseCache(false);

      ImageOutputStream jpgOut = ImageIO.createImageOutputStream(jpgSink);
      jpgWriter.setOutput(jpgOut);
      jpgWriter.write(null,
        new IIOImage(img, null, null),
        param);
      jpgOut.close();
      OZByteArray arr = res.getData();
      // The exposed buffer can be longer than the written data, so only size() bytes are copied.
      arr.write(jpgSink.getBuffer(), 0, jpgSink.size());
    } catch(IOException ioex) {
      throw new StreamException(ioex);
    }

    return res;
  }
}
