/*
 * Spinner UI whose up and down buttons are plain BasicArrowButtons. They are coloured from the
 * look and feel's combo box button colours with a black dark shadow and keep the spinner's
 * standard increment and decrement listeners.
 */
package oz.client.shape.widgets;

import java.awt.Color;
import java.awt.Component;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicSpinnerUI;

class SpinnerArrowUI
  extends BasicSpinnerUI
{
  final DateField owner;
  
  SpinnerArrowUI(DateField p_owner)
  {
    owner = p_owner;
  }
  
  @Override
  protected Component createPreviousButton()
  {
    // 5 is SwingConstants.SOUTH, so the previous button points down; the 1 used for the next
    // button is NORTH.
    Component c = createArrowButton(5);
    installPreviousButtonListeners(c);
    return c;
  }
  
  @Override
  protected Component createNextButton()
  {
    Component c = createArrowButton(1);
    installNextButtonListeners(c);
    return c;
  }
  
  private Component createArrowButton(int direction)
  {
    BasicArrowButton arrowButton = new BasicArrowButton(direction, UIManager.getColor("ComboBox.buttonBackground"), UIManager.getColor("ComboBox.buttonShadow"), Color.BLACK, UIManager.getColor("ComboBox.buttonHighlight"));
    
    return arrowButton;
  }
}
