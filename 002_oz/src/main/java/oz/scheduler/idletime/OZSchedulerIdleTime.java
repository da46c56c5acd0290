package oz.scheduler.idletime;

import org.apache.log4j.Category;

/**
 * Work a site plugs in (IdleTime.Classname) to run while the scheduler has been idle for
 * IdleTime.Overtime seconds.
 */
public interface OZSchedulerIdleTime {
	public void init(Category cat) throws OZSchedulerIdleTimeException;
	public void idleTimeProcess(Category cat) throws OZSchedulerIdleTimeException;
	public void release(Category cat) throws OZSchedulerIdleTimeException;
}
