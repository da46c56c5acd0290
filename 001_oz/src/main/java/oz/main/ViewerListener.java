package oz.main;

import oz.notify.OZNotifyListener;

/**
 * Listener handed to ViewerLauncher.openViewer by the program that opens the viewer; it receives
 * the notifications the opened reports send (ReportController.notifyListener).
 */
public interface ViewerListener extends OZNotifyListener
{
}
