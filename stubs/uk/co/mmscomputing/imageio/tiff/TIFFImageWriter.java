package uk.co.mmscomputing.imageio.tiff;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.Iterator;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.spi.ImageWriterSpi;

/**
 * TIFF writer (single and multi page) over the JDK's javax.imageio TIFF plug-in: maps the
 * compression names and resolution of {@link TIFFImageWriteParam} onto the plug-in's parameters
 * and image metadata.
 */
public class TIFFImageWriter extends ImageWriter {
    private final ImageWriter tiff;

    public TIFFImageWriter(ImageWriterSpi spi) {
        super(spi);
        Iterator it = ImageIO.getImageWritersByFormatName("tiff");
        if (!it.hasNext())
            throw new IllegalStateException("no TIFF image writer");
        tiff = (ImageWriter) it.next();
    }

    public ImageWriteParam getDefaultWriteParam() { return new TIFFImageWriteParam(getLocale()); }

    public void setOutput(Object output) { super.setOutput(output); tiff.setOutput(output); }

    public IIOMetadata getDefaultStreamMetadata(ImageWriteParam param) { return tiff.getDefaultStreamMetadata(null); }

    public IIOMetadata getDefaultImageMetadata(ImageTypeSpecifier type, ImageWriteParam param) { return tiff.getDefaultImageMetadata(type, null); }

    public IIOMetadata convertStreamMetadata(IIOMetadata data, ImageWriteParam param) { return tiff.convertStreamMetadata(data, null); }

    public IIOMetadata convertImageMetadata(IIOMetadata data, ImageTypeSpecifier type, ImageWriteParam param) { return tiff.convertImageMetadata(data, type, null); }

    public boolean canWriteSequence() { return true; }

    public void prepareWriteSequence(IIOMetadata streamMetadata) throws IOException { tiff.prepareWriteSequence(streamMetadata); }

    public void writeToSequence(IIOImage image, ImageWriteParam param) throws IOException {
        tiff.writeToSequence(convert(image, param), toPluginParam(param));
    }

    public void endWriteSequence() throws IOException { tiff.endWriteSequence(); }

    public void write(IIOMetadata streamMetadata, IIOImage image, ImageWriteParam param) throws IOException {
        tiff.write(streamMetadata, convert(image, param), toPluginParam(param));
    }

    public void dispose() { tiff.dispose(); }

    private ImageWriteParam toPluginParam(ImageWriteParam param) {
        ImageWriteParam p = tiff.getDefaultWriteParam();
        String type = param != null && param.getCompressionMode() == ImageWriteParam.MODE_EXPLICIT ? param.getCompressionType() : null;
        String name = "jpeg".equals(type) ? "JPEG" : "t4mh".equals(type) ? "CCITT T.4" : "t6mmr".equals(type) ? "CCITT T.6" : null;
        if (name != null) {
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionType(name);
            if ("JPEG".equals(name))
                p.setCompressionQuality(param.getCompressionQuality());
        }
        return p;
    }

    /** Attaches the resolution (dots per inch) of the parameters to the image as TIFF metadata. */
    private IIOImage convert(IIOImage image, ImageWriteParam param) throws IOException {
        if (!(param instanceof TIFFImageWriteParam))
            return image;
        TIFFImageWriteParam tp = (TIFFImageWriteParam) param;
        RenderedImage img = image.getRenderedImage();
        IIOMetadata meta = tiff.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), toPluginParam(param));
        TIFFDirectory dir = TIFFDirectory.createFromMetadata(meta);
        BaselineTIFFTagSet base = BaselineTIFFTagSet.getInstance();
        dir.addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1, new long[][] { { tp.getXResolution(), 1 } }));
        dir.addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1, new long[][] { { tp.getYResolution(), 1 } }));
        dir.addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT), BaselineTIFFTagSet.RESOLUTION_UNIT_INCH));
        return new IIOImage(img, image.getThumbnails(), dir.getAsMetadata());
    }
}
