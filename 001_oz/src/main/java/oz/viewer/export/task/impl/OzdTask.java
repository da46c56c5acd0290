/*
 * Builds a ReportDocument from OzdSettings and fills it page by page. The constructor creates and
 * initialises it and applies a DocumentSpec for the starting view. run appends pages, and release
 * writes the result to the controller's export streams. The first run appends one page, or when
 * the settings are compressed it walks every report page. Each later run appends one more page.
 */
package oz.viewer.export.task.impl;

import app.ozd.ReportSettings;
import java.io.IOException;
import java.io.UncheckedIOException;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.export.task.spec.DocumentSpec;
import oz.viewer.report.ReportDocument;
import oz.viewer.settings2.ExportOptions;
import oz.viewer.settings2.OzdSettings;

public class OzdTask extends BaseTask {
    private ReportDocument viewer;
    private final ReportController document;
    private DocumentView sheet;
    private ExportOptions layout;
    private final boolean paged;
    /**
     * True only until the first run, so that the first call alone takes the branching path.
     */
    private boolean started;

    public OzdTask(SourcedJob job, DocumentView view, ExportOptions options) {
        super(job);
        this.document = job.document;
        OzdSettings projectSettings = (OzdSettings)job.source;
        this.paged = projectSettings.isCompressed();
        this.started = true;
        String projectName = projectSettings.getProjectName();
        boolean autoFit = projectSettings.isAutoFit();
        this.viewer = new ReportDocument(job.name, projectName, autoFit, this.paged, job.document);
        this.viewer.initSettings();
        // The watermark flag is set only when ReportSettings allows it and the document has a main
        // table; otherwise this step is skipped.
        if (ReportSettings.isWatermarkAvailable() && this.viewer.getMainTable() != null) {
            this.viewer.getMainTable().setWatermarked(projectSettings.isWatermarked());
        }

        // The constructor applies the initial view itself, so sheet and layout are set before any
        // run. A later apply must pass a DocumentSpec, or the cast fails.
        this.apply(new DocumentSpec(view.getRenderer(), projectSettings, view, options));
    }

    @Override
    public void apply(TaskContext context) {
        DocumentSpec documentSpec = (DocumentSpec)context;
        this.viewer.setViewSettings(documentSpec.sheet);
        this.sheet = documentSpec.view;
        this.layout = documentSpec.layout;
    }

    public boolean run() {
        int pageCount;
        if (this.started) {
            this.started = false;
            // Uncompressed: the first run appends just the current view with the layout's entry
            // and returns without advancing the counter.
            if (!this.paged) {
                if (!this.viewer.appendPage(this.sheet.getRenderer(), this.layout.lookup(""))) {
                    return false;
                } else {
                    return true;
                }
            } else {
                // A non-zero report-table count takes priority over the controller's page count.
                // For example, a table count of 0 and 3 pages gives 3 iterations. If both are
                // zero, the single current view is appended instead.
                if (this.document.getReportTable().getCount() != 0) {
                    pageCount = this.document.getReportTable().getCount();
                } else {
                    pageCount = this.document.getPageCount();
                }

                if (pageCount == 0) {
                    if (!this.viewer.appendPage(this.sheet.getRenderer(), this.layout.lookup(""))) {
                        return false;
                    }
                } else {
                    for(int index = 0; index < pageCount; ++index) {
                        // Resets the layer of the view appended last, which on the first pass is
                        // the initial view, before moving to the next page.
                        this.sheet.getLayer().resetAll();
                        // This test uses size(), not getCount(). Pages come from the table when it
                        // has items and from getReport otherwise.
                        if (this.document.getReportTable().size() != 0) {
                            this.sheet = (DocumentView)this.document.getReportTable().getItem(index);
                        } else {
                            this.sheet = this.document.getReport(index);
                        }

                        // Each page uses its own options' lookup rather than the stored layout. A
                        // failed append ends the run with false, and the counter is not advanced.
                        if (!this.viewer.appendPage(this.sheet.getRenderer(), this.sheet.getOptions().lookup(""))) {
                            return false;
                        }
                    }
                }

                // the result of the update does not change the outcome
                this.document.actionHandler.state.counter.advance();
                return true;
            }
        } else {
            // Later runs append one page from whatever view sheet holds now. After the multi-page
            // path, that is the last page appended.
            if (!this.viewer.appendPage(this.sheet.getRenderer(), this.layout.lookup(""))) {
                return false;
            } else {
                this.document.actionHandler.state.counter.advance();
                return true;
            }
        }
    }

    /**
     * Writes the document once and then drops it, so a second release does nothing; a write error
     * is rethrown unchecked and the document is kept.
     */
    public void release() {
        if (this.viewer != null) {
            try {
                this.viewer.writeTo(this.document.getExportStreams());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }

            this.viewer = null;
        }
    }
}
