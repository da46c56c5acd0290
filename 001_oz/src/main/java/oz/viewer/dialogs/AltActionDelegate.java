/*
 * Same forwarding as ActionDelegate: each action event calls the owning ProgressDialog's
 * processMessages and ignores the event itself.
 */
package oz.viewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AltActionDelegate implements ActionListener
{

    AltActionDelegate(ProgressDialog owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ae)
    {
        owner.processMessages();
    }

    final ProgressDialog owner;
}
