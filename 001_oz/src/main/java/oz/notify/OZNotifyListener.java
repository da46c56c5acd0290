package oz.notify;

import java.util.Properties;

/**
 * Receives the name/value data a report sends out while it runs (ReportController.notifyListener).
 * OZReportApplet implements it and passes the accumulated data on to an outer listener.
 */
public interface OZNotifyListener
{
	void Notify(Properties notifyData);
}
