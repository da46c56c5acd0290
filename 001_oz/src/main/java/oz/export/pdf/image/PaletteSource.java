package oz.export.pdf.image;

/**
 * Transparency by one colour: the palette index (or colour value) that is not painted.
 */
public class PaletteSource extends ImageSource {
    private final int color;

    public PaletteSource(int color) {
        super(1);
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
