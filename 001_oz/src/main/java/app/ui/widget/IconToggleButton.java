package app.ui.widget;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

import app.core.OZ;

/*****************************************************************************************
 * A JToggleButton that has an embedded image icon
 */
public class IconToggleButton extends JToggleButton {
  
  /*****************************************************************************************
   * Loads and set image icon
   */
  public void loadIcon(String iconString) {
    // If loading fails, the error is ignored and the previous icon is kept.
    try {
      Image icon = OZ.loadImage(iconString);
      setIcon(new ImageIcon(icon));
    } catch(Throwable ex) {}
  }
  
}
