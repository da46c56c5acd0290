package oz.scheduler.task;

public class ExportRequest extends ScheduledTask2 {
}
