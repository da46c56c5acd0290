package oz.viewer.settings2;

/**
 * Default look and behaviour of the check mark memo shape (checkmark.* options): a line drawn
 * shape, so it keeps the line options; dash and line type stay unused.
 */
public class CheckmarkSettings extends LineSettings {

    public CheckmarkSettings(ViewerContext context) {
        super(context);
    }
}
