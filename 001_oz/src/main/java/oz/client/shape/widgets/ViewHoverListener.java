package oz.client.shape.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Repaints the viewer canvas when the mouse enters or leaves the image file chooser button.
 */
class ViewHoverListener extends MouseAdapter
{
    final FileChooserButton owner;

    ViewHoverListener(FileChooserButton owner)
    {
        this.owner = owner;
    }

    @Override
    public void mouseEntered(MouseEvent event)
    {
        // A repaint on enter and on exit lets hover-dependent painting update.
        owner.viewer2.canvas.repaint();
    }

    @Override
    public void mouseExited(MouseEvent event)
    {
        owner.viewer2.canvas.repaint();
    }
}
