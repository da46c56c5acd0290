package oz.viewer.print;

import oz.viewer.ui.task.BackgroundTask;

/**
 * Background step of finishPrint: ends the print document, so the collected pages go to the
 * printer while the progress shows, then fills the progress bar.
 */
class PrintJobTask extends BackgroundTask {
	final PrintController owner;

	PrintJobTask(final PrintController controller) {
		owner = controller;
	}

	@Override
	public Object construct() {
		PrintController.callEndDocument(owner, 0);
		owner.completeProgress();
		return null;
	}
}
