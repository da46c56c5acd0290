/*
 * Contract for idle-time processes that log through OZLog; the idle-time handler calls
 * idleTimeProcess with its OZLog.
 */
package oz.scheduler.idletime;

import com.ralreto.log4oz.OZLog;

public interface OZSchedulerIdleTimeOZLog {

	public void init(OZLog cat) throws OZSchedulerIdleTimeException;

	public void idleTimeProcess(OZLog cat) throws OZSchedulerIdleTimeException;

	public void release(OZLog cat) throws OZSchedulerIdleTimeException;
}
