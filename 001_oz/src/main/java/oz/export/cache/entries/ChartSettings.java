package oz.export.cache.entries;

/**
 * Plain settings holder with default values; several fields, such as depth and limit, have getters
 * only and so keep their defaults.
 */
public class ChartSettings {
	private int index = 0;
	
	private int rowCount = 0;
	private int columnCount = 0;
	
	private String caption = "";

	private int offset = 0;

	private boolean enabled = false;
	private int minimum = 0;
	private int depth = 0;

	private boolean flagged = false;
	private int maximum = 0;
	private int limit = 0;

	/**
	 * The primary, secondary, tertiary and quaternary series each start with label "NONE", scale
	 * "0.1" and color "#000000"; the accent series keeps a numeric ratio of 0.1 instead of a scale
	 * string.
	 */
	private String label = "NONE";
	private String scale = "0.1";
	private String primaryColor = "#000000";

	private String secondaryLabel = "NONE";
	private String secondaryScale = "0.1";
	private String secondaryColor = "#000000";

	private String tertiaryLabel = "NONE";
	private String tertiaryScale = "0.1";
	private String tertiaryColor = "#000000";

	private String quaternaryLabel = "NONE";
	private String quaternaryScale = "0.1";
	private String quaternaryColor = "#000000";

	private String accentLabel = "NONE";
	private double ratio = 0.1;
	private String accentColor = "#000000";

	private String note = "";
	private boolean hidden = false;

	/**
	 * Precision starts at 6 and the background at "#FFFFFF".
	 */
	private int precision = 6;
	private String background = "#FFFFFF";

	private boolean locked = false;
	/**
	 * Summary has no default and stays null until set, unlike the other strings, which start empty
	 * or with a value.
	 */
	private String summary;


	public ChartSettings(){}


	public void setIndex(int index){this.index = index;}
	public int getIndex(){return this.index;}

	public void setEnabled(boolean enabled) {this.enabled = enabled;}
	public boolean isEnabled() {return this.enabled;}

	public int getDepth() {return this.depth;}

	public void setFlagged(boolean flagged) {this.flagged = flagged;}
	public boolean isFlagged() {return this.flagged;}

	public int getLimit() {return this.limit;}


	public void setLabel(String label) {this.label = label;}
	public String getLabel() {return this.label;}

	public void setScale(String scale) {this.scale = scale;}
	public String getScale() {return this.scale;}

	public void setPrimaryColor(String primaryColor) {this.primaryColor = primaryColor;}
	public String getPrimaryColor() {return this.primaryColor;}


	public void setSecondaryLabel(String secondaryLabel) {this.secondaryLabel = secondaryLabel;}
	public String getSecondaryLabel() {return this.secondaryLabel;}

	public void setSecondaryScale(String secondaryScale) {this.secondaryScale = secondaryScale;}
	public String getSecondaryScale() {return this.secondaryScale;}

	public void setSecondaryColor(String secondaryColor) {this.secondaryColor = secondaryColor;}
	public String getSecondaryColor() {return this.secondaryColor;}


	public void setTertiaryLabel(String tertiaryLabel) {this.tertiaryLabel = tertiaryLabel;}
	public String getTertiaryLabel() {return this.tertiaryLabel;}

	public void setTertiaryScale(String tertiaryScale) {this.tertiaryScale = tertiaryScale;}
	public String getTertiaryScale() {return this.tertiaryScale;}

	public void setTertiaryColor(String tertiaryColor) {this.tertiaryColor = tertiaryColor;}
	public String getTertiaryColor() {return this.tertiaryColor;}


	public void setQuaternaryLabel(String quaternaryLabel) {this.quaternaryLabel = quaternaryLabel;}
	public String getQuaternaryLabel() {return this.quaternaryLabel;}

	public void setQuaternaryScale(String quaternaryScale) {this.quaternaryScale = quaternaryScale;}
	public String getQuaternaryScale() {return this.quaternaryScale;}

	public void setQuaternaryColor(String quaternaryColor) {this.quaternaryColor = quaternaryColor;}
	public String getQuaternaryColor() {return this.quaternaryColor;}


	public void setAccentColor(String accentColor) {this.accentColor = accentColor;}
	public String getAccentColor() {return this.accentColor;}


	public void setNote(String note) {this.note = note;}
	public String getNote() {return this.note;}


	public void setHidden(boolean hidden) {this.hidden = hidden;}
	public boolean isHidden() {return this.hidden;}

	public int getPrecision() {return this.precision;}
	public void setPrecision(int precision) {this.precision = precision;}
	
	public void setBackground(String background) {this.background = background;}
	public String getBackground() {return this.background;}


	public void setLocked(boolean locked) {this.locked = locked;}
	public boolean isLocked() {return this.locked;}

	public void setSummary(String summary) {this.summary = summary;}
	public String getSummary() {return this.summary;}
}
