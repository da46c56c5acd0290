package app.ui.fontsize;

import java.awt.Component;

import app.ui.widget.AutoWidthComboBox;
import oz.viewer.form.input.TokenCursor;

/**********************************************************************************************
 * A combo box that fills itself with a number of font sizes and will accept other values
 * typed into it.
 *
 */
public class FontSizeComboBox extends AutoWidthComboBox {
	/**
	 * fillSizes selects index 2, which is 10. Keep that index in step with this order.
	 */
	static final int[] fontSizes =
    { 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72 };

	/**
	 * Constructor
	 */
	public FontSizeComboBox() {
		// Editable so that sizes not in the list can be typed; TokenCursor listens to the editor's
		// keys.
		setEditable(true);

		TokenCursor kl = new TokenCursor(this);
		Component tf = getEditor().getEditorComponent();
    tf.addKeyListener(kl);
	}
	
  /******************************************************************************************
   * Adds all font sizes as items and selects the third one.
   */
  public void fillSizes() {
    for (int i = 0; i < fontSizes.length; ++i) {
      String fontSize = String.format("%d", fontSizes[i] );
      addItem( fontSize);
	  }
    setSelectedIndex(2); // 10 point
  }

}
