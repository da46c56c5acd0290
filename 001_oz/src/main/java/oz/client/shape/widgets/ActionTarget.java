package oz.client.shape.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Idle-timer target of the ink button: when no stroke has followed for the timer's delay, the
 * pending strokes are committed to the shape.
 */
class ActionTarget implements ActionListener
{
    final InkButton owner;

    ActionTarget(InkButton owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event)
    {
        // The commit comes after the drawing has ended, so the button repaints itself afterwards.
        owner.commitStroke(true);
    }
}
