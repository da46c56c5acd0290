/*
 * Holds object-level flags and two text fields on top of PageSettings, plus three hml save flags.
 * resetFlags sets the defaults and is called from the constructor. The enabled and visible states
 * from PageSettings are mapped onto the selectable and editable fields, while the visible field
 * has its own accessors, setVisibleState and getVisible. copyTo chains to PageSettings first.
 */
package oz.viewer.settings2;

public class HmlSettings extends PageSettings {
    private boolean filled;
    private boolean visible;
    private boolean dashed;
    private boolean rotated;
    private boolean flipped;
    private boolean selectable;
    private boolean editable;
    private boolean locked;
    private boolean hidden;
    /**
     * Both texts start empty and are reset to empty by resetFlags; the setters store any value
     * given, null included.
     */
    private String text = "";
    private String description = "";
    private boolean printable;
    private boolean movable;
    private boolean snapToGrid;

    // values read by SettingsApplier
    /** hml.saveastable */
    private boolean visible7;
    /** hml.savelinktoc */
    private boolean saveLinkToc;
    /** hml.savelinkurl */
    private boolean saveLinkUrl;




    public HmlSettings(ViewerContext context) {
        super(context);
        this.resetFlags();
    }

    /**
     * Can be called at any time to return the fourteen flags and texts to their defaults. visible,
     * selectable, editable, printable, movable and snapToGrid become true; the other flags become
     * false and the texts empty. The three hml save flags are not touched, so they keep what was
     * set or copied.
     */
    public void resetFlags() {
        this.filled = false;
        this.visible = true;
        this.dashed = false;
        this.flipped = false;
        this.rotated = false;
        this.selectable = true;
        this.editable = true;
        this.locked = false;
        this.hidden = false;
        this.text = "";
        this.description = "";
        this.printable = true;
        this.movable = true;
        this.snapToGrid = true;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public boolean getFilled() {
        return this.filled;
    }

    public void setDashed(boolean dashed) {
        this.dashed = dashed;
    }

    public boolean getDashed() {
        return this.dashed;
    }

    /**
     * Sets the visible field; setVisible and isVisible below act on editable instead.
     */
    public void setVisibleState(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return this.visible;
    }

    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    public boolean getRotated() {
        return this.rotated;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public boolean getFlipped() {
        return this.flipped;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public void setDescription(String note) {
        this.description = note;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Overrides PageSettings so that the enabled state is held in selectable; isEnabled reads the
     * same field.
     */
    @Override
    public void setEnabled(boolean mode) {
        this.selectable = mode;
    }

    @Override
    public boolean isEnabled() {
        return this.selectable;
    }

    /**
     * Overrides PageSettings so that the visible state is held in editable, leaving the separate
     * visible field untouched.
     */
    @Override
    public void setVisible(boolean mode) {
        this.editable = mode;
    }

    @Override
    public boolean isVisible() {
        return this.editable;
    }

    public void setLocked(boolean value) {
        this.locked = value;
    }

    public boolean getLocked() {
        return this.locked;
    }

    public void setHidden(boolean state) {
        this.hidden = state;
    }

    public boolean getHidden() {
        return this.hidden;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    public boolean getPrintable() {
        return this.printable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    /**
     * HwpxSettings overrides this getter to report false while locked. copyTo here reads the
     * movable field directly, so the stored value is copied unchanged.
     */
    public boolean getMovable() {
        return this.movable;
    }

    public void setSnapToGrid(boolean snap) {
        this.snapToGrid = snap;
    }

    public boolean getSnapToGrid() {
        return this.snapToGrid;
    }

    @Override
    public void copyTo(PageSettings dest) {
        super.copyTo(dest);
        // dest must be an HmlSettings or this cast throws ClassCastException. Setters are used, so
        // subclass overrides of setEnabled and setVisible take effect on the target.
        HmlSettings target = (HmlSettings) dest;
        target.setFilled(this.filled);
        target.setVisibleState(this.visible);
        target.setDashed(this.dashed);
        target.setFlipped(this.flipped);
        target.setRotated(this.rotated);
        target.setEnabled(this.selectable);
        target.setVisible(this.editable);
        target.setLocked(this.locked);
        target.setHidden(this.hidden);
        target.setText(this.text);
        target.setDescription(this.description);
        target.setPrintable(this.printable);
        target.setMovable(this.movable);
        target.setSnapToGrid(this.snapToGrid);
        // The three save flags are written straight to the HmlSettings fields. A subclass with its
        // own fields of these names, as Han97Settings has, copies those in its own copyTo.
        target.visible7 = this.visible7;
        target.saveLinkToc = this.saveLinkToc;
        target.saveLinkUrl = this.saveLinkUrl;
    }

    public void setVisible7(boolean value) {
        this.visible7 = value;
    }

    public boolean isVisible7() {
        return visible7;
    }

    public void setSaveLinkToc(boolean value) {
        this.saveLinkToc = value;
    }

    public boolean isSaveLinkToc() {
        return saveLinkToc;
    }

    public void setSaveLinkUrl(boolean value) {
        this.saveLinkUrl = value;
    }

    public boolean isSaveLinkUrl() {
        return saveLinkUrl;
    }

}
