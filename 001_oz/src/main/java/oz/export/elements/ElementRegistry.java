/*
 * Keeps elements in one list per kind, filled by the add and create methods and handed back by the
 * getters, plus a separate list filled only by createElement. findByCategory searches that
 * separate list, while hasCategory and hasAnyElements search six of the per-kind lists, so the two
 * queries can disagree about the same element. Image creation numbers media paths from a counter
 * read through SessionState.current(). Four numbered slots each hold a pair of ints written
 * together by setSlotValues and read back one half at a time.
 */
package oz.export.elements;

import app.core.ObjectList;
import app.core.SessionState;

public class ElementRegistry {
    /**
     * The classes stored do not always match the field names: rects holds TabElement and circles
     * holds BorderStyle.
     */
    private ObjectList frames = new ObjectList(Frame.class);
    private ObjectList texts = new ObjectList(TextElement.class);
    private ObjectList rects = new ObjectList(TabElement.class);
    private ObjectList shapes = new ObjectList(ShapeElement.class);
    private ObjectList circles = new ObjectList(BorderStyle.class);
    private ObjectList graphs = new ObjectList(GraphElement.class);
    private ObjectList images = new ObjectList(ImageElement.class);
    /**
     * Filled only by createElement; the add methods never touch it, so findByCategory cannot see
     * elements made through them.
     */
    private ObjectList elements = new ObjectList(Element.class);
    /**
     * Slot pairs for setSlotValues; each starts at 0, the same value the getters return for a slot
     * number they don't know.
     */
    private int slot1First = 0;
    private int slot1Second = 0;
    private int slot2First = 0;
    private int slot2Second = 0;
    private int slot3First = 0;
    private int slot3Second = 0;
    private int slot4First = 0;
    private int slot4Second = 0;
    private int pendingCount = 0;

    /** Default constructor */
    public ElementRegistry() {

    }

    /**
     * Types 7 and values above 8 match no branch, so setType is called on null and throws
     * NullPointerException. Type numbers are also not the same as class order: 2 gives a
     * ShapeElement and 5 gives a TabElement.
     */
    public Element createElement(int type) {
        Element s = null;
        if (type == 0) {
            s = new ShapeStyle();
        } else if (type == 1) {
            s = new Frame();
        } else if (type == 3) {
            s = new BorderStyle();
        } else if (type == 5) {
            s = new TabElement();
        } else if (type == 2) {
            s = new ShapeElement();
        } else if (type == 4) {
            s = new TextElement();
        } else if (type == 6) {
            s = new ImageElement();
        } else if (type == 8) {
            s = new GraphElement();
        }
        // The element goes into the elements list only, not into the per-kind list for its class,
        // so getFrames, getTexts and hasCategory don't include it.
        s.setType(type);
        this.elements.add(s);
        return s;
    }

    /**
     * Builds a new list on each call holding the matches from elements in index order; unlike
     * hasCategory, category 0 here matches only elements whose category is 0.
     */
    public ObjectList findByCategory(int category) {
        ObjectList filtered = new ObjectList(Element.class);
        int j = 0;
        while (j < this.elements.size()) {
            Element s = (Element) this.elements.get(j);
            if (s.getCategory() == category) {
                filtered.add(s);
            }
            j = j+1;
        }
        return filtered;
    }

    /**
     * Each add method creates one default element, stores it in the matching list and returns it
     * so the caller can fill it in; calling it twice gives two separate entries.
     */
    public Frame addFrame() {
        Frame f = new Frame();
        this.frames.add(f);
        return f;
    }

    /**
     * The getters return the stored list itself, not a copy, so changes a caller makes through it
     * show up in the registry.
     */
    public ObjectList getFrames() {
        return this.frames;
    }

    public TextElement addText() {
        TextElement t = new TextElement();
        this.texts.add(t);
        return t;
    }

    public ObjectList getTexts() {
        return this.texts;
    }

    public TabElement addRect() {
        TabElement r = new TabElement();
        this.rects.add(r);
        return r;
    }

    public ObjectList getRects() {
        return this.rects;
    }

    public ShapeElement addShape() {
        ShapeElement s = new ShapeElement();
        this.shapes.add(s);
        return s;
    }

    public ObjectList getShapes() {
        return this.shapes;
    }

    public BorderStyle addCircle() {
        BorderStyle c = new BorderStyle();
        this.circles.add(c);
        return c;
    }

    public ObjectList getCircles() {
        return this.circles;
    }

    /**
     * Passes its arguments to the GraphElement constructor in the same order; graphs added here
     * are not looked at by hasCategory.
     */
    public GraphElement addGraph(int startIdx, int endIdx, int scaleX, int scaleY, int cost, int opacity, boolean directed) {
        GraphElement g = new GraphElement(startIdx, endIdx, scaleX, scaleY, cost, opacity, directed);
        this.graphs.add(g);
        return g;
    }

    public ObjectList getGraphs() {
        return this.graphs;
    }

    public ImageElement createImage(int noteType, int positionIdx, int amount, int activeColumns, String mediaType, byte[] data, boolean embedded, String mediaId) {
        ImageElement img = new ImageElement(noteType, positionIdx, amount, activeColumns, mediaType, data, embedded, mediaId);
        // Media paths are numbered from the session counter: if imageCount is 2 the path is
        // media/image2.jpeg and the counter becomes 3, so the next image made here or by
        // ImageElement.reinitialize gets image3.
        String rId = String.format("media/image%d.jpeg", new Object[] {Integer.valueOf(SessionState.current().imageCount)});
        SessionState.current().imageCount++;
        img.setMediaPath(rId);
        this.images.add(img);
        return img;
    }

    /**
     * Adds an already built image as it is, without assigning a media path or touching the session
     * counter.
     */
    public ImageElement addImage(ImageElement img) {
        this.images.add(img);
        return img;
    }

    public ObjectList getImages() {
        return this.images;
    }

    /**
     * Same as hasCategory(0): true when any of frames, texts, rects, shapes, circles or images is
     * non-empty; graphs are not counted, so a registry holding only graphs reports false.
     */
    public boolean hasAnyElements() {
        return hasCategory(0);
    }

    public boolean hasCategory(int category) {
        if (category == 0) {
            if ((((((this.frames.size() > 0 || this.texts.size() > 0) || this.rects.size() > 0) || this.shapes.size() > 0) || this.circles.size() > 0) || this.images.size() > 0)) {
                return true;
            }
        } else {
            // For a non-zero category the lists are scanned in the order frames, texts, rects,
            // shapes, circles, images, returning true at the first match; count never passes 1
            // because the check follows each increment.
            int count = 0;
            int i = 0;
            while (i < this.frames.size()) {
                if (((Frame) this.frames.get(i)).getCategory() == category) {
                    count++;
                }
                if (count > 0) {
                    return true;
                }
                i = i+1;
            }
            i = 0;
            while (i < this.texts.size()) {
                if (((TextElement) this.texts.get(i)).getCategory() == category) {
                    count++;
                }
                if (count > 0) {
                    return true;
                }
                i = i+1;
            }
            i = 0;
            while (i < this.rects.size()) {
                if (((TabElement) this.rects.get(i)).getCategory() == category) {
                    count++;
                }
                if (count > 0) {
                    return true;
                }
                i = i+1;
            }
            i = 0;
            while (i < this.shapes.size()) {
                if (((ShapeElement) this.shapes.get(i)).getCategory() == category) {
                    count++;
                }
                if (count > 0) {
                    return true;
                }
                i = i+1;
            }
            i = 0;
            while (i < this.circles.size()) {
                if (((BorderStyle) this.circles.get(i)).getCategory() == category) {
                    count++;
                }
                if (count > 0) {
                    return true;
                }
                i = i+1;
            }
            i = 0;
            while (i < this.images.size()) {
                if (((ImageElement) this.images.get(i)).getCategory() == category) {
                    count++;
                }
                if (count > 0) {
                    return true;
                }
                i = i+1;
            }
        }
        return false;
    }

    /**
     * Slot numbers outside 1 to 4 are ignored; for example setSlotValues(5, 7, 9) stores nothing
     * and getSlotFirst(5) then returns 0.
     */
    public void setSlotValues(int slot, int first, int second) {
        if (slot == 1) {
            this.slot1First = first;
            this.slot1Second = second;
        } else if (slot == 2) {
            this.slot2First = first;
            this.slot2Second = second;
        } else if (slot == 3) {
            this.slot3First = first;
            this.slot3Second = second;
        } else if (slot == 4) {
            this.slot4First = first;
            this.slot4Second = second;
        }
    }

    public int getSlotFirst(int slot) {
        if (slot == 1) {
            return this.slot1First;
        }
        if (slot == 2) {
            return this.slot2First;
        }
        if (slot == 3) {
            return this.slot3First;
        }
        if (slot == 4) {
            return this.slot4First;
        }
        // Unknown slots read as 0, which looks the same as a known slot that was never written.
        return 0;
    }

    public int getSlotSecond(int slot) {
        if (slot == 1) {
            return this.slot1Second;
        }
        if (slot == 2) {
            return this.slot2Second;
        }
        if (slot == 3) {
            return this.slot3Second;
        }
        if (slot == 4) {
            return this.slot4Second;
        }
        return 0;
    }
}
