package oz.webconsole.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;

import oz.server.servlet.OZHttpServletRequest;

public class RequestUtil {
    /**
     * scheme://server[:port] plus the request URI, as the license REQUEST-URI is written; the
     * default ports 80 and 443 are left out.
     */
    public static String getRequestUri(OZHttpServletRequest req) {
        return getServer(req) + req.getRequestURI();
    }

    /** scheme://server[:port] plus the context path: the issuer named in the tokens this server signs. */
    public static String getIssuer(OZHttpServletRequest req) {
        String contextPath = req.getContextPath();
        return getServer(req) + (contextPath == null ? "" : contextPath);
    }

    private static String getServer(OZHttpServletRequest req) {
        String server = req.getScheme() + "://" + req.getServerName();
        if ((req.getServerPort() != 80) && (req.getServerPort() != 443)) {
            server += ":" + req.getServerPort();
        }
        return server;
    }

    public static String getHostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "";
        }
    }

    /** The addresses of this machine's network interfaces that are up, loopback left out. */
    public static String[] getLocalIps() {
        ArrayList<String> list = new ArrayList<String>();
        try {
            for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e != null && e.hasMoreElements();) {
                NetworkInterface ni = e.nextElement();
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (Enumeration<InetAddress> a = ni.getInetAddresses(); a.hasMoreElements();) {
                    list.add(a.nextElement().getHostAddress());
                }
            }
        } catch (Exception e) {
        }
        return list.toArray(new String[list.size()]);
    }

    public static String[] getIpAddresses() {
        return getLocalIps();
    }
}
