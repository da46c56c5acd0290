/*
 * A JButton with an etched border that shows its background colour while enabled, because it
 * paints itself opaque with no content-area fill.
 */
package oz.client.editor;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public class ColorButton
  extends JButton
{
  public ColorButton()
  {
    super();
    setBorder(BorderFactory.createEtchedBorder());
    setContentAreaFilled(false);
    setOpaque(true);
  }


  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);

    // enabled buttons show their background colour, disabled ones the default look
    if (enabled)
    {
      setContentAreaFilled(false);
      setOpaque(true);
    }
    else
    {
      setContentAreaFilled(true);
      setOpaque(false);
    }
  }

}
