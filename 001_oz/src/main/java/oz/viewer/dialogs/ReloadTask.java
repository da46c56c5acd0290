/*
 * A background task whose construct step asks the owning PopupPanel's viewer to reload that
 * panel's target; it returns null.
 */
package oz.viewer.dialogs;

import oz.viewer.ui.task.BackgroundTask;

class ReloadTask extends BackgroundTask
{
	final PopupPanel owner;
	
	ReloadTask(PopupPanel owner) {
		this.owner = owner;
	}
	
    @Override
    public Object construct()
    {
        owner.document.viewer.reload(owner.target, true);
        return null;
    }
}
