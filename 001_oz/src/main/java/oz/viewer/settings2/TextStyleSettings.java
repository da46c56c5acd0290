package oz.viewer.settings2;

/**
 * TextStyleSettings
 * Properties of a text element: label, direction, underline and italic
 * flags, and element kind.
 */
public class TextStyleSettings extends SettingsBase {

    /**
     * Defaults are chosen so that a fresh style has a non-null label, a "down" direction and the
     * kind "text".
     */
    private String label = "";
    private String direction = "down";
    private boolean underlined = false;
    private boolean italic = false;
    private String kind = "text";

    // values read by SettingsApplier
    /** find.matchcase */
    private boolean matchCase;
    /** find.matchwholeword */
    private boolean matchWholeWord;
    /** find.type */
    private String findType = "";
    /** find.what */
    private String findWhat = "";


    public TextStyleSettings(ViewerContext owner) {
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
    public void copyTo(TextStyleSettings other) {
        other.label = label;
        other.direction = direction;
        other.underlined = underlined;
        other.italic = italic;
        other.kind = kind;
        other.matchCase = this.matchCase;
        other.matchWholeWord = this.matchWholeWord;
        other.findType = this.findType;
        other.findWhat = this.findWhat;
    }

    public void setMatchCase(boolean value) {
        this.matchCase = value;
    }

    public boolean isMatchCase() {
        return matchCase;
    }

    public void setMatchWholeWord(boolean value) {
        this.matchWholeWord = value;
    }

    public boolean isMatchWholeWord() {
        return matchWholeWord;
    }

    public void setFindType(String value) {
        this.findType = value;
    }

    public String getFindType() {
        return findType;
    }

    public void setFindWhat(String value) {
        this.findWhat = value;
    }

    public String getFindWhat() {
        return findWhat;
    }
}
