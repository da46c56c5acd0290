package oz.viewer.print;

import app.core.OZ;
import oz.viewer.ui.task.BackgroundTask;

/**
 * Background step of finishPrint: ends the print document, so the collected pages go to the
 * printer while the progress shows, then fills the progress bar and reports the result.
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
		// the result of the print, unless doPrint already sent one (failure, nothing printed); a
		// page-by-page print (CollectingHandler) that printed no page reports nothing, as doPrint
		if (owner.printedCount > 0)
			owner.setResult(OZ.toText(0));
		return null;
	}
}
