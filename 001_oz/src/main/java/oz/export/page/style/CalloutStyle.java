/*
 * Holds callout settings: text, background and foreground colours as strings, opacity, and visible
 * and shadow flags, each stored and returned unchanged.
 */
package oz.export.page.style;

public class CalloutStyle {
    private String text;
    private String background;
    private boolean visible;
    private double opacity;
    private String color;
    private boolean shadow;

    /**
     * Starts hidden, with a white background, black colour and opacity 0.01389.
     */
    public CalloutStyle() {
        this.text = "";
        this.background = "#ffffff";
        this.visible = false;
        this.opacity = 0.01389;
        this.color = "#000000";
        this.shadow = false;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getBackground() {
        return this.background;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Stored without clamping, so values outside any expected range pass through.
     */
    public void setOpacity(double opacity) {
        this.opacity = opacity;
    }

    public double getOpacity() {
        return this.opacity;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return this.color;
    }


    /**
     * No setter assigns shadow, so this returns false for every instance.
     */
    public boolean isShadow() {
        return this.shadow;
    }


}
