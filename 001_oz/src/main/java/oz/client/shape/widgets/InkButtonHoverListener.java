package oz.client.shape.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Repaints the viewer canvas when the mouse enters or leaves the ink button.
 */
class InkButtonHoverListener extends MouseAdapter
{
    final InkButton owner;

    InkButtonHoverListener(InkButton owner)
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
