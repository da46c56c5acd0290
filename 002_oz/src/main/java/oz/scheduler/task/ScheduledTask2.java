package oz.scheduler.task;

public class ScheduledTask2 {
}
