package oz.scheduler.idletime;

public class OZSchedulerIdleTimeException {
}
