package oz.udl;

/**
 * The trace target handed to loggers of the Servlet 5 form (OZUserDefinedLogger_Servlet5).
 */
public interface OZUserDefinedLogTarget_Servlet5 extends OZUserDefinedLogTarget {
}
