package oz.scheduler.cleanup2;

/**
 * <pre>
 *  정리 작업 중 발생하는 예외
 * </pre>
 */

public class CleanupException extends Exception {

    /**
     * 예외 메시지 생성자
     * <pre>
     * @param message 예외 메시지
     * </pre>
     */
    public CleanupException(String message) {
        // Only a message is kept; no cause is attached.
        super(message);
    }
}
