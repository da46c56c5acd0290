/*
 * Prints stack traces only when OZ.isDebugEnabled() and not OZReportAPI.isAPI().
 */
package app.core;

import oz.api.OZReportAPI;

public class OZAwtExceptionHandler {
    public void handle(Throwable t) {
        if (!OZReportAPI.isAPI() && OZ.isDebugEnabled())
            t.printStackTrace();
    }
}
