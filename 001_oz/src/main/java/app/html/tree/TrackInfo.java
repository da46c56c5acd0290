package app.html.tree;

/**
 * Sizing state of one table track (a row or a column, or a run of tracks spanned by one cell):
 * the sizes asked for by its cells, the kind of size (the strongest width/height unit seen) and
 * the size it was finally given.
 */
class TrackInfo {
    /** Largest width/height unit of the track's cells (1 auto, 2 fixed, 3 percent). */
    int kind;
    double minSize;
    double contentSize;
    double fixedSize;
    double percent;
    double size;
    /** The size is final. */
    boolean resolved;
    /** The size was held at its minimum. */
    boolean clamped;
    /** The cell borders were added to the content size once. */
    boolean bordersAdded;
}
