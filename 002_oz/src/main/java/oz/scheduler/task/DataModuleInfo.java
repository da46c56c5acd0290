package oz.scheduler.task;

public class DataModuleInfo {
}
