/*
 * Text pane used inside a TextField. It answers every document edit by scheduling a CaretUpdater,
 * sends its focus events to the owner, and handles Enter for a shape that is not editable, either
 * submitting the form or clearing the next text component.
 */
package oz.client.shape.widgets;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.TextFieldShape;
import app.client.shape.TextShape;
import oz.viewer.control.PageView;

class TextPaneEditor
  extends JTextPane
  implements KeyListener, DocumentListener
{
  TextField owner;
  private PageView viewer;
  
  public TextPaneEditor(TextField p_owner, PageView p_viewer)
  {
    owner = p_owner;
    viewer = p_viewer;
    addKeyListener(this);
    getDocument().addDocumentListener(this);
    addMouseListener(new ContextMenuMouseListener(p_viewer, p_owner, p_owner.shape));
    addFocusListener(p_owner);
  }
  
  public void changedUpdate(DocumentEvent e)
  {
    // Insert, remove and attribute changes all end here. The CaretUpdater is deferred with
    // invokeLater so it runs after the change notification has finished.
    SwingUtilities.invokeLater(new CaretUpdater(this));
  }
  
  public void insertUpdate(DocumentEvent e)
  {
    changedUpdate(e);
  }
  
  public void removeUpdate(DocumentEvent e)
  {
    changedUpdate(e);
  }
  
  public void keyPressed(KeyEvent e)
  {
    TextFieldShape tfs = owner.getShape();
    
    if (!tfs.isEditable()) {
      // Key code 10 is KeyEvent.VK_ENTER; Enter is handled only when the shape is not editable.
      if (e.getKeyCode() == 10)
      {
        // fireKeyReturn must return true, and the enter mode must still be 1 after it runs as well
        // as before.
        if ((tfs.getEnterKeyMode() == 1) && 
          (tfs.fireKeyReturn(tfs.document.getPageCountRaw())) && (tfs.getEnterKeyMode() == 1))
        {
          // Return key type 4 submits the form. Types 2, 3, 5 and 6 move to the next component,
          // and other types do nothing.
          if (tfs.getReturnKeyType() == 4)
          {
            viewer.submitForm(tfs, true, true);
          }
          else if ((tfs.getReturnKeyType() == 2) || (tfs.getReturnKeyType() == 3) || (tfs.getReturnKeyType() == 5) || (tfs.getReturnKeyType() == 6))
          {
            // move on to the next component and start it with empty text
            ShapeComponent c = viewer.findNextComponent(tfs.document.getPageCountRaw(), tfs);
            // Only a next component with type code 51 is changed, by the same clear, fire and
            // dispatch steps ShapeButton uses for kind 51.
            if ((c != null) && (c.getTypeCode() == 51))
            {
              ((TextShape)c).clearText();
              ((ShapeControl)c).fireEventWithArg(2229771, c.document.getPageCountRaw());
              ValueChange change = new ValueChange((TextShape)c, c.document, ((TextShape)c).getPosX(), ((TextShape)c).getPosY(), ((TextShape)c).getMessage());
              
              viewer.dispatch(change, 0);
            }
          }
        }
      }
    }
  }
  
  public void keyReleased(KeyEvent e) {}
  
  public void keyTyped(KeyEvent e) {}
}
