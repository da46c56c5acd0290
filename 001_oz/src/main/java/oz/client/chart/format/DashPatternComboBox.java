/*
 * Editable combo box that draws its entries as dash patterns through DashPatternRenderer.
 */
package oz.client.chart.format;

import javax.swing.JComboBox;

public class DashPatternComboBox extends JComboBox {

	public DashPatternComboBox() {
		super();
		setEditable(true);
		setRenderer(new DashPatternRenderer(this));
	}
}
