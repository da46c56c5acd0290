package oz.viewer.settings2;

public class SimpleSettings 
extends PageSettings 
{
  
    public SimpleSettings(ViewerContext c) {
        super(c);    
    }

    /**
     * Overload, not an override of copyTo(PageSettings).
     */
    public void copyTo(SimpleSettings settings) {
        super.copyTo(settings);
    }

}
