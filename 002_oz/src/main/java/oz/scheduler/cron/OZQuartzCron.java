package oz.scheduler.cron;

import com.ralreto.log4oz.OZLog;

import java.text.ParseException;
import java.util.Date;

import oz.framework.log.OZLogManager;
import oz.scheduler.cleanup.TempRepositoryFileClean;
import oz.scheduler.quartz.OZCronExpression;
import oz.version.OZSCHEDULERVER;

/**
 * Runs the temp repository cleanup (entries older than a number of days) at the times of a
 * cron expression (TempRepositoryFileDeleteCronExpression), on a daemon thread, until closed.
 */
public class OZQuartzCron implements Runnable {
    private static final OZLog log = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer() + ".OZQuartzCron");

    private final String directory;
    private final OZCronExpression expression;
    private final int retentionDays;
    private Thread thread = null;
    private volatile boolean closed = false;

    private OZQuartzCron(String directory, OZCronExpression expression, int retentionDays) {
        this.directory = directory;
        this.expression = expression;
        this.retentionDays = retentionDays;
    }

    /**
     * @param directory     the temp repository directory that is cleaned
     * @param cronExpression when to clean
     * @param retentionDays entries older than this many days are deleted
     * @throws ParseException when the cron expression is invalid
     */
    public static OZQuartzCron getInstance(String directory, String cronExpression, int retentionDays) throws ParseException {
        return new OZQuartzCron(directory, new OZCronExpression(cronExpression), retentionDays);
    }

    public synchronized void start() {
        if (thread != null)
            return;
        closed = false;
        thread = new Thread(this, "OZQuartzCron");
        thread.setDaemon(true);
        thread.start();
        log.info("Temp repository [" + directory + "] is cleaned at cron [" + expression + "].");
    }

    public synchronized void close() {
        closed = true;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public void run() {
        TempRepositoryFileClean clean = new TempRepositoryFileClean(retentionDays);
        Date next = expression.getNextValidTimeAfter(new Date());
        while (!closed && next != null) {
            long wait = next.getTime() - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            try {
                clean.run();
            } catch (RuntimeException e) {
                log.error(e.getMessage(), e);
            }
            next = expression.getNextValidTimeAfter(new Date());
        }
    }
}
