package oz.export.pdf.cos;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oz.export.filter.FilterFactory;

/**
 * A PDF stream: a dictionary and its data. The raw data is the data as stored, encoded by the
 * filters named in /Filter; getData decodes it.
 */
public class CosStream extends CosDict {
    private byte[] rawData = new byte[0];

    public CosStream() {
    }

    /**
     * The kind of the stream, as callers look for objects to reuse: 8 an image XObject without a
     * mask, 9 one with a /Mask or /SMask, 2 a stream without /Type (such as a colour table or a
     * soft mask written bare), 1 any other stream.
     */
    public int getCode() {
        CosName type = getName(CosName.Type);
        CosName subtype = getName(CosName.Subtype);
        if (subtype != null && subtype.equals(CosName.Image) && (type == null || type.equals(CosName.XObject))) {
            return containsKey(CosName.of("Mask")) || containsKey(CosName.of("SMask")) ? 9 : 8;
        }
        if (type == null && subtype == null) {
            return 2;
        }
        return 1;
    }

    public CosObject getFilter() {
        return get(CosName.FILTER);
    }

    public byte[] getRawData() {
        return rawData;
    }

    /**
     * Stores data as it is. When encoded is false the filters no longer apply, so /Filter and
     * /DecodeParms are removed; when true the caller keeps the filter entries matching the data.
     */
    public void setRawData(byte[] data, boolean encoded) {
        this.rawData = data != null ? data : new byte[0];
        if (!encoded) {
            remove(CosName.FILTER);
            remove(CosName.DECODE_PARMS);
        }
        putInt(CosName.LENGTH, this.rawData.length);
    }

    /**
     * Replaces the content with unencoded data.
     */
    public void setData(byte[] data) {
        setRawData(data, false);
    }

    /**
     * The data decoded through every filter in order. Decoding stops at the first filter that has
     * no decoder here (image codecs such as DCTDecode), leaving the data encoded from there on.
     */
    public byte[] getData() throws IOException {
        CosObject filter = getFilter();
        byte[] data = rawData;
        if (filter == null) {
            return data;
        }
        CosArray filters;
        if (filter instanceof CosArray) {
            filters = (CosArray) filter;
        } else {
            filters = new CosArray();
            filters.add(filter);
        }
        for (int i = 0; i < filters.size(); i++) {
            CosObject name = filters.get(i);
            if (!(name instanceof CosName)) {
                break;
            }
            String filterName = ((CosName) name).getValue();
            if (!isDecodable(filterName)) {
                break;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
            FilterFactory.create(filterName).decode(new ByteArrayInputStream(data), out, this, i);
            data = out.toByteArray();
        }
        return data;
    }

    private static boolean isDecodable(String name) {
        return name.equals("FlateDecode") || name.equals("Fl") || name.equals("ASCII85Decode") || name.equals("A85");
    }

    /**
     * True when the decoded data equals the first length bytes of data.
     */
    public boolean matchesData(byte[] data, int length) {
        byte[] own;
        try {
            own = getData();
        } catch (IOException e) {
            return false;
        }
        if (own.length != length || data.length < length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (own[i] != data[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        putInt(CosName.LENGTH, rawData.length);
        super.writeTo(out);
        writeAscii(out, "\nstream\n");
        out.write(rawData);
        writeAscii(out, "\nendstream");
    }
}
