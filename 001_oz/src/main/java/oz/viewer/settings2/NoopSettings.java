package oz.viewer.settings2;

/**
 * Adds no state; copyTo copies only the base fields.
 */
public class NoopSettings 
extends PageSettings 
{

    // values read by SettingsApplier
    /** opz.filename */
    private String filename = "";

  
    public NoopSettings(ViewerContext c) {
        super(c);    
    }
 
    @Override
    public void copyTo(PageSettings settings) { 
        super.copyTo(settings);
        NoopSettings that = (NoopSettings) settings;
        that.filename = this.filename;
    } 
   

    public void setFilename(String value) {
        this.filename = value;
    }

    public String getFilename() {
        return filename;
    }
}
