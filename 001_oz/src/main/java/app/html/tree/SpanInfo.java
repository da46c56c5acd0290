package app.html.tree;

/**
 * Page-split state of one table column: the next row a spanning cell reaches to, and whether
 * the column has been placed on the current page.
 */
class SpanInfo {
    int row;
    boolean done;
}
