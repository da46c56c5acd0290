package oz.viewer.dialogs;

import oz.viewer.components.BackgroundTask;

/**
 * Reloads the owner panel's target in its viewer when run as a background task.
 */
class ReloadTask extends BackgroundTask
{
	final PopupPanel owner;
	
	ReloadTask(PopupPanel owner) {
		this.owner = owner;
	}
	
    @Override
    public Object process()
    {
        owner.document.viewer.reload(owner.target, true);
        return null;
    }
}
