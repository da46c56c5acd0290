/*
 * Carries a file's raw bytes in a scheduler response. After the base fields, an int type is read
 * or written, and it decides whether a body follows. For GET_TASKINFOFILE, GET_FILE and
 * GET_PROGRAM_FILE the body is a length followed by that many bytes. Any other type carries only
 * the type. read and write must keep the same order: base fields, type, then the body.
 */
package oz.scheduler.cp.message;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.cp.IMessageConst;

public class OZSCHDResponseFile extends OZSCHDResponseAbstract implements 
IMessageConst
{
	/**
	 * Payload for the three file types. read leaves it unchanged for any other type, so a fresh
	 * object keeps null.
	 */
	private byte[] bytes = null;
	private int type = 0;

	public OZSCHDResponseFile()
	{
		// The string repeats this class's fully qualified name, so renaming or moving the class
		// means updating it too.
		super.setClassName("oz.scheduler.cp.message.OZSCHDResponseFile");
	}

	/**
	 * @return type
	 */
	public int getType()
	{
		return (type);
	}

	public byte[] getBytes()
	{
		return(bytes);
	}

	public void setBytes(byte[] bytes)
	{
		this.bytes = bytes;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void read(OZDataInputStream oiis, int version)
	    throws IOException
	{
		super.read(oiis, version);
		// type is stored before the switch because its value decides whether a length and payload
		// follow.
		setType(oiis.readInt());
		switch (this.type)
		{
			case GET_TASKINFOFILE:
			case GET_FILE:
			case GET_PROGRAM_FILE:
				int size = oiis.readInt();
				// A negative size is rejected before it can be used to size the buffer or the
				// chunk array.
				if (size < 0)
				{
					throw new IOException("Invalid payload size: " + size);
				}
				// Both the initial capacity and the chunk are capped at 8192, so a large declared
				// size is not allocated all at once. For example, size 20000 asks for 8192, 8192,
				// then 3616 bytes, if each read fills its request.
				ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(size, 8192));
				byte[] chunk = new byte[Math.min(size, 8192)];
				// keep reading until the whole payload has arrived
				for (int offset=0; offset<size;) 
				{
					// read may return fewer bytes than asked, so offset moves on by n. Asking for
					// at most size-offset keeps the loop from taking bytes that belong to the next
					// field.
					int n = oiis.read(chunk, 0, Math.min(chunk.length, size-offset));
					if (n < 0)
					{
						throw new EOFException("Unexpected end of stream after " + offset + " of " + size + " bytes");
					}
					buffer.write(chunk, 0, n);
					offset += n;
				}
				bytes = buffer.toByteArray();
				break;
		}
	}

	public void write(OZDataOutputStream oois)
	    throws IOException
	{
		super.write(oois);
		oois.writeInt(getType());
		switch (this.type)
		{
			case GET_TASKINFOFILE:
			case GET_FILE:
			case GET_PROGRAM_FILE:
				// bytes must not be null for these types. The length goes first so read knows how
				// many bytes to collect.
				oois.writeInt(bytes.length);
				oois.write(bytes,0,bytes.length);
				break;
		}
	}
}
