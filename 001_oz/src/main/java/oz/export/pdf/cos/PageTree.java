package oz.export.pdf.cos;

/**
 * Page access for an edited document: pages by index and inherited page attributes.
 */
public class PageTree extends CosUtil {

    public PageTree(CosDict pages) {
        super(pages);
    }

    public static CosObject resolve(CosDict page, CosName key) {
        return getInherited(page, key);
    }
}
