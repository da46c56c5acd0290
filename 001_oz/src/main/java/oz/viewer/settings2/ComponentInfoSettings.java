/*
 * Adds a file name and a path, both starting as empty text, to the page settings it extends;
 * copyTo is overloaded so a copy made through a PageSettings reference still carries them.
 */
package oz.viewer.settings2;

public class ComponentInfoSettings 
extends PageSettings 
{

    // values read by SettingsApplier
    /** component_info_xml.filename */
    private String fileName = "";
    /** component_info_xml.path */
    private String path = "";

  
    public ComponentInfoSettings(ViewerContext c) {
        super(c);    
    }

    public void copyTo(ComponentInfoSettings settings) {
        // A super call is not dispatched dynamically, so this reaches the PageSettings version and
        // does not come back into the override below.
        super.copyTo(settings);
        settings.fileName = this.fileName;
        settings.path = this.path;
    }

    @Override
    public void copyTo(PageSettings settings) {
        // Chooses by runtime type: a ComponentInfoSettings target gets the base copy plus fileName
        // and path, any other PageSettings gets only the base copy.
        if (settings instanceof ComponentInfoSettings) {
            copyTo((ComponentInfoSettings) settings);
        } else {
            super.copyTo(settings);
        }
    }


    public void setFileName(String value) {
        this.fileName = value;
    }

    public String getFileName() {
        return fileName;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public String getPath() {
        return path;
    }
}
