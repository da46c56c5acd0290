package oz.viewer.settings2;

/**
 * Shape item that can never move while it is locked.
 */
public class LockableItem extends ShapeItem {
    public LockableItem(ViewerContext context) {
        super(context);
        this.resetFlags();
    }

    @Override
    public boolean getMovable() {
        // Locking overrides the stored movable flag without changing it.
        if (this.getLocked()) {
            return false;
        } else {
            return super.getMovable();
        }
    }

    @Override
    public void copyTo(PageSettings dest) {
        super.copyTo(dest);
    }
}
