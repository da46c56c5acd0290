package oz.scheduler.logfile;

public class EFormMonitorLogAction {
}
