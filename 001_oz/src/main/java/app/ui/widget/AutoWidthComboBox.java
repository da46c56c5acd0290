package app.ui.widget;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JComboBox;

/*****************************************************************************************
 * A combo box whose reported width is at least as wide as its widest item, except
 * while it lays itself out.
 */
public class AutoWidthComboBox extends JComboBox {
  private boolean inLayout=false;
  private int maxWidth=0;
  /**
   * True means maxWidth is current. addItem and setFont set it false so the next getSize measures
   * again.
   */
  private boolean widthStale=false;

  @Override
  public void doLayout() {
    try {
      // During layout getSize reports the real size, so the parts are laid out within the actual
      // bounds.
      inLayout=true;
      super.doLayout();
    } finally {
      inLayout=false;
    }
  }

  /*****************************************************************************************
   * Widens the size to the widest item unless a layout is running. The width is
   * computed again after the items or the font change.
   */
  @Override
  public Dimension getSize() {
    Dimension dim = super.getSize();
    if(!inLayout) {
      if (!widthStale) {
        maxWidth = computeWidestItem();
        widthStale = true;
      }

      // The reported width is never below the real width.
      dim.width = Math.max(maxWidth, dim.width);
    }

    return dim;
  }

  /*****************************************************************************************
   * Measures the widest item text and adds room for the arrow button.
   *
   * @return the width needed to show every item
   */
  public int computeWidestItem() {
    int count = getItemCount();
    FontMetrics fm = getFontMetrics( getFont() );
    int maxWidth=0;

    for(int i=0;i<count;i++) {
      int w = fm.stringWidth(getItemAt(i).toString());
      maxWidth=Math.max(maxWidth,w);
    }

    final int ARROW_SIZE = 25;

    // For example, a widest item of 80 pixels gives 105.
    return maxWidth+ARROW_SIZE;
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    widthStale=false;
  }

  @Override
  public void addItem(Object obj) {
    super.addItem(obj);
    widthStale=false;
  }

}
