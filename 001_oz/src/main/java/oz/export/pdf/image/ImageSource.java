package oz.export.pdf.image;

/**
 * What an image says about its transparency: kind 0 opaque, 1 one fully transparent colour
 * (PaletteSource), 2 an alpha value per pixel (AlphaSource).
 */
public class ImageSource {
    private final int kind;

    public ImageSource(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }
}
