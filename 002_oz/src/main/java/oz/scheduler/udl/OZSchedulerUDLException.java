/*
 * Checked exception holding only a message, thrown by user-defined logger methods.
 */
package oz.scheduler.udl;

public class OZSchedulerUDLException extends Exception {
    
    public OZSchedulerUDLException(String paramString) {
        super(paramString);
    }
}
