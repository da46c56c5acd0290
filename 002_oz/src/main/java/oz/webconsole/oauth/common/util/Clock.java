package oz.webconsole.oauth.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Times for token expiry. now and nowInSeconds are epoch seconds, the unit of the JWT "exp" claim.
 */
public final class Clock {

    private Clock() {
    }

    public static long now() {
        return nowInSeconds();
    }

    public static long nowInSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    public static Date hoursFromNow(int hours) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR_OF_DAY, hours);
        return cal.getTime();
    }

    public static Date daysFromNow(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }
}
