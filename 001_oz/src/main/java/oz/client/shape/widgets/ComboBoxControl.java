/*
 * Swing combo box that shows and edits the selection of a ChoiceShape on a page view. The list is
 * built from the shape's prompt text, its comma-separated item list and its summary. The shape's
 * selected index is mapped to and from list positions by shifting one slot when a prompt entry is
 * shown. Selection changes go back to the shape through actionPerformed, guarded by a listening
 * flag that loadItems clears while it fills the list. In hover mode the control is drawn only
 * while it has focus or the mouse is over it.
 */
package oz.client.shape.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import app.ui.widget.AutoWidthComboBox;
import app.core.Bounds;
import app.core.OZ;
import app.core.ObjectList;
import oz.cframework.cp.io.Environment;
import app.client.shape.ChoiceShape;
import oz.util.Tokenizer;
import oz.viewer.control.PageView;

public class ComboBoxControl
  extends AutoWidthComboBox
  implements ActionListener, FocusListener, Interactive
{
  private ChoiceShape shape;
  PageView viewer;
  /**
   * When false, actionPerformed ignores events, so selection changes caused by filling the list
   * are not reported to the shape.
   */
  private boolean listening = true;
  
  public void suspendEvents()
  {
    listening = false;
  }
  
  public void resumeEvents()
  {
    listening = true;
  }
  
  public ComboBoxControl(ChoiceShape p_shape, PageView p_viewer, Bounds bounds)
  {
    shape = p_shape;
    viewer = p_viewer;
    
    setBorder(BorderFactory.createLoweredBevelBorder());
    setUI(new ComboBoxUI(this));
    setRenderer(new ComboRenderer(this));
    setAutoscrolls(true);
    
    // Items and selection are set before the listeners are added, so building the list sends
    // nothing back to the shape.
    loadItems();
    restoreSelection();
    

    addActionListener(this);
    addFocusListener(this);
    addMouseListener(new ContextMenuMouseListener(viewer, this, shape));
    
    // 0 to 3 are the KeyboardFocusManager traversal key ids. Emptying them lets Tab and similar
    // keys reach the control instead of moving focus.
    int[] keys = { 0, 1, 2, 3 };
    for (int key : keys) {
      setFocusTraversalKeys(key, Collections.EMPTY_SET);
    }
    setBounds(new Rectangle(bounds.left, bounds.top, bounds.width(), bounds.height()));
    if (shape.getOrientation() == 1) {
      setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    } else {
      setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    }
    // Maps getAlignment to SwingConstants LEFT (2), CENTER (0) and RIGHT (4); result 3 leaves the
    // renderer's alignment unchanged.
    switch (getAlignment())
    {
    case 0: 
      ((BasicComboBoxRenderer)getRenderer()).setHorizontalAlignment(2);
      
      break;
    case 1: 
      ((BasicComboBoxRenderer)getRenderer()).setHorizontalAlignment(0);
      
      break;
    case 2: 
      ((BasicComboBoxRenderer)getRenderer()).setHorizontalAlignment(4);
    }
    setBackground(new Color(shape.getFontColor()));
    setForeground(new Color(shape.getForegroundColor()));
    
    // An empty border replaces the bevel when the shape has its own border style, hides its frame,
    // or the document is in hover mode.
    if ((shape.getBorderStyle() != null) || (shape.isFrameHidden()) || (shape.document.isHoverMode())) {
      setBorder(BorderFactory.createEmptyBorder());
    }
    updateOpacity();
    
    setVisible(true);
    setCursor(new Cursor(0));
    // Index 0 puts the control at the top of the canvas's z-order.
    viewer.canvas.add(this, 0);
    // The hover listener is added to each child component too, since mouse events over a child
    // such as the arrow button do not reach the combo box's own listeners.
    if (shape.document.isHoverMode())
    {
      ComboBoxHoverListener hl = new ComboBoxHoverListener(this);
      Component[] cmps = getComponents();
      for (Component c : cmps) {
        c.addMouseListener(hl);
      }
      addMouseListener(hl);
    }
  }
  
  /** Takes over the shape's colours and opacity again, as the constructor sets them. */
  public void applyPaintMode()
  {
    setBackground(new Color(shape.getFontColor()));
    setForeground(new Color(shape.getForegroundColor()));
    updateOpacity();
  }

  /** Sets the renderer's horizontal alignment from getAlignment (LEFT, CENTER, RIGHT); 3 leaves it. */
  public void mapHorizontalAlignment()
  {
    int[] swing = { 2, 0, 4 };
    int a = getAlignment();
    if (a >= 0 && a < 3)
      ((BasicComboBoxRenderer)getRenderer()).setHorizontalAlignment(swing[a]);
  }

  /**
   * Converts the shape's horizontal alignment code to 0, 1, 2 or 3: shape 1 gives 0, 2 gives 2, 4
   * gives 3, and 0, 3 or any other value give 1.
   */
  public int getAlignment()
  {
    int horizontalAlignment = shape.getHorizontalAlignment();
    switch (horizontalAlignment)
    {
    case 0: 
      return 1;
    case 1: 
      return 0;
    case 2: 
      return 2;
    case 3: 
      return 1;
    case 4: 
      return 3;
    }
    return 1;
  }
  
  public boolean isEmpty()
  {
    return getSelectedIndex() == -1;
  }
  
  /**
   * A disabled control reports no point inside itself, so mouse hit tests pass over it.
   */
  @Override
  public boolean contains(int x, int y)
  {
    if (!isEnabled()) {
      return false;
    }
    return super.contains(x, y);
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (listening)
    {
      int index = getSelectedIndex();
      // the prompt entry occupies the first slot of the list
      if ((!shape.document.hasFlag(8192)) && (shape.isClearable()) && (!OZ.isNullOrEmptyText(shape.getPromptText()))) {
        index--;
      }
      // The index passed is a position in the shape's own list. With a prompt shown, picking the
      // third entry (2) sends 1, and picking the prompt sends -1.
      shape.updateSelection(index, shape.document.getPageCountRaw());
    }
  }
  
  /**
   * Adds entries in a fixed order: the prompt when the shape is clearable and flag 8192 is off,
   * then the trimmed first field of each comma-separated row with empty ones skipped, then the
   * summary if it is not empty.
   */
  public void loadItems()
  {
    suspendEvents();
    String s = shape.getItemList();
    String s2;
    if ((!shape.document.hasFlag(8192)) && (shape.isClearable()))
    {
      s2 = shape.getPromptText();
      if (!OZ.isNullOrEmptyText(s2)) {
        addItem(s2);
      }
    }
    Tokenizer st = new Tokenizer(s);
    st.setTrim(true);
    st.setDelimiter(",");
    try
    {
      ObjectList v = new ObjectList(String.class);
      while (true)
      {
        v.setSize(0);
        if (!st.nextRow(v)) {
          break;
        }
        if (v.count() > 0)
        {
          s2 = (String)v.elementAt(0);
          if (!OZ.isNullOrEmptyText(s2)) {
            addItem(s2);
          }
        }
      }
    }
    catch (Exception ex) {}
    s2 = shape.getSummary();
    if (!s2.isEmpty()) {
      addItem(s2);
    }
    resumeEvents();
  }
  
  /**
   * Maps the shape's index to a list position, adding one when a prompt entry leads the list. For
   * example, shape index 2 becomes 3 and needs at least 4 items. -1 stays -1, which clears the
   * selection, and an index past the end is ignored.
   */
  public void restoreSelection()
  {
    int itemCount = getItemCount();
    int selectedIndex = shape.getSelectedIndex();
    if (itemCount > 0)
    {
      if ((!shape.document.hasFlag(8192)) && (shape.isClearable()) && (!OZ.isNullOrEmptyText(shape.getPromptText())))
      {
        if (selectedIndex >= 0) {
          selectedIndex++;
        }
      }
      if (itemCount > selectedIndex) {
        setSelectedIndex(selectedIndex);
      }
    }
  }
  
  @Override
  public void setFont(Font f)
  {
    super.setFont(f);
  }
  
  public void focusGained(FocusEvent e)
  {
    // Focus changes fire the shape's focus event codes with the raw page count. In hover mode the
    // canvas is repainted so the control appears or disappears.
    shape.fireEventWithArg(2229774, shape.document.getPageCountRaw());
    if (shape.document.isHoverMode()) {
      viewer.canvas.repaint();
    }
  }
  
  public void focusLost(FocusEvent e)
  {
    shape.fireEventWithArg(2229775, shape.document.getPageCountRaw());
    if (shape.document.isHoverMode()) {
      viewer.canvas.repaint();
    }
  }
  
  /**
   * The control is transparent only in the form environment when the shape is transparent or the
   * document is in hover mode.
   */
  public void updateOpacity()
  {
    if ((Environment.s_beForm) && ((shape.isTransparent()) || (shape.document.isHoverMode()))) {
      setOpaque(false);
    } else {
      setOpaque(true);
    }
  }
  
  @Override
  public void paint(Graphics g)
  {
    if ((shape.document.isHoverMode()) && (!isHovered())) {
      return;
    }
    super.paint(g);
  }
  
  public boolean isHovered()
  {
    // getMousePosition(true) also counts the pointer over child components such as the arrow
    // button.
    return (hasFocus()) || (getMousePosition(true) != null);
  }
}
