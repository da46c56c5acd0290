/*
 * Lifecycle of a user-defined logger, with init, traceLog for a given target, and release; each
 * method gets a log4j Category and may throw OZSchedulerUDLException.
 */
package oz.scheduler.udl;

import org.apache.log4j.Category;

public interface OZSchedulerUserDefinedLogger {
    
    public void init(Category paramCategory) throws OZSchedulerUDLException;
    
    public void traceLog(OZSchedulerUDLTarget paramOZSchedulerUDLTarget, Category paramCategory) throws OZSchedulerUDLException;
    
    public void release(Category paramCategory) throws OZSchedulerUDLException;
}
