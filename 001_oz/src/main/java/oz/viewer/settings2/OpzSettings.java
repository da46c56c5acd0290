/*
 * Adds a file name read by SettingsApplier; copyTo casts the target to OpzSettings, so another
 * PageSettings subclass makes it throw ClassCastException after the base copy.
 */
package oz.viewer.settings2;

public class OpzSettings 
extends PageSettings 
{

    // values read by SettingsApplier
    /** opz.filename */
    private String filename = "";

  
    public OpzSettings(ViewerContext c) {
        super(c);    
    }
 
    @Override
    public void copyTo(PageSettings settings) { 
        super.copyTo(settings);
        OpzSettings that = (OpzSettings) settings;
        that.filename = this.filename;
    } 
   

    public void setFilename(String value) {
        this.filename = value;
    }

    public String getFilename() {
        return filename;
    }
}
