package oz.b.font;

import app.core.EntryIterator;
import app.core.IntObjectMap;
import app.core.OZ;
import app.core.StringMap;

/**
 * font descriptor
 *
 */
public class FontDescriptor {

	//-----------------------------------------------------------
	// ctor
	//-----------------------------------------------------------

	/**
	 * ctor
	 */
	public FontDescriptor() {
		this.names = new IntObjectMap();
        this.familyName = "";
        this.postScriptName ="";
		this.valid = false;
		this.bold = false;
		this.italic = false;
		this.light = false;
		this.weight = 0;
		this.size = 0;
	}

	//-----------------------------------------------------------
	// implementation
	//-----------------------------------------------------------

	/**
	 * set bold
	 * @param bold bold flag
	 */
	public void setBold(boolean bold) {
        this.bold = bold;
	}

	/**
	 * set italic flag
	 * @param italic italic flag
	 */
	public void setItalic(boolean italic) {
        this.italic = italic;
	}

	/**
	 * set light flag
	 * @param flag light flag
	 */
	public void setLight(boolean flag) {
        this.light = flag;
	}

	/**
	 * set valid flag
	 * @param valid valid flag
	 */
	public void setValid(boolean valid) {
        this.valid = valid;

	}

	/**
	 * get valid flag
	 * @return true if valid
	 */
	public boolean isValid() {
        return this.valid;
	}

	/**
	 * set weight
	 * @param i weight
	 */
	public void setWeight(int i) {
        this.weight = i;
	}

	/**
	 * get weight
	 * @return weight
	 */
	public int getWeight() {
        return this.weight;
	}

	/**
	 * set family name
	 * @param familyName family name
	 */
	public void setFamilyName(final String familyName) {
        this.familyName = familyName;
	}

	/**
	 * get family name
	 * @return family name
	 */
	public String getFamilyName() {
        return this.familyName;
	}

	/**
	 * set postscript name
	 * @param postScriptName name
	 */
	public void setPostScriptName(final String postScriptName) {
        this.postScriptName = postScriptName;
	}

	/**
	 * get postscript name
	 * @return name
	 */
	public String getPostScriptName() {
        return this.postScriptName;
	}

	/**
	 * set size
	 * @param i size
	 */
	public void setSize(int i) {
        this.size = i;
	}

	/**
	 * get size
	 * @return i size
	 */
	public int getSize() {
        return this.size;
	}

	/**
	 * add name
	 * @param nameId name id
	 * @param name name
	 */
	public void addName(final int nameId, final String name) {
		// Empty names are dropped; a null name throws.
		if(name.length() == 0) {
			return;
		}
		this.names.put(nameId, name);
	}

	/**
	 * register font
	 * @param byName map of postscript and styled names
	 * @param byFamily map of plain names of styled fonts
	 */
	public void register(final StringMap byName, final StringMap byFamily) {
		String name = this.getPostScriptName();
        if (!OZ.isNullOrEmptyText(name)) {
            // Keys are upper-cased with spaces removed, e.g. "Arial Bold" gives "ARIALBOLD"; the
            // PostScript key gets the suffix "(PS)".
            name = name.toUpperCase().replaceAll(" ", "");
            name += "(PS)";
            if (!byName.containsKey(name)) {
                byName.put(name, this);
            }
        }
		for( final EntryIterator it = this.names.values().iterator(); it.hasNext(); ) {
			String lookup = ((String)it.next().getValue()).toUpperCase().replaceAll(" ","");
			// Styled faces also claim the plain family key, but only if it is still free, so the
			// first registrant wins. Bold takes precedence over light.
			if (this.bold) {
				if (!byFamily.containsKey(lookup)) {
					byFamily.put(lookup, this);
				}
				if (this.italic)
					lookup += "(BOLDITALIC)";
				else
					lookup += "(BOLD)";
			}
			else if (this.light) {
				if (!byFamily.containsKey(lookup))
					byFamily.put(lookup, this);
				if (this.italic)
					lookup += "(LIGHTITALIC)";
				else
					lookup += "(LIGHT)";
			}
			else if (this.italic) {
				if (!byFamily.containsKey(lookup)) {
					byFamily.put(lookup, this);
				}
				lookup += "(ITALIC)";
			}
			// Keys for regular faces have no suffix; the first descriptor registered for a key is
			// kept.
			if(!byName.containsKey( lookup )) {
				byName.put(lookup, this);
			}
		}
	}

	/**
	 * create font
	 * @param startFresh startFresh flag
	 * @return font
	 */
	public TrueTypeFont createFont( final boolean startFresh ) {
		// Returns null when there is no family name.
		if(OZ.isNullOrEmptyText(this.getFamilyName())) {
			return null;
		}

		final TrueTypeFont result = new TrueTypeFont( startFresh);
		if (this.isValid()) {
			result.initFromFile(this.getFamilyName(), this.getWeight());
		}
		else {
			result.initSingleFile(this.getFamilyName());
		}
		// The PostScript name is used when the font reports no name, or when subsetting and the
		// name equals that fixed prefix.
		if (OZ.isNullOrEmpty(result.getFontName()) || (result.subsetting && OZ.equalsIgnoreCase(result.getFontName(), "EOODIA+"))) {
			result.setFontName( this.getPostScriptName( ));
		}
		result.setFontIndex(this.getSize());
		return result;
	}

	//-----------------------------------------------------------
	// instance data
	//-----------------------------------------------------------

	private IntObjectMap names;
	private String familyName;
	private String postScriptName;
	private boolean bold;
	private boolean italic;
	private boolean valid ;
	private boolean light;
	private int weight;
	private int size;
}
