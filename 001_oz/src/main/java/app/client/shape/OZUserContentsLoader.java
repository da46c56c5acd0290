/*
 * Loads a repository item by name through a RepositoryAgent passed in as an Object. Returns the
 * item's bytes Base64-encoded, or an empty string when the load throws IOException.
 */
package app.client.shape;

import java.io.IOException;

import app.core.OZByteArray;
import app.core.StringRef;
import oz.client.cache2.RepositoryAgent;

public class OZUserContentsLoader
{

	OZUserContentsLoader()
	{
	}

	public String GetContents(String s, Object obj)
	{
		String s1;
		try
		{
			RepositoryAgent repositoryAgent = (RepositoryAgent)obj;
			StringRef stringref = new StringRef(null);
			repositoryAgent.loadItem(new StringRef(s), stringref, false);
			oz.util.Base64Encoder base64encoder = new oz.util.Base64Encoder();
			s = base64encoder.encode(((OZByteArray)stringref.value).toArray());
			s1 = s;
		}
		catch(IOException ioexception)
		{
			ioexception.printStackTrace();
			s = "";
			s1 = s;
		}
		return s1;
	}
}
