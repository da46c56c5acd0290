package oz.webconsole.v1.monitoring.model;

/**
 * The id of this process.
 */
public final class PID {

    private PID() {
    }

    public static String getPID() {
        return String.valueOf(ProcessHandle.current().pid());
    }
}
