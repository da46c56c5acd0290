/*
 * Adds one enabled flag, read and written through setEnabled3 and isEnabled3 rather than the base
 * accessors, and copied into OdtSettings targets by copyTo.
 */
package oz.viewer.settings2;

public class OdtSettings 
extends PageSettings
{
    private boolean enabled = false;  


  
    public OdtSettings(ViewerContext c) {
        super(c);    
    }
	
	public void setEnabled3(boolean b) {
		this.enabled = b;
	}
	
	public boolean isEnabled3() {
		return enabled;
	}
	
	@Override
	public void copyTo(PageSettings settings) {
        super.copyTo(settings);
        OdtSettings s = (OdtSettings) settings;
        s.enabled = enabled;
    }
  
	

}
