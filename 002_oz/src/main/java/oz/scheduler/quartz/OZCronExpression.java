package oz.scheduler.quartz;

public class OZCronExpression {
}
