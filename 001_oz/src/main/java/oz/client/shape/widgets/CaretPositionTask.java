/*
 * A Runnable that moves the caret of the text field that raised a focus event to a fixed position.
 */
package oz.client.shape.widgets;

import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class CaretPositionTask
  implements Runnable
{
  final FocusEvent e;
  final int pos;
  final DateField owner;
  
  CaretPositionTask(DateField p_owner, FocusEvent p_event, int p_pos)
  {
    owner = p_owner;
    e = p_event;
    pos = p_pos;
  }
  
  public void run()
  {
    JTextField field = (JTextField)e.getSource();
    try
    {
      // Any failure, such as a position past the end of the text, is swallowed.
      field.setCaretPosition(pos);
    }
    catch (Throwable ex) {}
  }
}
