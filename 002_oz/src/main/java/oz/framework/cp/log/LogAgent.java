package oz.framework.cp.log;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * Reads the log a server streams after it answered a real-time log request: a sequence of
 * strings, each the log text written since the one before ("" when nothing new came). Every
 * non-empty chunk is appended to the RealTimeLog given; the thread ends when the connection ends
 * or stopAgent is called, and then closes the streams it was handed.
 */
public class LogAgent extends Thread
{
	private final RealTimeLog log;
	private final OZDataInputStream in;
	private final OZDataOutputStream out;
	private volatile boolean running = true;

	public LogAgent(RealTimeLog log, OZDataInputStream in, OZDataOutputStream out)
	{
		this.log = log;
		this.in = in;
		this.out = out;
		setDaemon(true);
	}

	public RealTimeLog getRealTimeLog()
	{
		return log;
	}

	public boolean isRunning()
	{
		return running;
	}

	public void run()
	{
		try
		{
			while (running)
			{
				String chunk = in.readString();
				if (chunk.length() > 0 && log != null)
					log.addLog(chunk);
			}
		}
		catch (IOException e)
		{
			// the server closed the stream or stopAgent closed it
		}
		finally
		{
			running = false;
			closeStreams();
			if (log != null)
				log.close();
		}
	}

	/**
	 * Stops reading and closes the connection; the server stops streaming when its next write
	 * fails.
	 */
	public void stopAgent()
	{
		running = false;
		closeStreams();
	}

	private void closeStreams()
	{
		try
		{
			in.close();
		}
		catch (IOException e)
		{
		}
		if (out != null)
		{
			try
			{
				out.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
