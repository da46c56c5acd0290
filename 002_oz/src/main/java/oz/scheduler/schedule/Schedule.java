package oz.scheduler.schedule;

public class Schedule {
}
