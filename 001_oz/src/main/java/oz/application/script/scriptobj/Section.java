/*
 * Holds section display settings, starting with black text and fill colours, scale 1 and zero
 * margins.
 */
package oz.application.script.scriptobj;

class Section {
	String textColor;
	String fillColor;
	double scale;
	int leftMargin;
	int topMargin;
	public Section() {
		textColor = "#000000";
		fillColor = "#000000";
		scale = 1;
		leftMargin = 0;
		topMargin = 0;
	}
}
