/*
 * Holds MHT export options: a label with its own on/off flag, a column count, an auto-fit flag
 * served through the base setEnabled and isEnabled, prefix and suffix text, and SettingsApplier
 * values such as the save font, password and template path. The constructor runs reset3 after the
 * base constructor to give the first group its starting values; copyTo casts the target and
 * assigns each field after the base copy.
 */
package oz.viewer.settings2;

import app.core.OZ;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.util.NumberUtil;

public class MhtSettings  
extends PageSettings 
{
	private String label4; 
	private boolean labelEnabled; 
	private int columnCount;
	private boolean autoFit;
	private String prefix;
	private String suffix;

	// values read by SettingsApplier
	/** mht.savefont, and whether a save font was given */
	private String saveFont = "";
	private boolean useSaveFont;
	/** mht.largebundle */
	private boolean largeBundle;
	/** mht.password */
	private String password = "";
	/** mht.savefontsize */
	private String saveFontSize = "";
	/** mht.savelinkurl */
	private boolean saveLinkUrl;
	/** mht.templatepath */
	private String templatePath = "";



	 
	public MhtSettings(ViewerContext c) {
		 super(c);
		 // Those six fields have no initializers, so without reset3 the strings would be null and
		 // autoFit false; reset3 makes them empty text and true.
		 reset3();
	}
	
	 private void reset3() {  
	     label4 = "";
	     columnCount = 0;
		 labelEnabled = false;
		 autoFit = true;	 
		 prefix = "";
		 suffix = "";		
	}
	
	public boolean isLabelEnabled() {
		return labelEnabled;
	}
	 
     public void setLabel(String label, boolean labelEnabled) { 
		this.label4 = label;
		this.labelEnabled = labelEnabled; 
	 }
	 
	 public String getLabel4() {
		 return label4;
	 }
	 
	 public void setColumnCount(String text) {
		 // Empty text resets the count to 0 instead of keeping the old value.
		 if (OZ.isNullOrEmptyText(text)) {
			 columnCount = 0;
			 return;
		 }
		  
		try {
		  columnCount = NumberUtil.parseValidNumber(text);
		  // A parsed value below 1 becomes 1, so "0" or "-2" give 1 while "3" stays 3.
		  if (columnCount < 1) columnCount = 1; 
	    } catch (ReportableException b1) { 
	        // On a parse failure the assignment never happens, so columnCount keeps its previous
	        // value and the error text goes to OZ.SEND_ERROR.
	        OZ.SEND_ERROR(ErrorReporter.describe(b1)); 
		}	
		
	}
	 
	public int getColumnCount() { 
		return columnCount;
	} 
 
	
	@Override
    public void setEnabled(boolean t) {
		  // The base enabled flag is stored as autoFit, which starts true.
		  autoFit = t;
	}
	
	@Override
	public boolean isEnabled() { 
		 return autoFit; 
	}
	 
	
	public void setPrefix(String s) {
		  prefix = s;
	}
	
	public String getPrefix() { 
		 return prefix; 
	}
	
	public void setSuffix(String s) {
		  suffix = s;
	}
	
	public String getSuffix() { 
		 return suffix; 
	}
	 
	
	@Override
	public void copyTo(PageSettings settings) {
        super.copyTo(settings);
        // A target of another PageSettings subclass makes this cast throw after the base part was
        // copied.
        MhtSettings s = (MhtSettings) settings;
        s.label4 = label4;
        s.labelEnabled = labelEnabled;
        s.columnCount = columnCount;
        s.autoFit = autoFit;
        s.prefix = prefix;
        s.suffix = suffix;
		s.saveFont = this.saveFont;
		s.useSaveFont = this.useSaveFont;
		s.largeBundle = this.largeBundle;
		s.password = this.password;
		s.saveFontSize = this.saveFontSize;
		s.saveLinkUrl = this.saveLinkUrl;
		s.templatePath = this.templatePath;
	}	
	 

	public void setLargeBundle(boolean value) {
		this.largeBundle = value;
	}

	public boolean isLargeBundle() {
		return largeBundle;
	}

	public void setPassword(String value) {
		this.password = value;
	}

	public String getPassword() {
		return password;
	}

	public void setSaveFontSize(String value) {
		this.saveFontSize = value;
	}

	public String getSaveFontSize() {
		return saveFontSize;
	}

	public void setSaveLinkUrl(boolean value) {
		this.saveLinkUrl = value;
	}

	public boolean isSaveLinkUrl() {
		return saveLinkUrl;
	}

	public void setTemplatePath(String value) {
		this.templatePath = value;
	}

	public String getTemplatePath() {
		return templatePath;
	}
	/**
	 * The font to save text in; use marks that one was given.
	 */
	public void setSaveFont(String font, boolean use) {
		this.saveFont = font;
		this.useSaveFont = use;
	}

	public String getSaveFont() {
		return saveFont;
	}

	public boolean isUseSaveFont() {
		return useSaveFont;
	}

}
