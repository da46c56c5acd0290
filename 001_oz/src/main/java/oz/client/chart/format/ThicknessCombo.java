package oz.client.chart.format;

import javax.swing.JComboBox;

/**
 * Editable combo of border thicknesses ("1 pt", "2 1 1 pt" …): the text is what the line tab
 * reads back and parses as a Spacing.
 */
public class ThicknessCombo extends JComboBox {

	public ThicknessCombo() {
		super();
		setEditable(true);
	}
}
