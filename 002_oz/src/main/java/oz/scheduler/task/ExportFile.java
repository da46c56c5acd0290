package oz.scheduler.task;

public class ExportFile {
}
