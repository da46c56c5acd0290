package oz.scheduler.task;

public class AViewerExportTask extends DataJob {
}
