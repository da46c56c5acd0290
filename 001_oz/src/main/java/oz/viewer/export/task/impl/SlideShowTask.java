package oz.viewer.export.task.impl;

import oz.export.ppt.slide.SlideWriter;
import oz.viewer.export.task.BaseTask;
import oz.viewer.export.task.TaskContext;
import oz.viewer.export.task.ModelContext;
import oz.viewer.export.task.SourcedJob;
import oz.viewer.settings2.ToggleSettings;

/**
 * Slide writer task fed by ToggleSettings.
 */
public class SlideShowTask extends BaseTask {
    private SlideWriter exporter;

    public SlideShowTask(SourcedJob job) {
        super(job);
        this.exporter = new SlideWriter((ToggleSettings)job.source, job.settings, job.name, job.document, job.options);
    }

    @Override
    public void apply(TaskContext context) {
        ModelContext modelContext = (ModelContext)context;
        // The context must be a ModelContext holding ToggleSettings, or the cast throws.
        this.exporter.setSource((ToggleSettings)modelContext.model, modelContext.settings);
    }

    public boolean run() {
        return this.exporter.exportDocument();
    }

    /**
     * Closes once and clears the reference; run after release throws.
     */
    public void release() {
        if (this.exporter != null) {
            this.exporter.close();
            this.exporter = null;
        }

    }
}
