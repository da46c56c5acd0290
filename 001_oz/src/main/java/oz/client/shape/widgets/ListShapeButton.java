package oz.client.shape.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collections;

import javax.swing.JButton;

import app.core.Bounds;
import app.core.OZ;
import oz.cframework.cp.io.Environment;
import app.client.shape.ListShape;
import app.client.shape.ShapeControl;
import oz.viewer.control.PageView;

/**
 * Swing button for a ListShape; each press or key steps the selection and redraws the caption or
 * prompt.
 */
public class ListShapeButton
  extends JButton
  implements ActionListener, FocusListener, KeyListener, Interactive
{
  private ShapeControl item;
  private PageView viewer;
  
  public ListShapeButton(ShapeControl p_item, PageView p_viewer, Bounds bounds)
  {
    item = p_item;
    viewer = p_viewer;
    addActionListener(this);
    addFocusListener(this);
    addMouseListener(new ContextMenuMouseListener(viewer, this, item));
    
    addKeyListener(this);
    
    // Passing empty sets for all four traversal kinds stops Tab and similar keys from moving
    // focus, so keyPressed receives them.
    int[] keys = { 0, 1, 2, 3 };
    for (int key : keys) {
      setFocusTraversalKeys(key, Collections.EMPTY_SET);
    }
    String s = ((ListShape)item).getCaption();
    Color fgColor = new Color(item.getForegroundColor());
    if (item.isPromptEnabled())
    {
      String prompt = item.getPromptText();
      if ((!OZ.isNullOrEmptyText(prompt)) && 
        (!item.isValueSet(isEnabled())))
      {
        s = prompt;
        fgColor = new Color(item.getPromptColor(isEnabled()));
      }
    }
    
    setText(s);
    setBounds(new Rectangle(bounds.left, bounds.top, bounds.width(), bounds.height()));
    setVerticalAlignment(mapVerticalAlignment());
    setHorizontalAlignment(mapHorizontalAlignment());
    setForeground(fgColor);
    applyPaintMode();
    
    setVisible(true);
    setCursor(new Cursor(0));
    // Index 0 puts the button at the front of the canvas z-order.
    viewer.canvas.add(this, 0);
  }
  
  @Override
  public void setText(String text)
  {
    // All text goes through toHtml, so the caption is rendered using the item's settings.
    super.setText(ShapeButton.toHtml(text, item));
  }
  
  @Override
  public boolean contains(int x, int y)
  {
    // A disabled button reports no hit area, so mouse events go to whatever lies beneath it.
    if (!isEnabled()) {
      return false;
    }
    return super.contains(x, y);
  }
  
  public void actionPerformed(ActionEvent e)
  {
    ((ListShape)item).moveSelection(item.document.getPageCountRaw(), 0);
    
    String newText = ((ListShape)item).getCaption();
    Color newColor = new Color(item.getForegroundColor());
    if (item.isPromptEnabled())
    {
      String prompt = item.getPromptText();
      // The prompt and its colour replace the caption only when prompting is on, the prompt has
      // text and no value is set.
      if ((!OZ.isNullOrEmptyText(prompt)) && 
        (!item.isValueSet(isEnabled())))
      {
        newText = prompt;
        newColor = new Color(item.getPromptColor(isEnabled()));
      }
    }
    setText(newText);
    setForeground(newColor);
  }
  
  /**
   * Maps the item's alignment codes to Swing constants; codes 3 and 4 repeat 0 and 1, and unknown
   * codes give centre.
   */
  private int mapVerticalAlignment()
  {
    int verticalAlignment = item.getVerticalAlignment();
    switch (verticalAlignment)
    {
    case 0: 
      return 0;
    case 1: 
      return 1;
    case 2: 
      return 3;
    case 3: 
      return 0;
    case 4: 
      return 1;
    }
    return 0;
  }
  
  private int mapHorizontalAlignment()
  {
    int horizontalAlignment = item.getHorizontalAlignment();
    switch (horizontalAlignment)
    {
    case 0: 
      return 0;
    case 1: 
      return 2;
    case 2: 
      return 4;
    case 3: 
      return 0;
    case 4: 
      return 2;
    }
    return 0;
  }
  
  public void applyPaintMode()
  {
    // In form mode a transparent item draws no background, border or focus ring.
    if ((Environment.s_beForm) && (item.isTransparent()))
    {
      setOpaque(false);
      setContentAreaFilled(false);
      setBorderPainted(false);
      setFocusPainted(false);
    }
    else
    {
      setOpaque(true);
      setContentAreaFilled(true);
      setBorderPainted(true);
      setFocusPainted(true);
    }
  }
  
  public boolean isEmpty()
  {
    return false;
  }
  
  public void focusGained(FocusEvent e)
  {
    item.fireEventWithArg(2229774, item.document.getPageCountRaw());
    if (item.document.isHoverMode()) {
      viewer.canvas.repaint();
    }
  }
  
  public void focusLost(FocusEvent e)
  {
    item.fireEventWithArg(2229775, item.document.getPageCountRaw());
    if (item.document.isHoverMode()) {
      viewer.canvas.repaint();
    }
  }
  
  @Override
  public void paint(Graphics g)
  {
    if (item.document.isHoverMode()) {
      // In hover mode a button that is not hovered draws nothing and turns its decoration off for
      // the next paint.
      if (!isHovered())
      {
        setOpaque(false);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
        return;
      }
      applyPaintMode();
    }
    super.paint(g);
  }
  
  public boolean isHovered()
  {
    // Hovering requires focus or the mouse over it; when selection index is 0 and flag 0x200 is
    // set, it is never hovered.
    return (((ListShape)item).getSelectedIndex() != 0) || ((item.document.settings.flags & 0x200) == 0) ? (hasFocus()) || (getMousePosition(true) != null) : false;
  }
  
  public void keyPressed(KeyEvent e)
  {
    int keyCode = e.getKeyCode();
    // Key handling applies only while focused; every key, even one that moves nothing, refreshes
    // the caption below.
    if (hasFocus())
    {
      if ((!e.isShiftDown()) && (keyCode == 27)) {
        ((ListShape)item).moveSelection(item.document.getPageCountRaw(), 0);
      } else if (((!e.isShiftDown()) && (keyCode == 32)) || (keyCode == 40) || (keyCode == 39) || (keyCode == 98) || (keyCode == 102)) {
        ((ListShape)item).moveSelection(item.document.getPageCountRaw(), 0);
      } else if ((e.isShiftDown()) && (keyCode == 32)) {
        ((ListShape)item).moveSelection(item.document.getPageCountRaw(), 1);
      } else if ((keyCode == 37) || (keyCode == 38) || (keyCode == 104) || (keyCode == 100)) {
        ((ListShape)item).moveSelection(item.document.getPageCountRaw(), 1);
      } else if ((keyCode == 36) || (keyCode == 33) || (keyCode == 103) || (keyCode == 105)) {
        ((ListShape)item).moveSelection(item.document.getPageCountRaw(), 2);
      } else if ((keyCode == 35) || (keyCode == 34) || (keyCode == 97) || (keyCode == 99)) {
        ((ListShape)item).moveSelection(item.document.getPageCountRaw(), 3);
      } else if ((keyCode == 127) && 
        (((ListShape)item).isClearable())) {
        ((ListShape)item).moveSelection(item.document.getPageCountRaw(), 4);
      }
      String newText = ((ListShape)item).getCaption();
      Color newColor = new Color(item.getForegroundColor());
      if (item.isPromptEnabled())
      {
        String prompt = item.getPromptText();
        if ((!OZ.isNullOrEmptyText(prompt)) && 
          (!item.isValueSet(isEnabled())))
        {
          newText = prompt;
          newColor = new Color(item.getPromptColor(isEnabled()));
        }
      }
      setText(newText);
      setForeground(newColor);
    }
  }
  
  public void keyReleased(KeyEvent e) {}
  
  public void keyTyped(KeyEvent e) {}
}
