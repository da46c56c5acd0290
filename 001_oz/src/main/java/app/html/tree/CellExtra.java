package app.html.tree;

/**
 * Per-cell layout state kept while a table is split over pages: the flow layout in progress and
 * whether the cell has been laid out completely. NONE marks grid slots covered by a spanning cell.
 */
class CellExtra {
    static final CellExtra NONE = new CellExtra();

    InlineLayout layout;
    boolean finished;
}
