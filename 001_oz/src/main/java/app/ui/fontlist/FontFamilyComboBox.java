package app.ui.fontlist;

import java.util.List;

import app.ui.widget.AutoWidthComboBox;
import app.core.StringMap;
import oz.util.FontNames;
import oz.viewer.form.ViewerUtil;

/****************************************************************************************
 * A combo box for choosing the name of a Java logical or physical font
 *
 */
public class FontFamilyComboBox extends AutoWidthComboBox {

	/***********************************************************************************
	 * Fill in the combo box with the Java supported fonts, once each. Bold and italic
	 * variants and the .plain, .bold, .italic and .bolditalic names are skipped.
	 */
	public void populateFonts() {
		String fontname;

		List list = FontNames.getNames();
		// Used as a set, so each name is added once, in first-seen order.
		StringMap set = new StringMap();

		for (int i = 0; i < list.size(); ++i) {
			fontname = (String)list.get(i);

			// Style variants are skipped so that only family names remain.
			if (fontname.endsWith(" Bold") || fontname.endsWith(" Italic") || fontname.endsWith(" Bold Italic")) {
				;	// skip.
			} else if (fontname.endsWith(".plain") || fontname.endsWith(".bold") || fontname.endsWith(".italic") || fontname.endsWith(".bolditalic")) {
				; // skip
			} else if (!set.containsKey(fontname)) {
				addItem(fontname);
				set.put(fontname,true);
			}
		}

    // Make sure "Dialog" is on the list.
    if(ViewerUtil.selectExactMatch(this, 0, "Dialog")==-1) {
      // When "Dialog" is not already on the list, it is appended and then selected.
      addItem("Dialog");
      ViewerUtil.selectExactMatch(this, 0, "Dialog");
    }

	}

}
