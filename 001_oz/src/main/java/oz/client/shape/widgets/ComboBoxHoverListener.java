package oz.client.shape.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Repaints the viewer canvas when the mouse enters or leaves the combo box.
 */

class ComboBoxHoverListener extends MouseAdapter
{
    final ComboBoxControl owner;

    ComboBoxHoverListener(ComboBoxControl owner)
    {
        this.owner = owner;
    }

    @Override
    public void mouseEntered(MouseEvent event)
    {
        // A repaint on enter and on exit lets hover-dependent painting update.
        owner.viewer.canvas.repaint();
    }

    @Override
    public void mouseExited(MouseEvent event)
    {
        owner.viewer.canvas.repaint();
    }
}
