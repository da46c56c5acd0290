package uk.co.mmscomputing.imageio.tiff;

import java.util.Locale;
import javax.imageio.ImageWriteParam;

/** Write options of the TIFF writer: compression ("jpeg", "t4mh", "t6mmr"), photometric interpretation and resolution. */
public class TIFFImageWriteParam extends ImageWriteParam {
    private String photometric = null;
    private int xres = 72, yres = 72;

    public TIFFImageWriteParam(Locale locale) {
        super(locale);
        canWriteCompressed = true;
        compressionTypes = new String[] { "none", "jpeg", "t4mh", "t6mmr" };
        compressionType = "none";
    }

    public void setPhotometricInterpretation(String name) { photometric = name; }
    public String getPhotometricInterpretation() { return photometric; }

    public void setXYResolution(int x, int y) { xres = x; yres = y; }
    public int getXResolution() { return xres; }
    public int getYResolution() { return yres; }
}
