/*
 * Console helpers: print sends text to standard output, or, under the report API, into a
 * per-thread buffer only when the scheduler API is active and nowhere otherwise. The separator
 * helpers turn '/' into '\' before searching, so both path styles count as separators. The rest
 * produce a formatted date string, read one line from standard input, and write text to a stream.
 */
package oz.viewer.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import app.core.OZ;
import oz.api.OZReportAPI;
import app.client.shape.TextUtil;
import oz.util.DateFormatter;
import oz.util.DateValue;
import oz.viewer.error.ReportableException;

public class ConsoleUtil {
    /**
     * Holds one StringBuffer per thread, created by the first print on that thread and appended to
     * by later ones; nothing in this class clears it.
     */
    public static final ThreadLocal outputBuffer = new ThreadLocal<>();

    public static void print(String value) {
        // Under the API but outside the scheduler, the value is dropped.
        if (OZReportAPI.isAPI()) {
            if (OZReportAPI.isSchedulerAPI()) {
                if ((StringBuffer) outputBuffer.get() == null) {
                    outputBuffer.set(new StringBuffer(value));
                } else {
                    ((StringBuffer) outputBuffer.get()).append(value);
                }
            }
        } else {
            System.out.println(value);
        }
    }

    public static int findSeparator(String text) {
        return indexOfSeparator(text, 0);
    }

    public static int indexOfSeparator(String text, int startIndex) {
        // startIndex + 1 must be a valid index or charAt throws. The check reads the raw text, so
        // only a literal '\' there moves the start: for the text \\host\x the result is 1, not 0.
        if (text.charAt(startIndex + 1) == '\\') {
            startIndex++;
        }
        return OZ.replaceText(text, "/", "\\").indexOf('\\', startIndex);
    }

    public static int lastSeparator(String text) {
        // Returns -1 when the text has neither '/' nor '\'.
        return OZ.replaceText(text, "/", "\\").lastIndexOf('\\');
    }

    public static int lastSeparatorIndex(String text) {
        return lastSeparator(text);
    }

    public static int checkLeadingSeparator(String text) {
        return findSeparator(text);
    }

    public static String getBIRTProperty() {
        return TextUtil.getDefaultText();
    }

    public static String getOZone() {
        int lang = 1;
        int format = 1;
        DateValue dateObj = new DateValue();
        DateFormatter dateFormat = new DateFormatter();
        dateFormat.setDate(dateObj);
        // Both language and format selectors are passed as 1, and the result is preceded by three
        // tab characters.
        return "\t\t\t" + dateFormat.formatDateTime(lang, format);
    }

    public static String readConsoleLine() {
        // A new reader wraps System.in on each call, and any Throwable gives "" rather than
        // propagating.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            String line = reader.readLine();
            return line;
        } catch (Throwable th) {
            return "";
        }
    }

    public static void writeTo(String text, OutputStream out) {
        // The writer wraps the caller's stream without a charset argument, so the platform default
        // encoding applies. Closing it in finally also closes out.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
        try {
            writer.write(text);
            writer.flush();
        } catch (Throwable th) {
            // Write failures are only traced for debugging; the caller gets no signal.
            ReportableException.printStackTrace_Debug(th);
        } finally {
            try {
                // A failure while closing is ignored.
                writer.close();
            } catch (IOException e) {
            }
        }
    }
}
