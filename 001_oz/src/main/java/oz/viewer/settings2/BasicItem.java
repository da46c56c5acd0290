package oz.viewer.settings2;

/**
 * Shape item with the default flags and no extra behavior.
 */
public class BasicItem extends ShapeItem {
    public BasicItem(ViewerContext context) {
        super(context);
        this.resetFlags();
    }

    @Override
    public void copyTo(PageSettings dest) {
        super.copyTo(dest);
    }
}
