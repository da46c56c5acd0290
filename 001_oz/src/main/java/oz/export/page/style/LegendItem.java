/*
 * Holds a legend entry's key, label and value, set once by the constructor. It also holds an
 * offset and an alignment that stay at 0.0 and "left", because no method changes them.
 */
package oz.export.page.style;

public class LegendItem {
    private String key;
    private String label;
    private double value;
    private double offset;
    private String align;
    
    public LegendItem(String key, String label, double value) {
        this.key = key;
        this.label = label;
        this.value = value;
        this.offset = 0.0;
        this.align = "left";
    }
    
    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
    
    public double getValue() {
        return value;
    }
    
    public double getOffset() {
        return offset;
    }

    public String getAlign() {
        return align;
    }

}
