package oz.scheduler.cron;

public class OZQuartzCron {
}
