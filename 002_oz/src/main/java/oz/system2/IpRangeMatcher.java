package oz.system2;

/**
 * An IPv4 address range of a licence's IP item, written "address/prefix" (e.g. 192.168.0.0/24)
 * or "address/netmask" (e.g. 192.168.0.0/255.255.255.0). A text that is not such a range
 * throws IllegalArgumentException.
 */
public class IpRangeMatcher {

	private final long from;
	private final long to;

	public IpRangeMatcher(String range) {
		int slash = range.indexOf('/');
		if (slash <= 0)
			throw new IllegalArgumentException("Not an IP range: " + range);
		long address = toLong(range.substring(0, slash).trim());
		String m = range.substring(slash + 1).trim();
		long mask;
		if (m.indexOf('.') >= 0) {
			mask = toLong(m);
		} else {
			int prefix = Integer.parseInt(m);
			if (prefix < 0 || prefix > 32)
				throw new IllegalArgumentException("Invalid prefix length: " + range);
			mask = prefix == 0 ? 0L : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
		}
		from = address & mask;
		to = from | (~mask & 0xFFFFFFFFL);
	}

	/**
	 * Whether the IPv4 address lies in the range; any other text does not.
	 */
	public boolean contains(String ip) {
		try {
			long a = toLong(ip.trim());
			return a >= from && a <= to;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public String getFrom() {
		return toText(from);
	}

	public String getTo() {
		return toText(to);
	}

	private static long toLong(String ip) {
		String[] parts = ip.split("\\.");
		if (parts.length != 4)
			throw new IllegalArgumentException("Not an IPv4 address: " + ip);
		long v = 0;
		for (int i = 0; i < 4; i++) {
			int b = Integer.parseInt(parts[i]);
			if (b < 0 || b > 255)
				throw new IllegalArgumentException("Not an IPv4 address: " + ip);
			v = (v << 8) | b;
		}
		return v;
	}

	private static String toText(long v) {
		return ((v >> 24) & 0xFF) + "." + ((v >> 16) & 0xFF) + "." + ((v >> 8) & 0xFF) + "." + (v & 0xFF);
	}
}
