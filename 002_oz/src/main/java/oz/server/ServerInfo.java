package oz.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

import oz.dm.VersionInfo;
import oz.system2.LicenseChecker;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The versions of a running OZ Server, as the server-info request (411) reports them to a
 * client: the server, the protocols, the Java and OS it runs on and the licence expiry, as
 * name/value pairs. On the wire: the number of pairs, then each name and value as OZ strings.
 */
public class ServerInfo {

	private final LinkedHashMap values = new LinkedHashMap();

	/**
	 * An empty info, filled by read.
	 */
	public ServerInfo() {
	}

	/**
	 * The versions of this server.
	 */
	public static ServerInfo current() {
		ServerInfo info = new ServerInfo();
		info.values.put("OZ Server", OZSERVERFRAMEWORKVER.getVersion());
		info.values.put("OZ Common Protocol", "2007");
		info.values.put("OZ DataModule Streaming Protocol", String.valueOf(VersionInfo.STREAMING));
		info.values.put("Java Version", System.getProperty("java.version"));
		info.values.put("Java Vendor", System.getProperty("java.vendor"));
		info.values.put("OS Name", System.getProperty("os.name"));
		info.values.put("OS Version", System.getProperty("os.version"));
		info.values.put("License expiration date", LicenseChecker.getExpireDate());
		return info;
	}

	public String get(String name) {
		return (String) values.get(name);
	}

	public String[] getNames() {
		return (String[]) values.keySet().toArray(new String[values.size()]);
	}

	public void read(DataInputStream dis) throws IOException {
		values.clear();
		int count = dis.readInt();
		if (count < 0)
			throw new IOException("Invalid count of server info: " + count);
		for (int i = 0; i < count; i++) {
			String name = readString(dis);
			values.put(name, readString(dis));
		}
	}

	public void write(DataOutputStream dos) throws IOException {
		dos.writeInt(values.size());
		for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			writeString(dos, (String) e.getKey());
			writeString(dos, (String) e.getValue());
		}
	}

	/** An OZ string: its length in chars, then each char as two bytes. */
	static String readString(DataInputStream dis) throws IOException {
		int len = dis.readInt();
		if (len < 0)
			throw new IOException("Invalid string length: " + len);
		char[] buff = new char[len];
		for (int k = 0; k < len; k++) {
			int ch1 = dis.read();
			int ch2 = dis.read();
			if ((ch1 | ch2) < 0)
				throw new EOFException();
			buff[k] = (char) ((ch1 << 8) + ch2);
		}
		return new String(buff);
	}

	static void writeString(DataOutputStream dos, String s) throws IOException {
		if (s == null)
			s = "";
		dos.writeInt(s.length());
		dos.writeChars(s);
	}
}
