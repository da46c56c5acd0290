/*
 * Holds a label's text, alignment, angle and offset together with an enabled flag.
 */
package oz.export.page.style;

public class LabelStyle {
    private String text;
    private boolean enabled;
    private String alignment;
    private double angle;
    private double offset;

    /**
     * Starts disabled and centred, with angle 0.1736 and offset 0.
     */
    public LabelStyle() {
        this.text = "";
        this.enabled = false;
        this.alignment = "center";
        this.angle = 0.1736;
        this.offset = 0.0;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * No method assigns enabled after the constructor, so this returns false.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getAlignment() {
        return this.alignment;
    }

    /**
     * Stored without unit conversion or a range check.
     */
    public void setAngle(double angle) {
        this.angle = angle;
    }

    public double getAngle() {
        return this.angle;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public double getOffset() {
        return this.offset;
    }

}
