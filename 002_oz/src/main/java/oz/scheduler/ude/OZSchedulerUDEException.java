/*
 * Checked exception holding only a message, thrown by user-defined post-task callbacks.
 */
package oz.scheduler.ude;

public class OZSchedulerUDEException extends Exception {

    public OZSchedulerUDEException(String paramString) {
        super(paramString);
    }
}
