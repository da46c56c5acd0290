/*
 * Background step that brings a print controller's document to page 0 and marks the controller
 * finished. It then closes or updates the progress display, reports lock and status messages, and
 * may start printing straight away. It reads and writes the controller's fields directly, so its
 * effect depends on their state when construct runs.
 */
package oz.viewer.print;

import app.core.BarcodeException;
import app.core.OZ;
import oz.viewer.ui.task.BackgroundTask;
import oz.viewer.document.DocumentView;
import oz.viewer.resource.Messages;
import oz.viewer.util.ConsoleUtil;
import oz.viewer.util.NumberUtil;

class RefreshTask extends BackgroundTask {
	final PrintController owner;

	RefreshTask(final PrintController controller) {
		owner = controller;
	}

	@Override
	public Object construct() {
		try {
			PrintController.setPageNumber(owner, 0);
		} catch(final BarcodeException e) {
			if (owner.viewer.getCurrentPage().getImageErrorShown()) {
				throw new BarcodeException(e.getMessage());				
			}			
		}
		owner.finished = true;
		if (owner.settings.isAutoFit()) {
			owner.settings.setAutoFit(true);
		}
		final DocumentView documentView = owner.viewer.getCurrentPage();
		if (documentView.peekPendingResult().getOptions().isFinished() || !owner.settings.isShowProgress()) {
			owner.closeProgress();
		}
		if (documentView.isLocked2()) {
			owner.viewer.reportError(Messages.getMessage("61074") + ConsoleUtil.getOZone());
		}
		// Status reporting and auto-print apply only when the settings name no printer or the
		// connection does name one.
		if (OZ.isNullOrEmpty(owner.settings.getPrinterName()) || !OZ.isNullOrEmptyText(owner.settings.getOwner().getConnection().getPrinterName())) {
			if (!owner.errorShown) {
				if ((owner.settings.isPrintToFile()) || (owner.settings.getOwner().getViewerOptions().isRemote()) || (owner.viewer.isCommentingAllowed())) {
					owner.reportPrintStatus(NumberUtil.intToString(0));
				}
			}
			// Printing starts only when auto-print and print-on-open are both on.
			if (owner.viewer.getSettings().getPrintOptions().isAutoPrint()) {
				if (owner.viewer.getSettings().getPrintOptions().isPrintOnOpen()) {
					owner.viewer.printAll(owner.settings);
				}
			}
		}
		if ((!owner.settings.isShowProgress()) || ((owner.progressDialog) == null)) {
			if ((owner.progressDialog) != null) {
				owner.progressDialog.setVisible(false);
			}
		} else {
			owner.progressDialog.postMessage(0x10, Integer.valueOf(0), Integer.valueOf(0));
		}
		return null;
	}
}
