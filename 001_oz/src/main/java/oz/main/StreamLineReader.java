/*
 * Reads a stream line by line on its own thread. In XML mode it gathers lines until one starts
 * with a closing tag, then trims the group, passes it to the owner's handleMessage and starts a
 * new group. Read errors end the loop silently, and lines left after the last closing tag are
 * never passed on.
 */
package oz.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamLineReader extends Thread
{
	private BufferedReader reader = null;
	private boolean xmlMode = false;

	final XmlMessageHandler owner;

	public StreamLineReader(XmlMessageHandler owner, InputStream stdErr, boolean mode)
	{
		this.owner = owner;
		reader = new BufferedReader(new InputStreamReader(stdErr));
		xmlMode = mode;
	}

	@Override
	public void run()
	{
        try
        {
        	String line = null;
			StringBuffer sb = new StringBuffer();
			while ((line = reader.readLine()) != null)
			{
				// With xmlMode false every line is read and dropped, which still drains the stream
				// until it ends.
				if(xmlMode)
				{
					sb.append(line).append("\n");
					// a closing tag ends one message
					if(line.startsWith("</"))
					{
						owner.handleMessage(sb.toString().trim());
						sb.setLength(0);
					}
				}
			}
		}
		catch(IOException e)
		{
		}
		finally
		{
            try
			{
				if(reader != null) reader.close();
			}
			catch(Exception e)
			{
			}
		}
	}
}
