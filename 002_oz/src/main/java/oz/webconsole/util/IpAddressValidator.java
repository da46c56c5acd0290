package oz.webconsole.util;

public class IpAddressValidator {
}
