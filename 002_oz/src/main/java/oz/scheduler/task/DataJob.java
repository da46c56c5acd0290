package oz.scheduler.task;

public class DataJob extends ScheduledTask2 {
}
