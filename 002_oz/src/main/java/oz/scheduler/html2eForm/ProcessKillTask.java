/*
 * Timer task that destroys the given process when it fires. It serves as the timeout for an
 * external conversion run.
 */
package oz.scheduler.html2eForm;

import java.util.TimerTask;

class ProcessKillTask extends TimerTask {
    private Process p;
    final Html2OZExecutor executor;
    public ProcessKillTask(Html2OZExecutor executor, Process p)
    {
        this.executor = executor;
        this.p = p;
    }
    @Override
    public void run()
    {
        p.destroy();
    }
}
