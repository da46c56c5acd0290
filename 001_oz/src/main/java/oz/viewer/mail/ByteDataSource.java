/*
 * Supplies an in-memory byte array to an activation DataHandler as a read-only source. Each read
 * opens a fresh stream over the same array, writing is refused, and the name is fixed.
 */
package oz.viewer.mail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

class ByteDataSource implements DataSource 
{
	private byte[] data;
	private String contentType;
	final MessageBuilder owner;
	
	public ByteDataSource(MessageBuilder owner, byte[] data, String contentType) 
	{
		this.owner = owner;
		this.data = data;
		this.contentType = contentType;
	}
	
	public InputStream getInputStream() throws IOException {
		// A null array fails here at read time with an IOException, not when the source is built.
		if (data == null)
			throw new IOException("no data");
		return new ByteArrayInputStream(data);
	}
	
	public OutputStream getOutputStream() throws IOException {
		throw new IOException("cannot do this");
	}
	
	public String getContentType() {
		return contentType;
	}
	
	public String getName() {
		return "dummy";
	}
}
