package oz.scheduler.task;

public class ExportTask extends ScheduledTask2 {
}
