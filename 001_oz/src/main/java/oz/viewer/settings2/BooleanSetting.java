package oz.viewer.settings2;

/**
 * A settings node carrying one extra boolean, copied by copyTo.
 */
public class BooleanSetting 
extends PageSettings
{
    private boolean enabled = false;  


  
    public BooleanSetting(ViewerContext c) {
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
        BooleanSetting s = (BooleanSetting) settings;
        s.enabled = enabled;
    }
  
	

}
