package oz.framework.cp.log;

import java.util.Vector;

/**
 * The log text a LogAgent receives from a server while a real-time log view is open. The agent
 * appends each chunk as it arrives; the viewer takes what has come since its last look.
 */
public class RealTimeLog
{
	private final Vector logs = new Vector();
	private boolean closed = false;

	public RealTimeLog()
	{
	}

	/**
	 * Appends a chunk of log text received from the server.
	 */
	public synchronized void addLog(String log)
	{
		logs.addElement(log);
		notifyAll();
	}

	/**
	 * Returns the log text received since the last call and forgets it; "" when nothing came.
	 */
	public synchronized String getLog()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < logs.size(); i++)
			sb.append((String) logs.elementAt(i));
		logs.removeAllElements();
		return sb.toString();
	}

	/**
	 * Waits up to timeout ms for log text, then returns as getLog does.
	 */
	public synchronized String waitLog(long timeout) throws InterruptedException
	{
		if (logs.isEmpty() && !closed)
			wait(timeout);
		return getLog();
	}

	/**
	 * Marks the end of the stream: the agent stopped or the connection ended.
	 */
	public synchronized void close()
	{
		closed = true;
		notifyAll();
	}

	public synchronized boolean isClosed()
	{
		return closed;
	}
}
