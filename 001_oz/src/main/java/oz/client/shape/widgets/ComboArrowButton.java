/*
 * Arrow button for a combo box that caps its width at 18 pixels. It sits at the right edge of the
 * given area, or at the left edge when the combo box runs right to left.
 */
package oz.client.shape.widgets;

import java.awt.Color;
import java.awt.ComponentOrientation;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicArrowButton;

class ComboArrowButton
  extends BasicArrowButton
{
  final JComboBox comboBox;
  final ComboBoxUI owner;
  
  ComboArrowButton(ComboBoxUI p_owner, int direction, Color background, Color shadow, Color darkShadow, Color highlight, JComboBox p_comboBox)
  {
    super(direction, background, shadow, darkShadow, highlight);
    owner = p_owner;
    comboBox = p_comboBox;
  }
  
  @Override
  public void setBounds(int x, int y, int width, int height)
  {
    if (comboBox.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT) {
      super.setBounds(x, y, width > 18 ? 18 : width, height);
    } else {
      // For example, x=0 and width=100 give a button 18 wide starting at 82; a width of 18 or less
      // keeps x and width unchanged.
      super.setBounds(width > 18 ? x + width - 18 : x, y, width > 18 ? 18 : width, height);
    }
  }
}
