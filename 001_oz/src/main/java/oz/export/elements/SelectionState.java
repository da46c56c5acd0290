/*
 * Tracks editing flags and a list of PageLayout markers made by addMarker. Four mode flags are
 * addressed by number through setFlag and isFlagSet, while changed and locked have their own
 * accessors outside that numbering.
 */
package oz.export.elements;

import app.core.ObjectList;
import app.core.StringMap;

public class SelectionState {
    private ObjectList markers = new ObjectList(PageLayout.class);
    private StringMap selectionSet = new StringMap();
    private ObjectList imageRefs = new ObjectList(ImageElement.class);
    private boolean drawMode = false;
    private boolean editMode = false;
    private boolean moveMode = false;
    private boolean resizeMode = false;
    private boolean changed = false;
    private boolean locked = false;

    /** Default constructor */
    public SelectionState() {
        // Resets every flag to the value its field already starts with and calls clear on the new
        // map.
        this.selectionSet.clear();
        this.drawMode = false;
        this.editMode = false;
        this.moveMode = false;
        this.resizeMode = false;
        this.changed = false;
        this.locked = false;
    }

    /**
     * Adds a new PageLayout to markers and returns it for the caller to fill in.
     */
    public PageLayout addMarker() {
        PageLayout m = (new PageLayout());
        this.markers.add(m);
        return m;
    }

    public ObjectList getMarkers() {
        return this.markers;
    }

    /**
     * Flag numbers: 1 draw, 2 edit, 3 move, 4 resize; any other number is ignored, so setFlag(5,
     * true) changes nothing.
     */
    public void setFlag(int flag, boolean value) {
        if (flag == 1) {
            this.drawMode = value;
        } else if (flag == 2) {
            this.editMode = value;
        } else if (flag == 3) {
            this.moveMode = value;
        } else if (flag == 4) {
            this.resizeMode = value;
        }
    }

    public boolean isFlagSet(int flag) {
        if (flag == 1) {
            return this.drawMode;
        }
        if (flag == 2) {
            return this.editMode;
        }
        if (flag == 3) {
            return this.moveMode;
        }
        if (flag == 4) {
            return this.resizeMode;
        }
        // Unknown flag numbers read as false.
        return false;
    }

    /**
     * True when flag 3 or flag 4 is set; the draw and edit flags don't affect it.
     */
    public boolean isMoveOrResizeActive() {
        if (!isFlagSet(3)) {
            if (!isFlagSet(4)) {
                return false;
            }
        }
        return true;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return this.locked;
    }
}
