package oz.client;

/**
 * Holds one Spacing per side; any side may be null after the no-argument constructor.
 */
public class Borders {
    public Spacing left, top, right, bottom;

    public Borders() {
    }

    /**
     * The parameters come in the order left, right, top, bottom, not the order of the fields.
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
            // Throws NullPointerException if any side of this object is null.
            return this.left.equals(b.left) && this.right.equals(b.right) && this.top.equals(b.top)
                && this.bottom.equals(b.bottom);
        }
    }
}
