package oz.export.pdf.cos;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An indirect reference "n g R". A reference read from a file resolves through its document; a
 * reference made for a new object holds the object itself.
 */
public class CosRef extends CosObject {
    private final int number;
    private final int generation;
    private CosPage document;
    private CosObject target;

    public CosRef(int number, int generation, CosPage document) {
        this.number = number;
        this.generation = generation;
        this.document = document;
    }

    public CosRef(int number, CosObject target) {
        this.number = number;
        this.generation = 0;
        this.target = target;
    }

    public int getNumber() {
        return number;
    }

    public int getObjectNumber() {
        return number;
    }

    public int getGeneration() {
        return generation;
    }

    public CosPage getDocument() {
        return document;
    }

    /**
     * The referenced object, loaded on first use; a missing object gives CosNull, as the PDF
     * format prescribes for a reference to nothing.
     */
    public CosObject resolve() {
        if (target == null) {
            CosObject object = document != null ? document.getObject(number) : null;
            target = object != null ? object : CosNull.NULL;
        }
        return target;
    }

    public CosObject getObject() {
        return resolve();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        writeAscii(out, number + " " + generation + " R");
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CosRef)) {
            return false;
        }
        CosRef ref = (CosRef) other;
        return ref.number == number && ref.generation == generation && ref.document == document;
    }

    @Override
    public int hashCode() {
        return number * 31 + generation;
    }

    /**
     * Follows references until a direct object is reached; null stays null.
     */
    public static CosObject deref(CosObject object) {
        int guard = 0;
        while (object instanceof CosRef && guard++ < 32) {
            object = ((CosRef) object).resolve();
        }
        return object;
    }
}
