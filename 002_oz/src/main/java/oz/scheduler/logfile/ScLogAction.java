package oz.scheduler.logfile;

public class ScLogAction {
}
