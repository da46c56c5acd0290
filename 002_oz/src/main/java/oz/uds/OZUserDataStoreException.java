package oz.uds;

/**
 * Thrown by a user data store (UDS) when it cannot build its result sets.
 */
public class OZUserDataStoreException extends Exception {

    public OZUserDataStoreException() {
        super();
    }

    public OZUserDataStoreException(String message) {
        super(message);
    }

    public OZUserDataStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
