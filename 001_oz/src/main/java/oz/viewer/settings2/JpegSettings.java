/*
 * Adds image size and opacity, each settable from text or an int and clamped, plus quality and
 * zoom text read by SettingsApplier. The text setters parse with NumberUtil and report a failure
 * through ErrorReporter without changing the value.
 */
package oz.viewer.settings2;

import app.core.OZ;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.util.NumberUtil;

public class JpegSettings 
extends PageSettings 
{
    private int size = 100;
	private int opacity = 100;

	// values read by SettingsApplier
	/** jpg.quality */
	private String quality = "";
	/** jpg.zoom */
	private String zoom = "";

	  
    public JpegSettings(ViewerContext c) {
        super(c);    
    }
 
    public void setSizeText(String jsLink) {  
		// Empty text keeps the size and null throws at length(), whereas setOpacityText screens
		// its input with OZ.isNullOrEmptyText.
		if (jsLink.length() == 0) {
            return; 
        }
		
		int n  = 0;
    	try {
			n = NumberUtil.parseValidNumber(jsLink); 
			
		} catch(ReportableException e) {	
		    ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010002,
			ErrorReporter.translate("61127"), ErrorReporter.describe(e));	
			return; 
		}
		
		setSize(n);
    } 
 
	@Override
	public void copyTo(PageSettings settings) { 
        super.copyTo(settings);
        // The zoom text copied below is separate from the clamped size; a target of another
        // subclass makes this cast throw after the base copy.
        JpegSettings s = (JpegSettings) settings;
        s.size = size;
		s.opacity = opacity;
		s.quality = this.quality;
		s.zoom = this.zoom;
    }
	   	
	public void setSize(int zoom) {
        // Clamps to 10..1000: 0 gives 10, 2000 gives 1000, 300 stays 300.
        if (zoom < 10) {
            this.size = 10;
			return;
		}
		
        if (zoom > 1000) {
            this.size = 1000;
			return;
		}
		 
        this.size = zoom;
    }
 
    public int getSize() {
        return size;
    }
 
    public void setOpacityText(String jsLink) {  
		if (OZ.isNullOrEmptyText(jsLink)) {
            return; 
        }
		
		int n  = 0;
    	try {
			n = NumberUtil.parseValidNumber(jsLink); 
			
		} catch(ReportableException e) {	
		    ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010002,
			ErrorReporter.translate("62021"), ErrorReporter.describe(e));	
			return; 
		} 
	
		setOpacity(n);
    } 
	
	public void setOpacity(int newOpacity) {
        // Clamps to 0..100: -20 gives 0, 130 gives 100.
        if (newOpacity < 0) {
            this.opacity = 0;
			return;
		}
		
        if (newOpacity > 100) {
            this.opacity = 100;
			return;
		}
		 
        this.opacity = newOpacity; 
    }
	
	 
	public int getOpacity() {
        return opacity;
    }
  

	public void setQuality(String value) {
		this.quality = value;
	}

	public String getQuality() {
		return quality;
	}

	public void setZoom(String value) {
		this.zoom = value;
	}

	public String getZoom() {
		return zoom;
	}
}
