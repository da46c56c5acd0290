package oz.export.pdf.cos;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;

import app.core.IntRef;
import oz.export.stream.CachedMemoryStream;

/**
 * Edits a parsed PDF: page contents can be replaced, images drawn on pages, and the whole
 * document written out again as a new file.
 */
public class PdfEditor {
    private final CosPage reader;
    private CosDict catalog;
    private CosDict trailer;

    public PdfEditor(CosPage reader) {
        this.reader = reader;
    }

    /**
     * Takes the catalog and the document information from the parsed file.
     */
    public void load() throws IOException {
        trailer = reader.getTrailer();
        if (trailer == null) {
            throw new IOException("No trailer");
        }
        catalog = reader.getCatalog();
        if (catalog == null) {
            throw new IOException("No document catalog");
        }
    }

    public CosDict getCatalog() {
        return catalog;
    }

    /**
     * Gives the page a new single content stream. The decoded data of its current contents is
     * written into buffer first, so drawing appended to buffer lands on top of the page, and the
     * returned stream receives the buffer through setData.
     */
    public CosStream openContent(CosDict page, CachedMemoryStream buffer) throws IOException {
        CosObject contents = page.get(CosName.CONTENTS);
        if (contents instanceof CosStream) {
            append(buffer, ((CosStream) contents).getData());
        } else if (contents instanceof CosArray) {
            CosArray array = (CosArray) contents;
            for (int i = 0; i < array.size(); i++) {
                CosObject part = array.get(i);
                if (part instanceof CosStream) {
                    append(buffer, ((CosStream) part).getData());
                    append(buffer, new byte[] { '\n' });
                }
            }
        }
        // The old content may change the graphics state, so it is wrapped in q ... Q.
        byte[] old = buffer.toByteArray();
        if (old == null) {
            old = new byte[0];
        }
        buffer.reset();
        append(buffer, new byte[] { 'q', '\n' });
        append(buffer, old);
        append(buffer, new byte[] { '\n', 'Q', '\n' });
        CosStream stream = new CosStream();
        stream.setData(buffer.toByteArray());
        page.put(CosName.CONTENTS, stream);
        return stream;
    }

    private static void append(CachedMemoryStream buffer, byte[] data) {
        buffer.write(data, 0, data.length);
    }

    /**
     * Draws an image at x, y with the given size (PDF units) onto the page whose resources are
     * given. A new image becomes an XObject; item, when not null, is the result of an earlier
     * call and its XObject is reused. The resource name is "Qr" followed by counter, which is
     * advanced. Returns the item to reuse for the same image.
     */
    public Object[] drawImage(CosDict resources, ContentWriter content, float x, float y, float width, float height,
            Object[] item, BufferedImage image, IntRef counter) throws IOException {
        CosStream xobject = item != null ? (CosStream) item[0] : createImage(image);
        CosObject xobjects = resources.get(CosName.XOBJECT);
        CosDict dict;
        if (xobjects instanceof CosDict) {
            dict = (CosDict) xobjects;
        } else {
            dict = new CosDict();
            resources.put(CosName.XOBJECT, dict);
        }
        String name;
        do {
            name = "Qr" + counter.value++;
        } while (dict.containsKey(CosName.of(name)));
        dict.put(CosName.of(name), xobject);
        content.drawXObject(name, x, y, width, height);
        return new Object[] { xobject };
    }

    /**
     * An RGB image XObject: JPEG data when the image can be written as JPEG, otherwise raw
     * samples compressed with Flate.
     */
    private static CosStream createImage(BufferedImage image) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        CosStream stream = new CosStream();
        stream.put(CosName.TYPE, CosName.XOBJECT);
        stream.put(CosName.SUBTYPE, CosName.Image);
        stream.putInt(CosName.WIDTH, width);
        stream.putInt(CosName.HEIGHT, height);
        stream.put(CosName.ColorSpace, CosName.DeviceRGB);
        stream.putInt(CosName.BITS_PER_COMPONENT, 8);
        byte[] samples = new byte[width * height * 3];
        int k = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int rgb = image.getRGB(col, row);
                samples[k++] = (byte) (rgb >> 16);
                samples[k++] = (byte) (rgb >> 8);
                samples[k++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        java.util.zip.DeflaterOutputStream deflater = new java.util.zip.DeflaterOutputStream(packed);
        deflater.write(samples);
        deflater.close();
        stream.put(CosName.FILTER, CosName.FlateDecode);
        stream.setRawData(packed.toByteArray(), true);
        return stream;
    }

    /**
     * Writes the whole document as a new file: every object reachable from the catalog and the
     * document information, renumbered from 1, then the cross-reference table and the trailer.
     */
    public void save(OutputStream out) throws IOException {
        CachedMemoryStream buffer = new CachedMemoryStream();
        byte[] header = "%PDF-1.7\n%\u00e2\u00e3\u00cf\u00d3\n".getBytes("ISO-8859-1");
        buffer.write(header, 0, header.length);
        XrefTable xref = new XrefTable();
        CosDocWriter writer = new CosDocWriter(buffer, xref, 0);
        writer.setObjectNumber(0);
        writer.write(catalog);
        int root = writer.getObjectInfo(catalog).getNumber();
        int info = -1;
        CosObject infoObject = trailer.get(CosName.of("Info"));
        if (infoObject instanceof CosDict) {
            writer.write(infoObject);
            info = writer.getObjectInfo(infoObject).getNumber();
        }
        int size = writer.getObjectNumber();
        int xrefOffset = buffer.getPosition();
        ByteArrayOutputStream tail = new ByteArrayOutputStream();
        xref.writeTo(tail, size);
        StringBuilder sb = new StringBuilder();
        sb.append("trailer\n<</Size ").append(size + 1).append(" /Root ").append(root).append(" 0 R");
        if (info > 0) {
            sb.append(" /Info ").append(info).append(" 0 R");
        }
        CosObject id = trailer.get(CosName.of("ID"));
        if (id instanceof CosArray) {
            sb.append(" /ID ").append(id.toString());
        }
        sb.append(">>\nstartxref\n").append(xrefOffset).append("\n%%EOF\n");
        for (int i = 0; i < sb.length(); i++) {
            tail.write((byte) sb.charAt(i));
        }
        byte[] tailBytes = tail.toByteArray();
        buffer.write(tailBytes, 0, tailBytes.length);
        out.write(buffer.toByteArray(), 0, buffer.getSize());
    }
}
