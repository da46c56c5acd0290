package app.media.meta;

/**
 * A media entry (an attachment of a report): its source text, file name and type, size, the
 * position and user it was taken with, and its pages. describe gives the entry as JSON text for
 * the fields selected by flags.
 */
public abstract class EvalResult {

    public abstract String describe(int flags);

    public abstract int getFileSize();

    public abstract String getSource();

    public abstract String getFileName();

    public abstract String getFileType();

    public abstract String getUserId();

    public abstract String getUserName();

    public abstract double getLatitude();

    public abstract double getLongitude();

    public abstract long getTime();

    public abstract PageSizes getPageList();
}
