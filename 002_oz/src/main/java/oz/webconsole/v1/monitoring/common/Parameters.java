package oz.webconsole.v1.monitoring.common;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Figures of the running process shared by the monitoring services: the temporary directory and
 * the local host's name and address.
 */
public final class Parameters {

    public static final File TEMPORARY_DIRECTORY = new File(System.getProperty("java.io.tmpdir"));

    private static String hostName = null;
    private static String hostAddress = null;

    private Parameters() {
    }

    public static synchronized String getHostName() {
        if (hostName == null) {
            try {
                hostName = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                hostName = "localhost";
            }
        }
        return hostName;
    }

    public static synchronized String getHostAddress() {
        if (hostAddress == null) {
            try {
                hostAddress = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
                hostAddress = "127.0.0.1";
            }
        }
        return hostAddress;
    }
}
