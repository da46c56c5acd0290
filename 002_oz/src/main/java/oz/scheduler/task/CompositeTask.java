package oz.scheduler.task;

public class CompositeTask extends ScheduledTask2 {
}
