/*
 * Forwards a report to the viewer: sendReport reads the controller cached in the current session
 * and, when not in API mode and a controller exists, queues command 1130 with the host and text.
 */
package oz.c.attribute.report;

import app.core.SessionState;
import oz.api.OZReportAPI;
import oz.viewer.controller.ReportController;

public class ReportBridge
{
    public static void attachViewer(ReportController controller)
    {
    }

    public static void sendReport(String host, String reportText)
    {
        ReportController controller = (SessionState.current().cacheRef != null) ? (ReportController) SessionState.current().cacheRef.get() : null;
        if (OZReportAPI.isAPI())
        {
        }
        else if (controller != null)
        {
            controller.enqueueCommand(1130, (Object) host, (Object) reportText);
        }
    }
}
