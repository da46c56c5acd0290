package oz.scheduler.cp.message;

public class OZSCHDResponseWebConsoleTask {
}
