package oz.webconsole.v1.monitoring.model;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.sun.management.HotSpotDiagnosticMXBean;

import oz.webconsole.v1.monitoring.common.Parameters;

/**
 * Monitoring actions on this JVM.
 */
public class Action {

    /**
     * Writes a heap dump (live objects, hprof format) into the temporary directory, named
     * heapdump-host-pid-yyyyMMdd_HHmmss.hprof, and returns the file.
     */
    public File getDump() throws IOException {
        final DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        final File dir = Parameters.TEMPORARY_DIRECTORY;
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create the directory " + dir.getPath());
        }
        final File dump = new File(dir, "heapdump-" + Parameters.getHostName() + '-' + PID.getPID() + '-'
                + df.format(new Date()) + ".hprof");
        final HotSpotDiagnosticMXBean bean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
        bean.dumpHeap(dump.getPath(), true);
        return dump;
    }
}
