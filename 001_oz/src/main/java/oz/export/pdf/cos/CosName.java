package oz.export.pdf.cos;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;

import oz.export.pdf.PdfUtil;

/**
 * A PDF name. Names are interned, so equal names are the same object; equals compares the text
 * all the same. Constants come in two spellings because both are used by the callers.
 */
public final class CosName extends CosObject implements Comparable {
    private static final ConcurrentHashMap NAMES = new ConcurrentHashMap();

    public static final CosName ANNOTS = of("Annots");
    public static final CosName AP = of("AP");
    public static final CosName AS = of("AS");
    public static final CosName BBOX = of("BBox");
    public static final CosName BITS_PER_COMPONENT = of("BitsPerComponent");
    public static final CosName BitsPerComponent = BITS_PER_COMPONENT;
    public static final CosName CCITTFaxDecode = of("CCITTFaxDecode");
    public static final CosName COLORS = of("Colors");
    public static final CosName COLUMNS = of("Columns");
    public static final CosName CONTENTS = of("Contents");
    public static final CosName COUNT = of("Count");
    public static final CosName CROP_BOX = of("CropBox");
    public static final CosName ColorSpace = of("ColorSpace");
    public static final CosName DCTDecode = of("DCTDecode");
    public static final CosName DECODE_PARMS = of("DecodeParms");
    public static final CosName DP = of("DP");
    public static final CosName DeviceGray = of("DeviceGray");
    public static final CosName DeviceRGB = of("DeviceRGB");
    public static final CosName EMBEDDED_FILE = of("EmbeddedFile");
    public static final CosName ENCRYPT = of("Encrypt");
    public static final CosName F = of("F");
    public static final CosName FF = of("Ff");
    public static final CosName FILTER = of("Filter");
    public static final CosName Filter = FILTER;
    public static final CosName FIRST = of("First");
    public static final CosName FORM = of("Form");
    public static final CosName FORM_TYPE = of("FormType");
    public static final CosName FT = of("FT");
    public static final CosName FlateDecode = of("FlateDecode");
    public static final CosName HEIGHT = of("Height");
    public static final CosName Height = HEIGHT;
    public static final CosName Image = of("Image");
    public static final CosName Indexed = of("Indexed");
    public static final CosName KIDS = of("Kids");
    public static final CosName LENGTH = of("Length");
    public static final CosName MATRIX = of("Matrix");
    public static final CosName MEDIA_BOX = of("MediaBox");
    public static final CosName Mask = of("Mask");
    public static final CosName N = of("N");
    public static final CosName OBJ_STM = of("ObjStm");
    public static final CosName P = of("P");
    public static final CosName PAGE = of("Page");
    public static final CosName PAGES = of("Pages");
    public static final CosName PARENT = of("Parent");
    public static final CosName PREDICTOR = of("Predictor");
    public static final CosName PREV = of("Prev");
    public static final CosName RECT = of("Rect");
    public static final CosName RESOURCES = of("Resources");
    public static final CosName ROOT = of("Root");
    public static final CosName ROTATE = of("Rotate");
    public static final CosName SIZE = of("Size");
    public static final CosName SMask = of("SMask");
    /** The "on" state of a two-state appearance dictionary. */
    public static final CosName STATE = of("On");
    public static final CosName SUBTYPE = of("Subtype");
    public static final CosName Subtype = SUBTYPE;
    public static final CosName T = of("T");
    public static final CosName TYPE = of("Type");
    public static final CosName Type = TYPE;
    public static final CosName WIDTH = of("Width");
    public static final CosName Width = WIDTH;
    public static final CosName XOBJECT = of("XObject");
    public static final CosName XObject = XOBJECT;
    public static final CosName XREF = of("XRef");
    public static final CosName XREF_STM = of("XRefStm");

    private final String value;

    private CosName(String value) {
        this.value = value;
    }

    /**
     * Returns the interned name for the text (without the leading slash).
     */
    public static CosName of(String value) {
        CosName name = (CosName) NAMES.get(value);
        if (name == null) {
            name = new CosName(value);
            CosName previous = (CosName) NAMES.putIfAbsent(value, name);
            if (previous != null) {
                name = previous;
            }
        }
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CosName && ((CosName) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    public int compareTo(Object other) {
        return value.compareTo(((CosName) other).value);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write('/');
        writeAscii(out, PdfUtil.escapeName(value));
    }
}
