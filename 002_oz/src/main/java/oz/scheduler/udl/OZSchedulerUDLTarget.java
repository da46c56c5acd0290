package oz.scheduler.udl;

public class OZSchedulerUDLTarget {
}
