package oz.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The memory of a running OZ Server's JVM, as the server-info request (413) reports it: free,
 * total and maximum bytes, written as three longs.
 */
public class ServerMemoryInfo {

	private long freeMemory;
	private long totalMemory;
	private long maxMemory;

	/**
	 * The memory of this JVM now.
	 */
	public ServerMemoryInfo() {
		Runtime rt = Runtime.getRuntime();
		freeMemory = rt.freeMemory();
		totalMemory = rt.totalMemory();
		maxMemory = rt.maxMemory();
	}

	public long getFreeMemory() {
		return freeMemory;
	}

	public long getTotalMemory() {
		return totalMemory;
	}

	public long getMaxMemory() {
		return maxMemory;
	}

	public void read(DataInputStream dis) throws IOException {
		freeMemory = dis.readLong();
		totalMemory = dis.readLong();
		maxMemory = dis.readLong();
	}

	public void write(DataOutputStream dos) throws IOException {
		dos.writeLong(freeMemory);
		dos.writeLong(totalMemory);
		dos.writeLong(maxMemory);
	}
}
