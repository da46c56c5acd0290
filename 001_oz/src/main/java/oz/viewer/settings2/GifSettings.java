/*
 * Adds a zoom percent, clamped to 10..1000, to the page settings; it is set from text or an int,
 * and copyTo carries it to another GifSettings.
 */
package oz.viewer.settings2;

import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.util.NumberUtil;

public class GifSettings 
extends PageSettings 
{
    private int zoomPercent = 100;
     
    public GifSettings(ViewerContext c) {
        super(c);    
    }
	  
    /**
     * Empty text keeps the zoom; text NumberUtil rejects is reported through ErrorReporter and
     * also keeps it; a parsed number goes through setZoomPercent's clamp.
     */
    public void setZoomPercentText(String jsLink) {  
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
		
		setZoomPercent(n);
    } 
  
	
	@Override
	public void copyTo(PageSettings settings) { 
        super.copyTo(settings);
        GifSettings s = (GifSettings) settings;
        s.zoomPercent = zoomPercent;
    }
    
	
	public void setZoomPercent(int zoom) {
        // Clamps to 10..1000: 5 becomes 10, 1500 becomes 1000, 250 stays 250.
        if (zoom < 10) {
            this.zoomPercent = 10;
			return;
		}
		
        if (zoom > 1000) {
            this.zoomPercent = 1000;
			return;
		}
		 
        this.zoomPercent = zoom;
    }

	  
  	public int getZoomPercent() {
        return zoomPercent;
    }

}
