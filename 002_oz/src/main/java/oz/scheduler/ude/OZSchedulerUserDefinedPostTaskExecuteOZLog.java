package oz.scheduler.ude;

import com.ralreto.log4oz.OZLog;

import oz.util.SortProperties;

/**
 * Same as OZSchedulerUserDefinedPostTaskExecuteEx, but logging through OZLog.
 */
public interface OZSchedulerUserDefinedPostTaskExecuteOZLog {
    public boolean postTaskExecuteSuccess(
            SortProperties globalProps,
            SortProperties taskProps,
            OZUDEPostTarget target,
            OZLog logger) throws OZSchedulerUDEException;

    public boolean postTaskExecuteFail(
            SortProperties globalProps,
            SortProperties taskProps,
            OZUDEPostTarget target,
            OZLog logger) throws OZSchedulerUDEException;
}
