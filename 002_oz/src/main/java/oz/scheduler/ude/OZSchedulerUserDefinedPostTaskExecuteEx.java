/*
 * Callback contract with the same inputs as OZSchedulerUserDefinedPostTaskExecute, split into one
 * method for the success case and one for the failure case; each returns a boolean and may throw
 * OZSchedulerUDEException.
 */
package oz.scheduler.ude;

import org.apache.log4j.Category;

import oz.util.SortProperties;

public interface OZSchedulerUserDefinedPostTaskExecuteEx {
    
    public boolean postTaskExecuteSuccess(
            SortProperties globalProps,
            SortProperties taskProps,
            OZUDEPostTarget target,
            Category logger) throws OZSchedulerUDEException;
    
    public boolean postTaskExecuteFail(
            SortProperties globalProps,
            SortProperties taskProps,
            OZUDEPostTarget target,
            Category logger) throws OZSchedulerUDEException;
}
