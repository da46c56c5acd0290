package oz.scheduler.cp;

/**
 * Process-wide counter of running connection handler threads.
 */
public class OZHandlerManage {
    private final Object lock = new Object();
    /**
     * Guarded by lock. It can go negative if endHandler is called without a matching startHandler.
     */
    int activeHandlers = 0;             //handler count

    OZHandlerManage() {
        activeHandlers = 0;
    }

    /**
     * Returns the single shared instance held by HandlerManagerHolder.
     */
    public static OZHandlerManage getInstance() {

        return HandlerManagerHolder.handlerManager;
    }

    /**
     * Handler Thread is started.
     */
    public void startHandler() {
        synchronized (lock) {
            activeHandlers++;
        }
    }

    /**
     * @return the number of running handlers
     */
    public int getActiveHandlerCount() {
        synchronized (lock) {
            return activeHandlers;
        }
    }

    /**
     * Handler Thread is ended
     */
    public void endHandler() {
        synchronized (lock) {
            activeHandlers--;
        }
    }

    /**
     * resets the handler count
     */
    public void release() {
        // Drops the count to zero no matter how many handlers are still running.
        activeHandlers = 0;
    }
}
