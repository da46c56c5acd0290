package oz.export.pdf.cos;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A PDF array. get resolves indirect references; getRaw returns the entry as stored.
 */
public class CosArray extends CosObject {
    private final ArrayList items = new ArrayList();

    public CosArray() {
    }

    public int size() {
        return items.size();
    }

    public void add(CosObject object) {
        items.add(object);
    }

    public void add(int index, CosObject object) {
        items.add(index, object);
    }

    public void set(int index, CosObject object) {
        items.set(index, object);
    }

    public void remove(int index) {
        items.remove(index);
    }

    /**
     * The entry with references resolved; a null object reads as Java null.
     */
    public CosObject get(int index) {
        CosObject object = CosRef.deref((CosObject) items.get(index));
        return object == CosNull.NULL ? null : object;
    }

    public CosObject getItem(int index) {
        return get(index);
    }

    public CosObject getRaw(int index) {
        return (CosObject) items.get(index);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write('[');
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                out.write(' ');
            }
            ((CosObject) items.get(i)).writeTo(out);
        }
        out.write(']');
    }
}
