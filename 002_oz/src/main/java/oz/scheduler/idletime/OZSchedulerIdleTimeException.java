package oz.scheduler.idletime;

public class OZSchedulerIdleTimeException extends Exception {
    public OZSchedulerIdleTimeException(String paramString) {
        super(paramString);
    }
}
