package oz.viewer.settings2;

/**
 * Adds no state; copyTo copies only the base fields.
 */
public class NoopSettings 
extends PageSettings 
{
  
    public NoopSettings(ViewerContext c) {
        super(c);    
    }
 
    @Override
    public void copyTo(PageSettings settings) { 
        super.copyTo(settings);
    } 
   
}
