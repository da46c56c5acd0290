package oz.scheduler.udl;

import com.ralreto.log4oz.OZLog;

/**
 * Same lifecycle as OZSchedulerUserDefinedLogger, but logging through OZLog.
 */
public interface OZSchedulerUserDefinedLoggerOZLog {
    public void init(OZLog log) throws OZSchedulerUDLException;

    public void traceLog(OZSchedulerUDLTarget target, OZLog log) throws OZSchedulerUDLException;

    public void release(OZLog log) throws OZSchedulerUDLException;
}
