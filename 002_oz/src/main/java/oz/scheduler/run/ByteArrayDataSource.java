/*
 * Wraps an in-memory byte array, or a string encoded as ISO-8859-1, as a read-only JavaBeans
 * Activation data source with a caller-given content type. Each read opens a fresh stream over the
 * same bytes.
 */
package oz.scheduler.run;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.DataSource;

public class ByteArrayDataSource implements DataSource {

	private byte[] data; 
	private String contentType;

	public ByteArrayDataSource(byte[] data, String type) {
		this.data = data;
		this.contentType = type;
	}

	public ByteArrayDataSource(String data, String type) {
		try {
			this.data = data.getBytes("iso-8859-1"); 
		} catch (UnsupportedEncodingException ex) {}
			this.contentType = type;
	}

	public InputStream getInputStream() throws IOException{
		if (data == null) throw new IOException("no data"); 
		// Each call returns a new stream positioned at byte 0, so the content can be read more
		// than once.
		return new ByteArrayInputStream(data);
	}

	public OutputStream getOutputStream() throws IOException{
		throw new IOException("cannot do this");
	}

	public String getContentType() {
		return contentType;
	}

	public String getName() {
		return "dummy";
	}

}
