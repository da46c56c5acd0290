package oz.scheduler.udl;

public class OZSchedulerUserDefinedLoggerOZLog {
}
