package oz.scheduler.ude;

public class OZSchedulerUserDefinedPostTaskExecuteOZLog {
}
