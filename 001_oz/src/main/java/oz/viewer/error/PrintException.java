package oz.viewer.error;

/**
 * A print job that could not be carried out (PrintController): the cause or a message is
 * reported to the user and the job is finished.
 */
public class PrintException extends ReportableException {

    public PrintException(Throwable e) {
        super(e);
    }

    public PrintException(String m) {
        super(m);
    }
}
