package oz.export.pdf.cos;

import java.util.ArrayList;

/**
 * Walks a page tree: pages are the leaves under /Kids, in document order.
 */
public class CosUtil {
    private final CosDict root;
    private ArrayList pages;

    public CosUtil(CosDict root) {
        this.root = root;
    }

    private void collect(CosDict node, ArrayList out, int depth) {
        if (node == null || depth > 64) {
            return;
        }
        CosObject kids = node.get(CosName.KIDS);
        if (kids instanceof CosArray) {
            CosArray array = (CosArray) kids;
            for (int i = 0; i < array.size(); i++) {
                CosObject kid = array.get(i);
                if (kid instanceof CosDict) {
                    collect((CosDict) kid, out, depth + 1);
                }
            }
        } else if (!CosName.PAGES.equals(node.getName(CosName.TYPE))) {
            out.add(node);
        }
    }

    private ArrayList getPages() {
        if (pages == null) {
            pages = new ArrayList();
            collect(root, pages, 0);
        }
        return pages;
    }

    public int getCount() {
        return getPages().size();
    }

    /**
     * The page dictionary at a zero-based index, or null past the end.
     */
    public CosDict getPage(int index) {
        ArrayList list = getPages();
        return index >= 0 && index < list.size() ? (CosDict) list.get(index) : null;
    }

    /**
     * The entry of the page, or of the nearest ancestor through /Parent that has it (MediaBox,
     * CropBox, Resources and Rotate are inheritable).
     */
    public static CosObject getInherited(CosDict dict, CosName key) {
        int depth = 0;
        while (dict != null && depth++ < 64) {
            CosObject value = dict.get(key);
            if (value != null) {
                return value;
            }
            CosObject parent = dict.get(CosName.PARENT);
            dict = parent instanceof CosDict ? (CosDict) parent : null;
        }
        return null;
    }
}
