package app.ozd;

import oz.api.OZReportAPI;

/**
 * Process-wide settings of OZD loading.
 */
public class ReportSettings {
    private static boolean archiveMode = false;

    private ReportSettings() {
    }

    /**
     * True while the document being read is an .ozp archive (report folders in an OzpArchive)
     * rather than an "OZZ" zip layout; set by ArchiveFormat.read.
     */
    public static boolean isArchiveMode() {
        return archiveMode;
    }

    public static void setArchiveMode(boolean value) {
        archiveMode = value;
    }

    /**
     * OZD documents are opened only after the licence has been verified
     * (OZReportAPI.applyLicenseCheck).
     */
    public static boolean isValid() {
        return OZReportAPI._gIsCheckedLicense;
    }

    /**
     * The watermark option is offered only under a verified licence.
     */
    public static boolean isWatermarkAvailable() {
        return isValid();
    }
}
