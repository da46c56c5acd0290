/*
 * Holds four optional Spacing values, one per side of a box, and compares two Borders side by
 * side.
 */
package oz.client;

public class Borders {
    public Spacing left, top, right, bottom;

    public Borders() {
    }

    /**
     * Arguments come in the order left, right, top, bottom, unlike the field order, so callers
     * must pass right before top.
     */
    public Borders(Spacing left, Spacing right, Spacing top, Spacing bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Borders)) {
            return false;
        } else {
            Borders b = (Borders) obj;
            // Null sides compare equal only to null sides.
            return same(this.left, b.left) && same(this.right, b.right) && same(this.top, b.top)
                && same(this.bottom, b.bottom);
        }
    }

    /**
     * Null-aware equality for one side, deferring to Spacing.equals when a is set.
     */
    private static boolean same(Spacing a, Spacing b) {
        return a == null ? b == null : a.equals(b);
    }
}
