/*
 * Immutable pair of a label and a value, set in the constructor with no setters.
 */
package oz.export.page.style;

public class DataPoint {
    private String label;
    private double value;
    
    public DataPoint(String label, double value) {
        this.label = label;
        this.value = value;
    }
    
    public String getLabel() {
        return label;
    }
    
    public double getValue() {
        return value;
    }
}
