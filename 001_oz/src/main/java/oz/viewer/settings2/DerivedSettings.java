package oz.viewer.settings2;

public class DerivedSettings  
extends PrintSettings 
{ 
    public DerivedSettings(ViewerContext c) {
        super(c);    
    }

    /**
     * Overload taking DerivedSettings; adds no fields beyond the base copy.
     */
    public void copyTo(DerivedSettings settings) {
        super.copyTo(settings);
    }
}
