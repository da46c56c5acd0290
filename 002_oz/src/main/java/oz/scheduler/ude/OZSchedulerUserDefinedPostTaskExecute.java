/*
 * Callback contract that gets the global and task properties, the task's output target and a log4j
 * logger, returns a boolean, and may throw OZSchedulerUDEException.
 */
package oz.scheduler.ude;

import org.apache.log4j.Category;

import oz.util.SortProperties;

public interface OZSchedulerUserDefinedPostTaskExecute {
    
    public boolean postTaskExecute(
            SortProperties globalProps,
            SortProperties taskProps,
            OZUDEPostTarget target,
            Category logger) throws OZSchedulerUDEException;
}
