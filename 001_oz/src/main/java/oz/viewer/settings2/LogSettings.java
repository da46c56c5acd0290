/*
 * Holds logging and debug flags for one ViewerContext. copyTo copies all eight fields of this
 * class into another instance, including the public level and threshold. Level is set through
 * copyTo or from a name. isEnabled and isTimingEnabled expose debug mode and tracing.
 */
package oz.viewer.settings2;

/**
 * LogSettings
 * Log level and related flags. The level can also be set from a name
 * ("true", "false", "none", "error", "info", "debug").
 */
public class LogSettings extends SettingsBase {

    private boolean traceEnabled;
    private boolean printEnabled;
    private boolean logToFile = false;
    private int maxLines = 0;
    private boolean ignoreErrors;
    private boolean debugMode;
    /**
     * Public, so callers may write it directly without going through setLevelByName.
     */
    public int level;
    public int threshold;

    public int getLevel() {
        return level;
    }

    private void setLevel(int level) {
        this.level = level;
    }

    public LogSettings(ViewerContext owner) {
        super(owner);
        printEnabled = false;
        traceEnabled = false;
        // threshold starts at 1, while level starts at the int default of 0.
        threshold = 1;
        ignoreErrors = false;
        debugMode = false;
    }

    /**
     * Matching ignores case through toLowerCase. "true" and "debug" give 3, "error" gives 2,
     * "info" gives 1, and "false" and "none" give 0. Any other name leaves the level unchanged,
     * and a null name throws NullPointerException.
     */
    public void setLevelByName(String name) {
        String n = name.toLowerCase();
        if (n.compareTo("true") == 0) {
            level = 3;
        } else if (n.compareTo("false") == 0) {
            level = 0;
        } else if (n.compareTo("none") == 0) {
            level = 0;
        } else if (n.compareTo("error") == 0) {
            level = 2;
        } else if (n.compareTo("info") == 0) {
            level = 1;
        } else if (n.compareTo("debug") == 0) {
            level = 3;
        }
    }

    public void setTraceEnabled(boolean v) {
        traceEnabled = v;
    }

    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    public void setPrintEnabled(boolean v) {
        printEnabled = v;
    }

    public boolean isPrintEnabled() {
        return printEnabled;
    }

    public void setLogToFile(boolean v) {
        logToFile = v;
    }

    public boolean isLogToFile() {
        return logToFile;
    }

    public void setMaxLines(int v) {
        maxLines = v;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setIgnoreErrors(boolean v) {
        ignoreErrors = v;
    }

    public boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean v) {
        debugMode = v;
    }

    public void copyTo(LogSettings other) {
        other.setLevel(level);
        other.setTraceEnabled(traceEnabled);
        other.setPrintEnabled(printEnabled);
        other.threshold = threshold;
        other.logToFile = logToFile;
        other.maxLines = maxLines;
        other.ignoreErrors = ignoreErrors;
        other.debugMode = debugMode;
    }

    // Debug output as the viewer asks for it: on in debug mode, timings with tracing.
    public boolean isEnabled() { return isDebugMode(); }
    public boolean isTimingEnabled() { return isTraceEnabled(); }
}
