/*
 * Holds options for a delimited text export: the delimiter, trimming, empty-value handling,
 * encoding and first row, plus an extension and file name read by SettingsApplier. The delimiter
 * may be stored either as a name or as the character itself; getDelimiterChar and getDelimiterName
 * translate between the two through a pair of parallel arrays, matching case-insensitively and
 * falling back to the stored text when nothing matches.
 */
package oz.viewer.settings2;

import app.core.OZ;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.util.NumberUtil;

public class HdmSettings 
extends FileSettings 
{
    /**
     * Starts as "tab", the first name in DELIMITER_NAMES.
     */
    private String delimiter = DELIMITER_NAMES[0];
	/**
	 * Becomes true on any setDelimiter call, even one that stores the default name.
	 */
	private boolean delimiterExplicit = false;
    private boolean trimValues = true;
	private boolean ignoreEmpty = false;
    private String encoding = "ansi";     
    private int firstRow = 0;
    /**
     * DELIMITER_NAMES and DELIMITER_CHARS are parallel: entry i of one pairs with entry i of the
     * other, so an entry must be added or moved in both.
     */
    public static final String DELIMITER_NAMES[] = new String[] {
        "tab", "space", "|", "/", "~", "comma"
    };
    public static final String DELIMITER_CHARS[] = 
	{    
        "\t", " ", "|", "/", "~", ","
    };

	// values read by SettingsApplier
	/** hdm.extension */
	private String extension = "";
	/** hdm.filename */
	private String fileName = "";

	
	
	public HdmSettings(ViewerContext context) { 
		super(context);
    }

	
	
	public void setTrimValues(boolean b) { 
		this.trimValues = b;
    }
	
	public boolean isTrimValues() {  
		return trimValues;
    }
	
	 
	public void setDelimiter(String d) {  
		this.delimiter = d; 
		delimiterExplicit = true;
	}

	/**
	 * Example: a stored "Comma" matches index 5 and gives ","; a stored "#" matches no name and
	 * comes back as "#".
	 */
	public String getDelimiterChar() {  
		for (int i = 0; i < DELIMITER_NAMES.length; i++) {
			if (OZ.compareIgnoreCase(delimiter, DELIMITER_NAMES[i]) == 0) {
				return DELIMITER_CHARS[i];
			}	
		}	
		return delimiter; 
	}
	
	public String getDelimiterName() {  
		for (int i = 0; i < DELIMITER_NAMES.length; i++) {
			if (OZ.compareIgnoreCase(delimiter, DELIMITER_NAMES[i]) == 0) {
				return DELIMITER_NAMES[i];
			}	
		}
		
		// Reached only when no name matched, so a stored "," gives "comma", while "TAB" was
		// already turned into "tab" by the first loop.
		for (int i = 0; i < DELIMITER_CHARS.length; i++) {
			if (OZ.compareIgnoreCase(delimiter, DELIMITER_CHARS[i]) == 0) {
				return DELIMITER_NAMES[i];
			}	
		}
		

		return delimiter; 
	} 
   
 
	public String getDelimiter() { 
		return delimiter; 
	}
	
  
	/**
	 * Overload, not an override, so it copies only through an HdmSettings reference; base
	 * fields are assigned directly, sharing children.
	 */
	public void copyTo(HdmSettings s) {
		 // The page name, folder, author and subject belong to FileSettings and are copied here by
		 // direct assignment.
		 s.pageName = pageName;
         s.folder = folder;
         s.author = author;
         s.subject = subject;
		 s.delimiter = delimiter;
		 s.delimiterExplicit = delimiterExplicit;
		 s.trimValues = trimValues;
         s.encoding = encoding;
		 s.firstRow = firstRow;
		 
		 s.ignoreEmpty = ignoreEmpty;
		s.extension = this.extension;
		s.fileName = this.fileName;
    }
	
    public String getEncoding() { 
		return encoding; 
	}

	public void setEncoding(String name) {
		// Empty text keeps the current encoding, "ansi" by default; null throws at length().
		if (name.length() == 0) {
            return; 
        }
		 
		encoding = name;
	}
	 
	 /**
	  * Text OZ.isNullOrEmptyText accepts is ignored; a number NumberUtil rejects is reported and
	  * firstRow keeps its value; no range check follows, so a negative number is stored.
	  */
	 public void setFirstRow(String text) {  
		if (OZ.isNullOrEmptyText(text)) {
            return; 
        }
		int n  = 0;
    	try {
			n = NumberUtil.parseValidNumber(text); 
			
		} catch(ReportableException e) {	
		        ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020100002,
			ErrorReporter.translate("61140"), ErrorReporter.describe(e));	
			return; 
		}
		
		firstRow = n;
	 
	 }
	 
	 public int getFirstRow() {  
		return firstRow;  
	 }
	 
	  

	 public boolean isIgnoreEmpty() {   
		return ignoreEmpty;  
	 }
	 
	 public void setIgnoreEmpty(boolean b) {   
		ignoreEmpty = b;   
	 }
	 


	public void setExtension(String value) {
		this.extension = value;
	}

	public String getExtension() {
		return extension;
	}

	public void setFileName(String value) {
		this.fileName = value;
	}

	public String getFileName() {
		return fileName;
	}
}
