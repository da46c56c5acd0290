package oz.scheduler.task;

public class ExportLock {
}
