package oz.scheduler.task;

public class ServerDirectory {
}
