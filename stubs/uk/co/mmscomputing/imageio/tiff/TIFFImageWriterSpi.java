package uk.co.mmscomputing.imageio.tiff;

import java.util.Locale;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.stream.ImageOutputStream;

/** Service provider of {@link TIFFImageWriter}. */
public class TIFFImageWriterSpi extends ImageWriterSpi {
    public TIFFImageWriterSpi() {
        super("mmscomputing", "1.0", new String[] { "tif", "tiff", "TIFF" }, new String[] { "tif", "tiff" },
              new String[] { "image/tiff" }, TIFFImageWriter.class.getName(), new Class[] { ImageOutputStream.class },
              null, false, null, null, null, null, false, null, null, null, null);
    }

    public boolean canEncodeImage(ImageTypeSpecifier type) { return true; }

    public ImageWriter createWriterInstance(Object extension) { return new TIFFImageWriter(this); }

    public String getDescription(Locale locale) { return "TIFF image writer"; }
}
