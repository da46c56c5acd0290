package oz.scheduler.idletime;

public class OZSchedulerIdleTime {
}
