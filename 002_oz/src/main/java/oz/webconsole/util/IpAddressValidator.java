package oz.webconsole.util;

import java.util.regex.Pattern;

public class IpAddressValidator {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])$");

    /** True for a dotted IPv4 address such as "192.168.0.1". */
    public static boolean isValidIp(String ip) {
        if (ip == null) {
            return false;
        }
        return IPV4.matcher(ip.trim()).matches();
    }
}
