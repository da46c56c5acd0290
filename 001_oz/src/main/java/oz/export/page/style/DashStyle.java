/*
 * Names a dash style and holds its pattern and its line and gap widths. The width setters scale
 * their input before storing it, and the getters return the scaled value.
 */
package oz.export.page.style;

public class DashStyle {
    private String name;
    private String dashPattern;
    private double lineWidth;
    private double gapWidth;
    
    /**
     * Starts with the pattern "Fine Dotted" and both widths at 0.04167.
     */
    public DashStyle(String name) {
        this.name = name;
        this.dashPattern = "Fine Dotted";
        this.lineWidth = 0.04167;
        this.gapWidth = 0.04167;
    }
    
    public String getName() {
        return name;
    }
    
    public void setDashPattern(String dashPattern) {
        this.dashPattern = dashPattern;
    }
    
    public String getDashPattern() {
        return dashPattern;
    }
    
    public void setLineWidth(double width) {
        // The input is scaled by 0.04167 / 3: setLineWidth(3) stores 0.04167 and setLineWidth(6)
        // stores 0.08334, so getLineWidth does not return the value that was passed in.
        this.lineWidth = 0.04167 * width / 3;
    }
    
    public double getLineWidth() {
        return lineWidth;
    }
    
    public void setGapWidth(double width) {
        // Uses the same scaling as setLineWidth: setGapWidth(1.5) stores 0.020835.
        this.gapWidth = 0.04167 * width / 3;
    }
    
    public double getGapWidth() {
        return gapWidth;
    }

}
