package oz.viewer.print;

import app.core.IntSize;

/**
 * Paper size and orientation chosen for a print job (orientation 1 portrait, 2 landscape).
 */
public class PageFormat {
    private final IntSize size = new IntSize();
    private int orientation = 1;

    public PageFormat() {
    }

    public PageFormat(PageFormat other) {
        setSize(other.size);
        this.orientation = other.orientation;
    }

    public void setSize(IntSize s) {
        size.width = s.width;
        size.height = s.height;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
