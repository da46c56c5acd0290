/*
 * Mouse listener that repaints the owning text field's viewer canvas whenever the pointer enters
 * or leaves the component, refreshing hover drawing.
 */
package oz.client.shape.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverRepaintListener
  extends MouseAdapter
{
  final TextField owner;
  
  HoverRepaintListener(TextField p_owner)
  {
    owner = p_owner;
  }
  
  @Override
  public void mouseEntered(MouseEvent e)
  {
    owner.viewer.canvas.repaint();
  }
  
  @Override
  public void mouseExited(MouseEvent e)
  {
    owner.viewer.canvas.repaint();
  }
}
