package oz.scheduler.task;

public class BasicTask extends ScheduledTask2 {
}
