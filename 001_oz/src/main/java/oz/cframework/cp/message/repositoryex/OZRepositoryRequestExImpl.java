/*
 * Base for the repository request messages. It holds the operation code that subclasses switch on
 * in write and offers two helpers that copy an input stream into the output. One copies the bytes
 * raw and the other gzip-compresses them; each writes a length int first.
 */
package oz.cframework.cp.message.repositoryex;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.codec.Gzip;

import java.io.IOException;

import app.core.OZByteArray;
import oz.cframework.cp.message.OZCPRequestAbstract;

public class OZRepositoryRequestExImpl extends OZCPRequestAbstract implements OZRepositoryExCPConst {

	/**
	 * This field is zero until setCPType is called. Zero matches no case in the archive, auth or
	 * category writers, so such a request carries only its header and type.
	 */
	protected int m_CPType;

	public OZRepositoryRequestExImpl() {
	}

	public void setCPType(int cpType) {
		m_CPType = cpType;
	}

	public int getCPType() {
		return m_CPType;
	}

	// Writes the available length, then copies the stream as is
	protected void writeStream( CJDataOutputStream out, CJDataInputStream stream ) throws IOException {
		out.writeInt( stream.available() );       
		int read;       
		byte[] buffer = new byte[1024];       
		// Bytes are copied in 1 KB chunks until read returns zero or a negative count.
		while( ( read = stream.read(buffer) ) > 0 ) {            
			out.write( buffer, 0, read );        
		}
	}

	// Reads the whole stream, compresses it and writes the length-prefixed result
	protected void writeStreamWithZip( CJDataOutputStream out, CJDataInputStream stream ) throws IOException
	{
		// The entire stream is buffered in memory first, because Gzip.compress works on a complete
		// byte array.
		OZByteArray zipByteOos = new OZByteArray();
		int read;       
		byte[] buffer = new byte[1024];       
		while( ( read = stream.read(buffer) ) > 0 ) {            
			zipByteOos.writeBytes( buffer, 0 , read );        
		}

		byte[] destData = Gzip.compress( zipByteOos.array(), 0, zipByteOos.size() );
		// The prefix is the compressed size, not the original size, so the receiver reads exactly
		// that many bytes before decompressing.
		out.writeInt( destData.length );       
		out.write( destData, 0, destData.length );       
	}
}
