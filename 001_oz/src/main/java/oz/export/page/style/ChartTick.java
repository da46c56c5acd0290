package oz.export.page.style;

/**
 * Immutable pair of a text and a numeric value, fixed by the constructor and read through getters.
 */
public class ChartTick {
    private String text;
    private double value;
    
    public ChartTick(String text, double value) {
        this.text = text;
        this.value = value;
    }
    
    public String getText() {
        return text;
    }
    
    public double getValue() {
        return value;
    }
    
}
