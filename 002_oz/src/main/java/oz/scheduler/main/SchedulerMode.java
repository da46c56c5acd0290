package oz.scheduler.main;

public class SchedulerMode {
}
