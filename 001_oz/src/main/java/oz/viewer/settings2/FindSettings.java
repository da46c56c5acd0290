package oz.viewer.settings2;

/**
 * FindSettings
 * Properties of a text element: label, direction, underline and italic
 * flags, and element kind.
 */
public class FindSettings extends SettingsBase {

    /**
     * Defaults are chosen so that a fresh style has a non-null label, a "down" direction and the
     * kind "text".
     */
    private String label = "";
    private String direction = "down";
    private boolean underlined = false;
    private boolean italic = false;
    private String kind = "text";

    public FindSettings(ViewerContext owner) {
        super(owner);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String v) {
        label = v;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String v) {
        direction = v;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public void setUnderlined(boolean v) {
        underlined = v;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean v) {
        italic = v;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String v) {
        kind = v;
    }

    /**
     * Copies string references and flags only. The owner of the target stays unchanged.
     */
    public void copyTo(FindSettings other) {
        other.label = label;
        other.direction = direction;
        other.underlined = underlined;
        other.italic = italic;
        other.kind = kind;
    }

    // The find.* keys (SettingsApplier.applyFindProps) in the members the find command reads
    // (CommandHandler "find_silent"): the text, whole word (bit 2) and match case (bit 4) of the
    // search, and the input type a search by type looks for.
    public void setFindWhat(String value) { setLabel(value); }

    public void setMatchWholeWord(boolean value) { setUnderlined(value); }

    public void setMatchCase(boolean value) { setItalic(value); }

    public void setFindType(String value) { setKind(value); }

    public String getFindType() { return getKind(); }
}
