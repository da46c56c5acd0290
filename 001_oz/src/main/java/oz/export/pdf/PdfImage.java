/*
 * Turns a file, raw bytes or a BufferedImage into buffered image data and later writes it as PDF
 * image XObjects through a PdfObjectWriter. The constructors first let loadSource try to take JPEG
 * data over unchanged; otherwise the picture is decoded with ImageIO and routed by encodeImage or
 * encodeIndexed to one encoder, which sets the shared format fields and fills imageStream, plus
 * alphaStream for a soft mask or maskStream for an indexed palette lookup. writeTo runs after
 * construction and emits the soft-mask and palette objects before the image, because the image
 * dictionary refers to their object numbers. When the writer uses object streams, matching
 * existing objects are reused instead of written again, and the written flag makes later writeTo
 * calls return at once.
 */
package oz.export.pdf;

import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileInputStream;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import oz.export.pdf.cos.CosArray;
import oz.export.pdf.cos.CosName;
import oz.export.pdf.cos.CosNumber;
import oz.export.pdf.cos.CosObject;
import oz.export.pdf.cos.CosRef;
import oz.export.pdf.cos.CosStream;
import oz.export.pdf.image.AlphaSource;
import oz.export.pdf.image.BinaryImage;
import oz.export.pdf.image.GrayImage;
import oz.export.pdf.image.ImageSource;
import oz.export.pdf.image.PaletteSource;
import oz.export.pdf.image.PixelData;
import oz.export.pdf.image.RgbImage;
import oz.export.stream.CachedMemoryStream;
import oz.export.stream.DeflateStream;
import oz.util.image.ColorType;
import oz.util.image.DecoderRegistry;
import oz.util.image.ImageInfo;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * 图像类
 */

public class PdfImage {
    // 输入构造函数
    public PdfImage(String fileName, PdfObjectWriter document, int quality) {
        this.quality = quality;
        // An empty file name returns with the image invalid; quality has already been recorded.
        if (fileName.length() == 0) {
            return;
        }

        // Any IOException is swallowed, so valid keeps its default false and callers must check
        // isValid().
        try {
            // ImageIO.setUseCache(false) is a JVM-wide ImageIO setting that stops ImageIO from
            // using temporary cache files.
            ImageIO.setUseCache(false);

            // A result of 1 means loadSource has already copied JPEG bytes and set valid, so
            // construction ends here; -1 marks a palette PNG or a GIF that goes straight to
            // encodeIndexed; 0 falls through to encodeImage routing.
            int enc = loadSource(fileName);
            if (enc > 0) {
                return;
            }
            VirtualFile vf = new VirtualFile(fileName);
            VirtualFileInputStream in2 = new VirtualFileInputStream(vf);
            // The whole file is read into memory again and decoded by ImageIO; a null result means
            // no ImageIO reader accepted the data, and the image stays invalid.
            BufferedImage cimg = ImageIO.read(new ByteArrayInputStream(OZ.readAll(in2)));
            in2.close();
            if (cimg == null) {
                return;
            }
            if (enc == -1) {
                valid = encodeIndexed(cimg) >= 0;
            } else {
                valid = encodeImage(cimg) >= 0;
            }
        } catch (IOException e) {
        }
    }

       // 输入构造函数
    public PdfImage(BufferedImage cimg, PdfObjectWriter document, int quality) {
        // No format probing here: the image always goes through encodeImage, and valid is true
        // when the chosen encoder returns 1 rather than -1.
        this.quality = quality;
        valid = encodeImage(cimg) >= 0;
    }

    // 输入构造函数
    public PdfImage(OZByteArray fileData, PdfObjectWriter document, int quality) {
        // A null array returns before quality is set, leaving quality at 0 and the image invalid.
        if (fileData == null) {
            return;
        }
        this.quality = quality;

        try {
            ImageIO.setUseCache(false);

            int enc = loadSource(fileData);
            if (enc > 0) {
                return;
            }
            // Decoding is bounded by size(), not by the length of the backing array.
            BufferedImage cimg = ImageIO.read(new ByteArrayInputStream(fileData.array(), 0, fileData.size()));
            if (cimg == null) {
                return;
            }
            if (enc == -1) {
                valid = encodeIndexed(cimg) >= 0;
            } else {
                valid = encodeImage(cimg) >= 0;
            }
        } catch (IOException e) {
        }
    }

    // Returns 1 when the JPEG data is taken over as is, -1 for palette images, 0 otherwise
    private int loadSource(Object source) {
        int result = 0;
        // 验证文件
        boolean isJpeg = false;
        boolean isGrayscale = false;
        int width = 0;
        int height = 0;
        // The source is opened once for probing, and the finally block closes it on every path,
        // including the early returns.
        InputStream in = null;

        try {
            if (source instanceof OZByteArray) {
                in = new ByteArrayInputStream(((OZByteArray)source).array(), 0,
                                        ((OZByteArray)source).size());
            } else if (source instanceof String) {
                in = new VirtualFileInputStream((String)source);
            } else {
                // Any source that is neither OZByteArray nor String is neither probed nor copied.
                return 0;
            }

            // A null ImageInfo skips every format check and leaves isJpeg false, so the method
            // returns 0 and the caller decodes with ImageIO.
            ImageInfo ii = DecoderRegistry.getRegistry().read(in);
            if (ii != null) {
                // YCCK data is never passed through; returning 0 sends it to ImageIO decoding and
                // re-encoding.
                if (ii.getColorType() == ColorType.ctYCCK) {
                    return 0;
                }
                String formatName = ii.getComment();

                // The format is chosen by the string from getComment(): a palette PNG and any GIF
                // return -1 for the indexed encoder, while a non-palette PNG falls through to 0.
                if (formatName.equals("PNG")) {
                    if (ii.getColorType() == ColorType.ctPALETTE) {
                        return -1;
                    }
                } else if (formatName.equals("GIF")) {
                    return -1;
                } else if (formatName.equals("JPEG")) {
                    // A JPEG is passed through only when both values read here are non-zero;
                    // otherwise isJpeg stays false and the data is re-encoded.
                    width = ii.getFrameIndex();
                    height = ii.getWidth();
                    isJpeg = width != 0 && height != 0;
                }

                // grayscale is true when getHeight() equals 8. It only takes effect for a
                // pass-through JPEG, where it makes writeTo declare /DeviceGray instead of
                // /DeviceRGB.
                isGrayscale = ii.getHeight() == 8;
            }

            if (isJpeg) {
                // A byte array is copied to imageStream directly, while a file name is opened a
                // second time and read in 1024-byte chunks into a ByteArrayOutputStream first.
                if (source instanceof OZByteArray) {
                    imageStream.write(((OZByteArray)source).array(), 0, ((OZByteArray)source).size());
                } else if (source instanceof String) {
                    InputStream inputStream = null;
                    ByteArrayOutputStream bos = null;
                    try {
                        inputStream = new VirtualFileInputStream((String)source);
                        bos = new ByteArrayOutputStream();
                        int bufSize = 1024;
                        int rc = 0;
                        byte[] fileContent = new byte[bufSize];
                        int len = 0;
                        while ((len = inputStream.read(fileContent)) != -1) {
                            bos.write(fileContent, 0, len);
                        }
                        imageStream.write(bos.toByteArray(), 0, bos.size());
                    } catch (Exception e) {
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception exx) {
                            }
                        }
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    return 0;
                }

                // These fields describe the copied JPEG for writeTo: 8 bits per component,
                // filterType 1 so the stream is declared /DCTDecode, no masks, and objectId -1
                // until a number is reserved.
                bitsPerComponent = 8;
                objectId = -1;
                written = false;
                grayscale = isGrayscale;
                indexed = false;
                filterType = 1;
                hasSoftMask = false;

                this.width = width;
                this.height = height;

                imageStream.setPosition(0);

                valid = true;
                // Returning 1 tells the constructor that valid is already set and no decoding is
                // needed.
                result = 1;
            }
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
        }
        // Exceptions are swallowed, so a failure before the JPEG branch finishes yields 0 and the
        // constructor falls back to the ImageIO path.
        return result;
    }

    private int encodeImage(BufferedImage image) {
        int type = image.getType();
        // Any IndexColorModel whose pixel size is not 1 bit is treated as indexed, whatever
        // getType() reports; 1-bit indexed images keep their type, so a TYPE_BYTE_BINARY image
        // reaches encodeBinary.
        if (image.getColorModel() instanceof IndexColorModel && (image.getColorModel()
                                                                 .getPixelSize() !=
                                                                 1)) {
            type = BufferedImage.TYPE_BYTE_INDEXED;
        }
        // Routing follows the type value. The opaque RGB-style types, the default case and
        // non-32-bit custom types go to encodeGray, whose output is declared /DCTDecode, and the
        // four alpha-carrying ARGB/ABGR types go to encodeRgb. For example, TYPE_INT_ARGB reaches
        // encodeRgb and TYPE_INT_RGB reaches encodeGray.
        switch (type) {
        case BufferedImage.TYPE_BYTE_BINARY:
            return encodeBinary(image);
        case BufferedImage.TYPE_BYTE_INDEXED:
            return encodeIndexed(image);
        case BufferedImage.TYPE_INT_RGB:
        case BufferedImage.TYPE_3BYTE_BGR:
        case BufferedImage.TYPE_USHORT_565_RGB:
        case BufferedImage.TYPE_USHORT_555_RGB:
            return encodeGray(image);
        case BufferedImage.TYPE_INT_ARGB:
        case BufferedImage.TYPE_INT_ARGB_PRE:
        case BufferedImage.TYPE_4BYTE_ABGR:
        case BufferedImage.TYPE_4BYTE_ABGR_PRE:
            return encodeRgb(image);
        // A custom type with 32-bit pixels goes to encodeRgb; other custom layouts go to
        // encodeGray.
        case BufferedImage.TYPE_CUSTOM: {
            if ((image.getType() == BufferedImage.TYPE_CUSTOM) &&
                (image.getColorModel().getPixelSize() == 32)) {
                return encodeRgb(image);
            }
            return encodeGray(image);
        }
        default:
            return encodeGray(image);
        }
    }

    private int encodeIndexed(BufferedImage image) {
        // Each encoder first sets objectId, the flags, bitsPerComponent and filterType, so values
        // from loadSource or an earlier call do not carry into writeTo.
        objectId = -1;
        bitsPerComponent = 8;
        grayscale = false;
        indexed = true;
        hasMask = false;
        filterType = 0;
        written = false;
        hasSoftMask = false;

        // PixelData supplies the image bytes, the bytes that become the palette lookup in
        // maskStream, and an optional transparency source.
        PixelData cp = PixelData.create(image);
        width = cp.getWidth();
        height = cp.getHeight();

        ImageSource ci = cp.getSource();

        if (ci != null) {
            // Kind 1 is cast to PaletteSource, and its color becomes a color-key mask written as
            // /Mask [c c]. Kind 2 is cast to AlphaSource, and its bytes are deflated into
            // alphaStream and written as a separate /SMask object. Any other kind, or a null
            // source, leaves the image unmasked.
            switch (ci.getKind()) {
            case 1:
                PaletteSource cp2 = (PaletteSource)ci;
                hasMask = true;
                paletteColor = cp2.getColor();
                break;
            case 2: {
                hasMask = true;
                hasSoftMask = true;
                AlphaSource ca = (AlphaSource)ci;

                // The alpha bytes are compressed into alphaStream, which matches the /Filter
                // /FlateDecode that writeTo declares for the soft-mask object.
                DeflateStream deflate = new DeflateStream(alphaStream);
                deflate.write(ca.getBytes().array(), 0, ca.getLength());
                deflate.flush();
                break;
            }
            }
        }

        // maskStream receives the deflated palette bytes; writeTo writes them as their own object
        // and uses that object number as the lookup operand of [/Indexed /DeviceRGB 255 n 0 R].
        DeflateStream deflate = new DeflateStream(maskStream);
        deflate.write(cp.getMaskBytes().array(), 0, cp.getMaskLength());
        deflate.flush();

        // imageStream is not rewound here because writeTo sets position 0 itself before copying.
        deflate = new DeflateStream(imageStream);
        deflate.write(cp.getImageBytes().array(), 0, cp.getImageLength());
        deflate.flush();

        // Always returns 1, so an indexed image is valid whenever decoding has reached this point.
        return 1;
    }

    private int encodeBinary(BufferedImage image) {
        objectId = -1;
        // One bit per component with grayscale set makes writeTo declare /DeviceGray, and
        // filterType 0 declares /FlateDecode.
        bitsPerComponent = 1;
        grayscale = true;
        indexed = false;
        hasMask = false;
        filterType = 0;
        written = false;
        hasSoftMask = false;


        BinaryImage cp = BinaryImage.create(image);
        // A null BinaryImage returns -1, which leaves valid false in the constructors.
        if (cp == null) {
            return -1;
        }
        width = cp.getWidth();
        height = cp.getHeight();

        DeflateStream deflate = null;
        deflate = new DeflateStream(imageStream);
        deflate.write(cp.getImageBytes().array(), 0, cp.getImageLength());
        deflate.flush();
        deflate = null;

        imageStream.setPosition(0);

        return 1;
    }

    private int encodeGray(BufferedImage image) {
        objectId = -1;

        bitsPerComponent = 8;
        // With grayscale false and 8 bits, writeTo declares /DeviceRGB. filterType 1 declares
        // /DCTDecode, and the bytes from GrayImage are stored without the deflate step that the
        // other encoders use.
        grayscale = false;
        indexed = false;
        hasMask = false;
        filterType = 1;
        written = false;
        hasSoftMask = false;

        // This is the only encoder that uses the quality passed to the constructor.
        GrayImage cp = GrayImage.create(image, quality);

        width = cp.getWidth();
        height = cp.getHeight();

        imageStream.write(cp.getImageBytes().array(), 0, cp.getImageLength());
        imageStream.setPosition(0);

        return 1;
    }

    private int encodeRgb(BufferedImage image) {
        objectId = -1;
        bitsPerComponent = 8;
        grayscale = false;
        indexed = false;
        hasMask = false;
        filterType = 0;
        written = false;
        hasSoftMask = false;

        RgbImage cp = RgbImage.create(image);
        if (cp == null) {
            return -1;
        }
        width = cp.getWidth();
        height = cp.getHeight();

        ImageSource ci = null;

        // Kind 2 adds a soft mask from the deflated alpha bytes, kind 1 records one key color for
        // a /Mask range written as three equal low/high pairs, and any other kind leaves the image
        // unmasked.
        ci = cp.getSource();
        switch (ci.getKind()) {
        case 2: {
            hasMask = true;
            hasSoftMask = true;
            AlphaSource ca = (AlphaSource)ci;

            DeflateStream deflate = null;
            deflate = new DeflateStream(alphaStream);
            deflate.write(ca.getBytes().array(), 0, ca.getLength());
            deflate.flush();
            deflate = null;
            break;
        }
        case 1: {
            PaletteSource cp2 = (PaletteSource)ci;
            hasMask = true;
            hasSoftMask = false;
            paletteColor = cp2.getColor();
            break;
        }
        default:
            break;
        }

        DeflateStream deflate = null;
        deflate = new DeflateStream(imageStream);
        deflate.write(cp.getImageBytes().array(), 0, cp.getImageLength());
        deflate.flush();
        deflate = null;

        bitsPerComponent = 8;

        imageStream.setPosition(0);

        return 1;
    }

    /**
     * Buffers filled by the encoders and emptied by writeTo: alphaStream holds the deflated soft
     * mask, maskStream the deflated /Indexed lookup, and imageStream the image samples.
     */
    private CachedMemoryStream alphaStream = new CachedMemoryStream();
    private CachedMemoryStream maskStream = new CachedMemoryStream();
    private CachedMemoryStream imageStream = new CachedMemoryStream();

    private int bitsPerComponent = 0;
    private boolean grayscale = false;
    private boolean valid = false;
    /**
     * filterType selects the filter declared in writeTo: 1 is /DCTDecode, 0 is /FlateDecode, and
     * any other value is /Filter [/CCITTFaxDecode].
     */
    private int filterType;
    /**
     * written is set once writeTo has emitted or reused the image object, and it stops a second
     * write.
     */
    private boolean written = false;
    /**
     * hasMask is true for either mask kind; hasSoftMask picks /SMask over a color-key /Mask.
     */
    private boolean hasMask = false;
    private boolean hasSoftMask = false;
    private boolean indexed = false;
    /**
     * For non-indexed images, paletteColor packs the key color with red in the low byte, green in
     * bits 8 to 15 and blue in bits 16 to 23; for indexed images it is written as a palette index.
     */
    private int paletteColor = 0;

    public String label;
    /**
     * objectId is -1 until writeTo reserves a number or adopts the number of a matching existing
     * image.
     */
    public int objectId;
    private int width;
    private int height;
    private int quality = 0;

    public boolean isValid() {
        return valid;
    }

    
    public void writeTo(PdfObjectWriter document) {
        // A second call returns at once, so each instance emits its image at most once.
        if (written) {
            return;
        }
        // -1 means not yet resolved; the soft-mask and palette steps below replace these with
        // object numbers before the image dictionary refers to them.
        int alphaId = -1;
        int maskId = -1;

        if (hasSoftMask) {
            // With object streams, existing objects are searched for a soft mask with the same
            // deflated data, XObject/Image type, bits, width and height, DeviceGray and
            // FlateDecode. On a match its number is reused and the local buffer is dropped.
            if (document.useObjectStreams) {
                ObjectList list = document.objectStore.list;
                int size = list.size();
                // Each entry of objectStore.list is cast to CosRef holding a CosStream, and a
                // candidate must report getCode() 8.
                for (int j = 0; j < size; j++) {
                    CosRef cRef = (CosRef)list.get(j);
                    CosStream stream = (CosStream)cRef.getObject();
                    if (stream.getCode() != 8) {
                        continue;
                    }

                    if (!stream.matchesData(alphaStream.getBuffer(),
                                            alphaStream.getSize())) {
                        continue;
                    }

                    CosName cn = stream.getName(CosName.Type);
                    if (cn == null || !cn.equals(CosName.XObject)) {
                        continue;
                    }
                    cn = stream.getName(CosName.Subtype);
                    if (cn == null || !cn.equals(CosName.Image)) {
                        continue;
                    }

                    // 比较 "位每像素"
                    int v = stream.getInt(CosName.BitsPerComponent, -1);
                    if (v == -1 || v != bitsPerComponent) {
                        continue;
                    }
                    // 宽度
                    v = stream.getInt(CosName.Width, -1);
                    if (v == -1 || v != width) {
                        continue;
                    }
                    // 高度
                    v = stream.getInt(CosName.Height, -1);
                    if (v == -1 || v != height) {
                        continue;
                    }
                    // 颜色空间
                    cn = stream.getName(CosName.ColorSpace);
                    if (cn == null || !cn.equals(CosName.DeviceGray)) {
                        continue;
                    }

                    cn = stream.getName(CosName.Filter);
                    if (cn == null || !cn.equals(CosName.FlateDecode)) {
                        continue;
                    }

                    // The reused object's number becomes alphaId and alphaStream is emptied, so
                    // the write below is skipped.
                    alphaId = cRef.getNumber();
                    alphaStream.reset();
                    break;
                }
            }
            // 写入数据
            if (alphaId < 0) {
                // No match: a new soft-mask object is reserved and written now, before the image
                // whose /SMask refers to alphaId.
                alphaId = document.reserveObject(alphaId);
                // 写入到输出
                document.writeLine("/Type /XObject", 14);
                document.writeLine("/Subtype /Image", 15);
                document.writeToken("/BitsPerComponent ", 18);
                document.writeValue(PdfUtil.intToString(bitsPerComponent));

                document.writeToken("/Width ", 7);
                document.writeValue(PdfUtil.intToString(width));
                document.writeToken("/Height ", 8);
                document.writeValue(PdfUtil.intToString(height));
                document.writeLine("/ColorSpace /DeviceGray", 23);
                // Only non-indexed images get /Matte [0 0 0] and /Interpolate false on their soft
                // mask.
                if (!indexed) {
                    document.writeLine("/Matte[ 0 0 0]", 14);
                    document.writeLine("/Interpolate false", 18);
                }
                // Rewind before the buffer is measured and copied into output.
                alphaStream.setPosition(0);

                document.writeStreamObject(alphaId, alphaStream);
                document.writeToken("/Length ", 8);
                document.writeValue(PdfUtil.intToString(alphaStream.
                        getSize()));
                document.writeLine("/Filter /FlateDecode", 20);
                document.endDict();
                document.beginStream();
                document.output.copyFrom(alphaStream, 0,
                                         alphaStream.getSize());
                // The buffer is reset right after the copy, so the bytes now live only in the
                // output.
                alphaStream.reset();
                document.endStream();
                document.endObj();
            }
        }

        //  如果是索引颜色
        if (indexed) {
            // The palette lookup is searched the same way: code 2, equal deflated data and
            // FlateDecode; a match supplies maskId.
            if (document.useObjectStreams) {
                ObjectList list = document.objectStore.list;
                int size = list.size();
                for (int j = 0; j < size; j++) {
                    CosRef cRef = (CosRef)list.get(j);
                    CosStream stream = (CosStream)cRef.getObject();
                    if (stream.getCode() != 2) {
                        continue;
                    }

                    if (!stream.matchesData(maskStream.getBuffer(),
                                            maskStream.getSize())) {
                        continue;
                    }

                    CosName cn = stream.getName(CosName.Filter);
                    if (cn == null || !cn.equals(CosName.FlateDecode)) {
                        continue;
                    }

                    maskId = cRef.getNumber();
                    maskStream.reset();
                    break;
                }
            }
            // 写入数据
            if (maskId < 0) {
                // Otherwise a new object that carries only Length and Filter is written for the
                // lookup data.
                maskId = document.reserveObject(maskId);

                maskStream.setPosition(0);
                document.writeStreamObject(maskId, maskStream);
                document.writeToken("/Length ", 8);
                document.writeValue(PdfUtil.intToString(maskStream.
                        getSize()));
                document.writeLine("/Filter /FlateDecode", 20);
                document.endDict();
                document.beginStream();
                document.output.copyFrom(maskStream, 0,
                                         maskStream.getSize());
                maskStream.reset();
                document.endStream();
                document.endObj();
            }
        }

        // Reuse an identical image object that was already written
        if (document.useObjectStreams) {
            ObjectList list = document.objectStore.list;
            int size = list.size();
            for (int j = 0; j < size; j++) {
                CosRef cRef = (CosRef)list.get(j);
                CosStream stream = (CosStream)cRef.getObject();
                // The expected code is 8, or 9 when the image carries any mask.
                int code = 8;
                if (hasMask) {
                    code++;
                }
                if (stream.getCode() != code) {
                    continue;
                }

                if (!stream.matchesData(imageStream.getBuffer(),
                                        imageStream.getSize())) {
                    continue;
                }

                CosName cn = stream.getName(CosName.Type);
                if (cn == null || !cn.equals(CosName.XObject)) {
                    continue;
                }
                cn = stream.getName(CosName.Subtype);
                if (cn == null || !cn.equals(CosName.Image)) {
                    continue;
                }

                // An indexed candidate must have ColorSpace exactly [/Indexed /DeviceRGB 255
                // maskId 0 R], so it must refer to the palette object resolved above.
                if (indexed) {
                    CosObject obj = stream.getObject(CosName.ColorSpace);
                    if (obj == null || !(obj instanceof CosArray)) {
                        continue;
                    }
                    CosArray arr = (CosArray)obj;
                    if (arr.size() != 4) {
                        continue;
                    }
                    // 类型
                    CosObject obj2 = arr.get(0);
                    if (obj2 == null || !(obj2 instanceof CosName) ||
                        !((CosName)obj2).equals(CosName.Indexed)) {
                        continue;
                    }
                    // 颜色空间
                    obj2 = arr.get(1);
                    if (obj2 == null || !(obj2 instanceof CosName) ||
                        !((CosName)obj2).equals(CosName.DeviceRGB)) {
                        continue;
                    }
                    // 最大颜色索引
                    obj2 = arr.getItem(2);
                    if (obj2 == null || !(obj2 instanceof CosNumber) ||
                        ((CosNumber)obj2).intValue() != 255) {
                        continue;
                    }
                    // stream
                    obj2 = arr.get(3);
                    if (obj2 == null || !(obj2 instanceof CosRef) ||
                        ((CosRef)obj2).getNumber() != maskId) {
                        continue;
                    }

                } else if ((bitsPerComponent != 1) && !grayscale) {
                    cn = stream.getName(CosName.ColorSpace);
                    if (cn == null || !cn.equals(CosName.DeviceRGB)) {
                        continue;
                    }
                } else {
                    cn = stream.getName(CosName.ColorSpace);
                    if (cn == null || !cn.equals(CosName.DeviceGray)) {
                        continue;
                    }
                }

                // 比较 "位每像素"
                int v = stream.getInt(CosName.BitsPerComponent, -1);
                if (v == -1 || v != bitsPerComponent) {
                    continue;
                }
                // 宽度
                v = stream.getInt(CosName.Width, -1);
                if (v == -1 || v != width) {
                    continue;
                }
                // 高度
                v = stream.getInt(CosName.Height, -1);
                if (v == -1 || v != height) {
                    continue;
                }

                // The candidate's filter must equal the one that filterType would declare for this
                // image.
                if (filterType == 1) { // DCTDecode
                    cn = stream.getName(CosName.Filter);
                    if (cn == null || !cn.equals(CosName.DCTDecode)) {
                        continue;
                    }
                } else if (filterType == 0) { // FlateDecode
                    cn = stream.getName(CosName.Filter);
                    if (cn == null || !cn.equals(CosName.FlateDecode)) {
                        continue;
                    }
                } else {
                    CosObject obj = stream.getObject(CosName.Filter);
                    if (obj == null || !(obj instanceof CosArray)) {
                        continue;
                    }
                    CosArray arr = (CosArray)obj;
                    if (arr.size() != 1) {
                        continue;
                    }
                    CosObject obj2 = arr.get(0);
                    if (obj2 == null || !(obj2 instanceof CosName) ||
                        !((CosName)obj2).equals(CosName.CCITTFaxDecode)) {
                        continue;
                    }
                }
                // 检查掩码
                if (hasMask) {
                    if (hasSoftMask) {
                        CosObject obj = stream.getRef(CosName.SMask);
                        if (obj == null || !(obj instanceof CosRef) ||
                            ((CosRef)obj).getNumber() != alphaId) {
                            continue;
                        }

                    } else if (indexed) {
                        CosObject obj = stream.getObject(CosName.Mask);
                        if (obj == null || !(obj instanceof CosArray)) {
                            continue;
                        }
                        CosArray arr = (CosArray)obj;
                        if (arr.size() != 2) {
                            continue;
                        }
                        int col = paletteColor;
                        CosObject obj2 = arr.getItem(0);
                        if (obj2 == null || !(obj2 instanceof CosNumber) ||
                            ((CosNumber)obj2).intValue() != col) {
                            continue;
                        }
                        obj2 = arr.getItem(1);
                        if (obj2 == null || !(obj2 instanceof CosNumber) ||
                            ((CosNumber)obj2).intValue() != col) {
                            continue;
                        }
                    } else {
                        //  颜色
                        int r = paletteColor & 0xFF;
                        int g = paletteColor >>> 8 & 0xFF;
                        int b = paletteColor >>> 16 & 0xFF;
                        CosObject obj = stream.getObject(CosName.Mask);
                        if (obj == null || !(obj instanceof CosArray)) {
                            continue;
                        }
                        CosArray arr = (CosArray)obj;
                        if (arr.size() != 6) {
                            continue;
                        }
                        CosObject obj2 = arr.getItem(0);
                        if (obj2 == null || !(obj2 instanceof CosNumber) ||
                            ((CosNumber)obj2).intValue() != r) {
                            continue;
                        }
                        obj2 = arr.getItem(1);
                        if (obj2 == null || !(obj2 instanceof CosNumber) ||
                            ((CosNumber)obj2).intValue() != r) {
                            continue;
                        }
                        obj2 = arr.getItem(2);
                        if (obj2 == null || !(obj2 instanceof CosNumber) ||
                            ((CosNumber)obj2).intValue() != g) {
                            continue;
                        }
                        obj2 = arr.getItem(3);
                        if (obj2 == null || !(obj2 instanceof CosNumber) ||
                            ((CosNumber)obj2).intValue() != g) {
                            continue;
                        }
                        obj2 = arr.getItem(4);
                        if (obj2 == null || !(obj2 instanceof CosNumber) ||
                            ((CosNumber)obj2).intValue() != b) {
                            continue;
                        }
                        obj2 = arr.getItem(5);
                        if (obj2 == null || !(obj2 instanceof CosNumber) ||
                            ((CosNumber)obj2).intValue() != b) {
                            continue;
                        }
                    }
                }
                // 存在
                objectId = cRef.getNumber();
                imageStream.reset();
                written = true;
                return;
            }
        }

        // No reusable object was found, or object streams are off, so a new image object is
        // reserved and its dictionary written.
        objectId = document.reserveObject(objectId);
        // 写入到输出
        document.writeLine("/Type /XObject", 14);
        document.writeLine("/Subtype /Image", 15);
        // Example: encodeBinary gives 1 bit with grayscale, so /DeviceGray; encodeGray gives 8
        // bits without grayscale, so /DeviceRGB; a pass-through JPEG follows the grayscale flag
        // that loadSource set.
        if (indexed) {
            document.writeToken("/ColorSpace ", 12);
            document.writeToken("[/Indexed /DeviceRGB 255 ", 25);
            document.writeRaw(PdfUtil.intToString(maskId));
            document.writeLine(" 0 R]", 5);
        } else if ((bitsPerComponent != 1) && !grayscale) {
            document.writeLine("/ColorSpace /DeviceRGB", 22);
        } else {
            document.writeLine("/ColorSpace /DeviceGray", 23);
        }

        document.writeToken("/BitsPerComponent ", 18);
        document.writeValue(String.valueOf(bitsPerComponent));

        document.writeToken("/Width ", 7);
        document.writeValue(String.valueOf(width));
        document.writeToken("/Height ", 8);
        document.writeValue(String.valueOf(height));

        // The indexed, binary and RGB encoders set 0 (Flate); encodeGray and a pass-through JPEG
        // set 1 (DCT).
        switch (filterType) {
        case 1:
            document.writeLine("/Filter /DCTDecode", 18);
            break;
        case 0:
            document.writeLine("/Filter /FlateDecode", 20);
            break;
        default:
            document.writeLine("/Filter [/CCITTFaxDecode]", 25);
            break;
        }
        // 写入掩码
        if (hasMask) {
            if (hasSoftMask) {
                document.writeToken("/SMask ", 7);
                document.writeRaw(PdfUtil.intToString(alphaId));
                document.writeLine(" 0 R", 4);
            } else if (indexed) {
                // For indexed images the key color is a palette index, so the range is that one
                // index repeated.
                document.writeToken("/Mask [", 7);
                document.writeRaw(PdfUtil.intToString(paletteColor));
                document.writeToken(" ", 1);
                document.writeRaw(PdfUtil.intToString(paletteColor));
                document.writeLine(" ]", 2);
            } else {
                // This is the same unpacking as the matching check above, so an image written here
                // can be found by that check later.
                int r = paletteColor & 0xFF;
                int g = paletteColor >>> 8 & 0xFF;
                int b = paletteColor >>> 16 & 0xFF;
                document.writeToken("/Mask [", 7);
                document.writeRaw(String.valueOf(r));
                document.writeToken(" ", 1);
                document.writeRaw(String.valueOf(r));
                document.writeToken(" ", 1);
                document.writeRaw(String.valueOf(g));
                document.writeToken(" ", 1);
                document.writeRaw(String.valueOf(g));
                document.writeToken(" ", 1);
                document.writeRaw(String.valueOf(b));
                document.writeToken(" ", 1);
                document.writeRaw(String.valueOf(b));
                document.writeLine(" ]", 2);

            }
        }

        // Rewind so the whole buffered image is measured and copied.
        imageStream.setPosition(0);

        document.writeStreamObject(objectId, imageStream);

        document.writeToken("/Length ", 8);
        document.writeValue(String.valueOf(imageStream.getSize()));

        document.endDict();

        // write the image data
        document.beginStream();
        document.output.copyFrom(imageStream, 0, imageStream.getSize());
        // Reset right after copying; with written set, this instance never reads imageStream
        // again.
        imageStream.reset();
        document.endStream();
        document.endObj();

        // written is set only after the object has been fully written.
        written = true;
    }

}
