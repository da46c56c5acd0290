package oz.scheduler.quartz;

import java.text.ParseException;
import java.util.Date;

import org.quartz.CronExpression;

/**
 * A Quartz cron expression ("sec min hour day-of-month month day-of-week [year]"). Made by name
 * (Class.forName), so the scheduler runs without the Quartz library as long as no cron is set.
 */
public class OZCronExpression {

    private CronExpression expression = null;

    public OZCronExpression() {
    }

    public OZCronExpression(String expression) throws ParseException {
        this.expression = new CronExpression(expression);
    }

    /**
     * True when the expression is valid; an invalid one throws ParseException telling why.
     */
    public boolean isValid(String expression) throws ParseException {
        new CronExpression(expression);
        return true;
    }

    /**
     * The first time the expression fires after the given time, or null when it never fires again.
     */
    public Date getNextValidTimeAfter(Date date) {
        return expression.getNextValidTimeAfter(date);
    }

    public String toString() {
        return expression == null ? "" : expression.getCronExpression();
    }
}
