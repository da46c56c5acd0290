/*
 * Holds PDF export options on top of PageSettings: document information text, fonts, viewer window
 * flags, security and permission values, encryption, layout, panel, fit and duplex choices, and
 * printing values. Metadata setters ignore empty text so defaults survive, and name-based setters
 * turn fixed keywords into integer codes, keeping the old code for an unknown name. Several
 * boolean getters read SessionState.current() at call time, so disabledFlag or both bits of 0x1010
 * in exportMode can decide the answer whatever was stored. copyTo runs the PageSettings copy and
 * then assigns this class's fields one by one into the target.
 */
package oz.viewer.settings2;

import app.core.OZ;
import app.core.SessionState;
import app.core.StringMap;
import oz.viewer.error.ErrorReporter;
import oz.viewer.util.NumberUtil;

public class PdfSettings
extends PageSettings
{
    protected boolean changed = false;
    protected String pageLabel = "";
    /**
     * Starts as "Helvetica"; setFontName replaces it only with non-empty text.
     */
    protected String fontName = "Helvetica"; 
	protected String cjkFont = "HYGoThic-Medium";
	protected String hostName = "host";
	protected String cmapEncoding = "UniKS-UCS2-H";
	protected String pdfAuthor = "";
	protected String title = "";
	protected String applicationName = "OZ Report Viewer";  
	protected String pdfSubject = "";
	protected String keywords = ""; 
	protected String creator = ""; 
	protected String producer = ""; 

    protected boolean toolbarVisible = true;
    protected boolean copyAllowed = false; 
	protected boolean scrollbarsVisible = false;
	protected boolean screenReaderAccess = false;  
	protected boolean formFilling = true;  
	protected String profileName = "";
	protected boolean hideMenu = false; 
	protected boolean hideWindowControls = false; 
	protected boolean centerWindow = false; 
	protected int bufferSize = 4096;
	protected String ownerPassword = "";
	/**
	 * Starts as "n"; setPermissionFlag changes it only to text that passes its checks.
	 */
	protected String permissionFlag = "n";
    private boolean printAllowed = true;
	private boolean modifyAllowed = true;
	private boolean previewEnabled = true;  
	private boolean annotationsEnabled = false;
	private int dpi2 = 600; 
	/**
	 * A key of PERMISSION_NAMES when set by name, 3 by default; setPermissionLevel accepts any
	 * int.
	 */
	private int permissionLevel = 3;
	private boolean autoZoom = false; 
	/**
	 * Kept within 0..100 by setZoomPercent; copyTo copies it directly.
	 */
	private int zoomPercent = 100;
	/**
	 * Code from setPageLayoutMode: 0 single page view, 1 enable scrolling, 4 two page view, 2 two
	 * page scrolling.
	 */
	private int pageLayoutMode = 0; 
	private int initialPanel = 0;  
	private boolean continuousScroll = false; 
	private boolean fullScreenMode = false; 
	private String fontFile = "";
	private String openPassword = "";
	private String printerName = "";
	private String language = "";
	private String remoteUrl = "";  
	private String encryptionMethod = "rc4_128"; 
	private String outputPath = ""; 
	/**
	 * Code from setFitMode: 0 normal, 1 fit width or "fittoframe", 2 fit height.
	 */
	private int fitMode = 0;  
	private String viewerPreferences = "";
	private boolean ignoreMissingFonts = false; 
	private boolean thumbnailsVisible = false; 
	/**
	 * Code from setDuplexMode: -1 none, 1 short edge, 2 long edge.
	 */
	private int duplexMode = -1; //none 
	private String pageModeName = "";
	private boolean hyperlinksEnabled = false;
	/**
	 * Never below 1 when set through setCopyCount.
	 */
	private int copyCount = 1;
	private boolean scaleToPrint = true;
	/** page content deflate level (0 = none) and PdfGraphics image mode */
	private int compression = 1;
	private int imageMode = 3;
	public int getCompression() { return compression; }
	public int getImageMode() { return imageMode; }
	/**
	 * Maps each permission level to the name setPermissionLevelByName accepts for it; level 0 is
	 * "none", which that method reaches by falling through its checks.
	 */
	public static final StringMap PERMISSION_NAMES = new StringMap();
	
	static {
        PERMISSION_NAMES.put(3, "any_except_extracting_of_pages");
        PERMISSION_NAMES.put(1, "commenting_filling_in_formfields_and_signing");
        PERMISSION_NAMES.put(2, "pagelayout_filling_in_formfields_and_signing");
        PERMISSION_NAMES.put(0, "none");
		
	}

	// values read by SettingsApplier
	/** pdf.convertedimagedpi */
	private int convertedImageDpi;
	/** pdf.minfontdpi */
	private int minFontDpi;
	/** pdf.savelinktoc */
	private boolean saveLinkToc;
	/** pdf.tsa_location */
	private String tsaLocation = "";
	/** pdf.tsatokensize */
	private int tsaTokenSize;

	
  	public PdfSettings(ViewerContext c) {
		super(c);
    
	}
	  
    public String getFontName() { return fontName; }

    public void setFontName(String n) {  
        // Empty text keeps the current font, so setFontName("") leaves "Helvetica", and null
        // throws at length(). The setters for the CJK font, host name, cmap encoding, author,
        // title, application name, subject and keywords follow the same rule, so none of them can
        // be set back to empty text.
        if (n.length() == 0) {
            return; 
        }
		
        this.fontName = n;
    }
 
	public void setCjkFont(String cjkFont) {
        if (cjkFont.length() == 0) {
            return; 
        }
        this.cjkFont = cjkFont;
    }

	public void setHostName(String n) {
        if (n.length() == 0) {
            return; 
        }
        this.hostName = n;
    }

    public void setCmapEncoding(String cmapEncoding) {
        if (cmapEncoding.length() == 0) {
            return; 
        }
        this.cmapEncoding = cmapEncoding;
    }

	public void setPdfAuthor(String a) {
        if (a.length() == 0) {
            return; 
        }
        this.pdfAuthor = a;
    }
	
	public String getPdfAuthor() {
        // An author left empty falls back to getOwner().getOwnerAuthor(), so the result can differ
        // from what was set.
        if (pdfAuthor.length() == 0) {
			return getOwner().getOwnerAuthor();
        }
		
        return pdfAuthor;
    }
	
    public void setTitle(String title) {
        if (title.length() == 0) {
            return; 
        }
		
        this.title = title;
    }
	
    public String getTitle() {
        return title;
    }
	
	
    public void setApplicationName(String n) {
        if (n.length() == 0) {
            return; 
        }
        this.applicationName = n;
    }
 
    public String getApplicationName() {
        return applicationName;
    }
 
	public void setPdfSubject(String s) {
        if (s.length() == 0) {
            return; 
        }
        this.pdfSubject = s;
    }
 
	public String getPdfSubject() {
        return pdfSubject;
    }
	
	public void setKeywords(String keywords) {
        if (keywords.length() == 0) {
            return; 
        }
        this.keywords = keywords;
    }

	public String getKeywords() {
        return keywords;
    }

	
	/**
	 * Unlike the metadata setters above, creator and producer take any value, empty text included.
	 */
	public void setCreator(String creator) {   
        this.creator = creator;
    }
	
	public String getCreator() {
        return creator;
    }
	
	public void setProducer(String producer) {
        this.producer = producer;
    }
    
	public String getProducer() {
        return producer;
    }
	
	
    public void setToolbarVisible(boolean b) {
        this.toolbarVisible = b; 
    }
 
    public boolean isToolbarVisible() {
         return toolbarVisible; 
    }
 

	public void setHostNameEscaped(String usePostScript) { 
		// Reads the text as a boolean, false when it cannot be read, and passes it to
		// setCopyAllowed; hostName is not changed.
		boolean ps = NumberUtil.parseBooleanOrDefault(usePostScript, false);
		this.setCopyAllowed(ps);
    }
	
    public void setCopyAllowed(boolean b) {
        this.copyAllowed = b; 
    }
 
    public boolean isCopyAllowed() { 
        // The stored flag is returned only when the session allows it; a set disabledFlag gives
        // false first.
        if (SessionState.current().disabledFlag) {
            return false;
        }

        // The mask keeps two bits of exportMode and the test needs both: exportMode 0x1010 or
        // 0x1011 gives 4112 and returns false, while 0x1000 gives 0x1000 and falls through.
        // isContinuousScroll, isVisible and isAnnotationsEnabled apply the same pair of checks.
        if ((SessionState.current().exportMode & 0x1010) == 4112) {
            return false;
        }

        return copyAllowed; 
    }

    /**
     * Empty text leaves the flag unchanged.
     */
    public void setPermissionFlag(String s) {  
		if (s.length() == 0) {
            return; 
        }    
		String t1 = ""; 
		String s1 = s.toLowerCase();
		// Length is at least one here, so the last character exists; text that does not end in 'n'
		// after lowercasing is ignored.
		if (s1.charAt((s1.length() - 1)) != 'n') {
            return; 
        }
		 
		String s2 = OZ.replaceText(s1, "#", "");
		// Once the '#' characters are removed exactly "n" must remain: "N" stores "n" and "#n"
		// stores "#n", while "nn" leaves "nn" and is rejected.
		boolean valid1 = (s2.length() == 1 && s2.equals("n"));  
		if (valid1) {
		   permissionFlag = s.toLowerCase();
		   return;
		}
		
    }

    public String getPermissionFlag() {  
        return permissionFlag; 
    }



    /**
     * Empty text is ignored, so once set the owner password cannot be set back to empty through
     * this setter.
     */
    public void setOwnerPassword(String s) {
		if (s.length() == 0) {
            return; 
        }
        this.ownerPassword = s;
    }

    public String getOwnerPassword() { 
        return ownerPassword; 
    }
    
	
	public void setFontNameEncoded(String jsLink) {
	   // Parses the text as a number and hands it to setZoomPercent, so "250" ends as 100;
	   // fontName is not changed. Empty text is ignored, and any Exception from parsing is
	   // reported through ErrorReporter with the zoom left as it was.
	   int n = 0;
        if (OZ.isNullOrEmptyText(jsLink)) {
            return; 
        }
		
		try {
    	try {
			n = NumberUtil.parseValidNumber(jsLink); 
			setZoomPercent(n);
			return; 
		} catch(Exception e) {	
		    ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010002,
			ErrorReporter.translate("62021"), ErrorReporter.describe(e));	
		}
		
		} finally {  
		}

    } 

	public void setZoomPercent(int zoom) {
        // Clamps to 0..100: -5 gives 0, 150 gives 100, 60 stays 60.
        if (zoom < 0) {
            this.zoomPercent = 0;
			return;
		}
        if (zoom > 100) {
            this.zoomPercent = 100;
			return;
		}
        
        this.zoomPercent = zoom;
    }

  	public int getZoomPercent() {
        return zoomPercent;
    }

	public void setPageLayoutMode(String layoutMode) { 		
		// Names match ignoring case; an unknown name returns with the previous code kept.
		if (OZ.compareIgnoreCase(layoutMode, "single_page_view") == 0) {
            pageLayoutMode = 0; 
			return;
		} 
		
		if (OZ.compareIgnoreCase(layoutMode, "enable_scrolling") == 0) {
            pageLayoutMode = 1; 
			return;
		} 
		
		if (OZ.compareIgnoreCase(layoutMode, "two_page_view") == 0) { 
            pageLayoutMode = 4; 
			return;  
		} 
	
		if (OZ.compareIgnoreCase(layoutMode, "two_page_scrolling") == 0) { 
            pageLayoutMode = 2; 
			return;  
		} 
	  
    }

	public int getPageLayoutMode() {
		return pageLayoutMode;
	}
	
	public void setInitialPanel(String pageMode) { 
	    	
		// "none" gives 0, "bookmarks" 1, "page_thumbnails" 2, matched ignoring case; other text
		// keeps the current panel.
		if (OZ.compareIgnoreCase(pageMode, "none") == 0) {
            initialPanel = 0; 
			return;
		} 
		
		if (OZ.compareIgnoreCase(pageMode, "bookmarks") == 0) {
            initialPanel = 1; 
			return;
		} 
		
		if (OZ.compareIgnoreCase(pageMode, "page_thumbnails") == 0) { 
            initialPanel = 2; 
			return;  
		} 
	  

	}

	public int getInitialPanel() {
		return initialPanel;
	}

	public void setContinuousScroll(boolean b) { 
        this.continuousScroll = b; 
    }
 
    public boolean isContinuousScroll() { 
        if (SessionState.current().disabledFlag) {
            return false;
        }

        if ((SessionState.current().exportMode & 0x1010) == 4112) {
            return false;
        }

        return continuousScroll; 
    }

	public void setViewerPreferences(String viewerPreferences) { 
		this.viewerPreferences = viewerPreferences;
	}

    public String getViewerPreferences() { 
     	return  viewerPreferences;
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setIgnoreMissingFonts(Boolean t) { 
    	this.ignoreMissingFonts = t;
    }
 
	public boolean isIgnoreMissingFonts() { 
		return ignoreMissingFonts;
	}	 
	
    /**
     * The target must be a PdfSettings or the cast throws ClassCastException; every field here
     * has to be listed so copies stay complete.
     */
    @Override
    public void copyTo(PageSettings settings) {
        // Base fields are copied before the PDF fields, so when the cast below fails the base part
        // of the target has already changed.
        super.copyTo(settings);
        PdfSettings s = (PdfSettings) settings;
		
		s.changed = changed;
        s.pageLabel = pageLabel;
		s.fontName = fontName;
		  
		s.cjkFont = cjkFont;
		s.hostName = hostName;
		s.cmapEncoding = cmapEncoding;
		s.pdfAuthor = pdfAuthor;
		s.title = title;
		s.applicationName = applicationName;
		s.pdfSubject = pdfSubject;
		s.keywords = keywords;
		s.creator = creator;
    	s.producer = producer;
		
        s.toolbarVisible = toolbarVisible;
        s.copyAllowed = copyAllowed;
        s.scrollbarsVisible = scrollbarsVisible;
		s.ownerPassword =ownerPassword;
		s.permissionFlag = permissionFlag;
		s.screenReaderAccess = screenReaderAccess;
		s.formFilling = formFilling;
		
		s.hideMenu = hideMenu;
		s.hideWindowControls = hideWindowControls;
		s.centerWindow = centerWindow;
		s.bufferSize = bufferSize;
		s.printAllowed=printAllowed;
		s.modifyAllowed=modifyAllowed;
		s.previewEnabled=previewEnabled;
	    s.annotationsEnabled=annotationsEnabled;
		s.dpi2=dpi2;
		s.permissionLevel = permissionLevel; 
		s.autoZoom = autoZoom;
		s.zoomPercent = zoomPercent; 
		s.pageLayoutMode =pageLayoutMode; 
		s.initialPanel = initialPanel; 
		s.continuousScroll = continuousScroll;
		s.profileName = profileName;
		s.fontFile = fontFile;
		s.openPassword = openPassword;
		s.printerName = printerName;
		s.language = language;
		s.remoteUrl = remoteUrl; 
		s.fullScreenMode = fullScreenMode; 
		s.encryptionMethod = encryptionMethod; 
			
		s.outputPath =outputPath;
		s.fitMode = fitMode; 
		
		s.viewerPreferences = viewerPreferences;
		s.ignoreMissingFonts = ignoreMissingFonts;
        s.thumbnailsVisible = thumbnailsVisible;
		s.duplexMode = duplexMode; 
		s.pageModeName = pageModeName; 
		s.hyperlinksEnabled=hyperlinksEnabled;
		s.copyCount = copyCount; 
		s.scaleToPrint = scaleToPrint;
		s.convertedImageDpi = this.convertedImageDpi;
		s.minFontDpi = this.minFontDpi;
		s.saveLinkToc = this.saveLinkToc;
		s.tsaLocation = this.tsaLocation;
		s.tsaTokenSize = this.tsaTokenSize;
    }
 
    public void setScrollbarsVisible(boolean b) {
        this.scrollbarsVisible = b; 
    }
 
    public boolean isScrollbarsVisible() { 
        return this.scrollbarsVisible; 
    }
 

    public void setScreenReaderAccess(boolean b) {
        this.screenReaderAccess = b; 
    }
  
    public boolean isScreenReaderAccess() { 
        // Reversed gate: with both bits of 0x1010 set in exportMode this returns true whatever was
        // stored, and disabledFlag is not consulted; isFormFilling works the same way.
        if ((SessionState.current().exportMode & 0x1010) == 4112) { 
            return true;
        }

        return screenReaderAccess; 
    }

    public void setFormFilling(boolean b) {
        this.formFilling = b; 
    }

    public boolean isFormFilling() { 
        if ((SessionState.current().exportMode & 0x1010) == 4112) { 
            return true;
        }

        return formFilling; 
    }

    public void setProfileName(String p) {  
        this.profileName = p; 
    }
 
    public String getProfileName() {  
        return profileName; 
    }
 
	public void setHideMenu(boolean b) {  
        this.hideMenu = b; 
    }
 
    public boolean isHideMenu() {  
        return hideMenu; 
    }
 	
	public void setHideWindowControls(boolean b) {
        this.hideWindowControls = b; 
    }
 
    public boolean isHideWindowControls() {
        return hideWindowControls; 
    }
 
	public void setCenterWindow(boolean b) {
        this.centerWindow = b; 
    }
 
    public boolean isCenterWindow() {
        return centerWindow; 
    } 

    /**
     * Stored as given with no lower bound; the default is 4096.
     */
    public void setBufferSize(int size) {
        this.bufferSize  = size; 
    }
 
    public int getBufferSize() {
        return bufferSize; 
    }


	public void setFontFile(String value) {
		this.fontFile = value;
	
    }

	public String getFontFile() {
		return fontFile;
    }
	
	public void setOpenPassword(String password) {
		this.openPassword = password;
    }

	public String getOpenPassword() {
		return openPassword;
    }
	
	public void setPrinterName2(String printerName) {
		this.printerName = printerName;
    }

	public String getPrinterName2() {
		return printerName;
    }
	
	public void setLanguage(String value) {
		this.language = value;
     }
    
	public String getLanguage() {
		return language;
     }
	
	public void setRemoteUrl(String s) {
		this.remoteUrl = s;
     }
    
	public String getRemoteUrl() {
		return remoteUrl;
     }
	
    public void setEncryptionMethod(String type) {
		// Stored lowercased, so "RC4_128" becomes "rc4_128", the default; null throws at
		// toLowerCase.
		this.encryptionMethod = type.toLowerCase();
    }

	public String getEncryptionMethod() {
		return encryptionMethod;
    }
	
	public void setOutputPath(String path) {
		this.outputPath = path;
    }

	public String getOutputPath() {
		return outputPath;
    }	
	
	public void setFitMode(String name) {  
		// Matched ignoring case; "fit_width" and "fittoframe" both give 1, and an unknown name
		// keeps the current mode.
		if (OZ.compareIgnoreCase(name, "normal") == 0) {  
			fitMode = 0;
			return;
		}
		
		if (OZ.compareIgnoreCase(name, "fit_width") == 0 || 
			OZ.compareIgnoreCase(name, "fittoframe") == 0 ) { 
			fitMode = 1;
			return;
		}
	
		if (OZ.compareIgnoreCase(name, "fit_height") == 0) {  
			fitMode = 2;
			return;
		}
		
	}
   
	public int getFitMode() {
		return fitMode;
	}
   
	@Override
	public void setEnabled(boolean b) {
		     // The base enabled flag is stored as printAllowed here, and the base visible flag
		     // below as modifyAllowed.
		     printAllowed = b;
	}

	@Override
	public boolean isEnabled() {
		// Only disabledFlag is checked; exportMode does not affect this result, unlike isVisible.
		if (SessionState.current().disabledFlag) return false;
		return printAllowed;
	}
	
	@Override
	public void setVisible(boolean b) {
		     modifyAllowed = b;
	}
	
	@Override
	public boolean isVisible() {
		 if (SessionState.current().disabledFlag) return false;
		 if ((SessionState.current().exportMode & 0x1010) == 4112) {
            return false; 
		 }
		return modifyAllowed;
	}
	
	public void setPreviewEnabled(boolean b) {
		     previewEnabled = b;
	}
	
	public boolean isPreviewEnabled() {
		  return previewEnabled;
	}
	
	public void setAnnotationsEnabled(boolean b) {
		     annotationsEnabled = b;
	}
	
	public boolean isAnnotationsEnabled() {
		 if (SessionState.current().disabledFlag) return false;
		 if ((SessionState.current().exportMode & 0x1010) == 4112) {
            return false; 
		 }
		return annotationsEnabled;
	}
   
	public void setDpi2(int value) {
		this.dpi2 = value;
    }

	public int getDpi2() {
		return dpi2;
    }
	
	public void setPermissionLevelByName(String name) {
		 // Starts from 0 and returns on the first matching name, so "NONE" or an unknown name
		 // leaves 0 and "Any_Except_Extracting_Of_Pages" gives 3; a null name throws at
		 // toLowerCase.
		 String s = name.toLowerCase();
		 permissionLevel = 0;
		 if (s.equalsIgnoreCase("any_except_extracting_of_pages")) {  
			permissionLevel = 3;
			return;
		}
		
		if (s.equalsIgnoreCase("commenting_filling_in_formfields_and_signing")) {  
			permissionLevel = 1;
			return;
		}
		
		if (s.equalsIgnoreCase("pagelayout_filling_in_formfields_and_signing")) {  
			 permissionLevel = 2;
			return;
        }
    }
  
	public void setPermissionLevel(int i) {
	    // No check against PERMISSION_NAMES, so a value such as 7 is stored as is.
	    permissionLevel = i;		
    }
	
	public int getPermissionLevel() { 
		return permissionLevel;
    }
	
	public void setAutoZoom(boolean b) {   
        this.autoZoom = b; 
    }
	 
	public boolean isAutoZoom() { 
    	return this.autoZoom; 
    }
	
	public void setFullScreenMode(boolean b) {  
         this.fullScreenMode =b; 
    }
	
	public boolean isFullScreenMode() { 
         return this.fullScreenMode;  
    }
	
	public void setThumbnailsVisible(boolean b) {  
         this.thumbnailsVisible =b; 
    }
	
	public boolean isThumbnailsVisible() { 
         return this.thumbnailsVisible;  
    }
	
	
	
	 
	public void setDuplexMode(String type) {
		// "none" gives -1, "short_edge" 1, "long_edge" 2, matched ignoring case; other text keeps
		// the current mode.
		if (OZ.compareIgnoreCase(type, "none") == 0) {  
			duplexMode = -1;
			return;
		}
		if (OZ.compareIgnoreCase(type, "short_edge") == 0) {  
			duplexMode = 1;
			return;
		}
		
	    if (OZ.compareIgnoreCase(type, "long_edge") == 0) {  
			duplexMode = 2;
			return;
		}
	}
	
	public int getDuplexMode() {  
        return this.duplexMode; 
    }
	
	public void setPageModeName(String s) {  
	    // Empty text is ignored; other text is stored lowercased.
	    if (OZ.isNullOrEmptyText(s)) {
            return; 
        }
        this.pageModeName =s.toLowerCase(); 
    }
	
	public void setHyperlinksEnabled(boolean b) {   
        this.hyperlinksEnabled = b; 
    }
	 
	public boolean isHyperlinksEnabled() {
    	return this.hyperlinksEnabled; 
    }
	
	
	public void setCopyCount(int n) {  
        // Math.max keeps at least one copy: 0 or -3 give 1, 4 stays 4.
        this.copyCount = Math.max(1, n); 
    }
	 
	public int getCopyCount() { 
    	return this.copyCount; 
    }
	
	public void setScaleToPrint(boolean b) {  
        this.scaleToPrint = b; 
    }
	 
	public boolean isScaleToPrint() { 
    	return this.scaleToPrint; 
    }	

	


	/**
	 * These SettingsApplier values are stored as given, with no range checks.
	 */
	public void setConvertedImageDpi(int value) {
		this.convertedImageDpi = value;
	}

	public int getConvertedImageDpi() {
		return convertedImageDpi;
	}

	public void setMinFontDpi(int value) {
		this.minFontDpi = value;
	}

	public int getMinFontDpi() {
		return minFontDpi;
	}

	public void setSaveLinkToc(boolean value) {
		this.saveLinkToc = value;
	}

	public boolean isSaveLinkToc() {
		return saveLinkToc;
	}

	public void setTsaLocation(String value) {
		this.tsaLocation = value;
	}

	public String getTsaLocation() {
		return tsaLocation;
	}

	public void setTsaTokenSize(int value) {
		this.tsaTokenSize = value;
	}

	public int getTsaTokenSize() {
		return tsaTokenSize;
	}

    // Options the viewer reads and writes by these names (joined to stored options where one exists).
    private boolean alwaysAllowed;
    public boolean isAlwaysAllowed() { return alwaysAllowed; }
}
