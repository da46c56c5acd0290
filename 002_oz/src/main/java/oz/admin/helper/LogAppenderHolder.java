/*
 * Holds a reference back to the LogAppender that created it.
 */
package oz.admin.helper;

public class LogAppenderHolder
{
    private LogAppender appender;

    LogAppenderHolder(LogAppender appender)
    {
        this.appender = appender;
    }
}
