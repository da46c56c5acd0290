package oz.util;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipInputStream;

import oz.OZThreadLocal;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.util.StreamCloser;

public class StreamUtils
{
	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZStream");
	protected static OZLog forceDebug = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + OZThreadLocal.FORCEDEBUG + "OZStream");

	/**
	 * Reads a byte array of < 2GB from an InputStream
	 * 
	 * @param ozS OZDataInputStream
	 * @return byte array returns
	 */
	public static byte[] readByteArray( OZDataInputStream ozS )
			throws IOException {
		int i = ozS.readInt();
		return readSizedBytes( ozS, i );
	}

	// Reads exactly l bytes, growing the buffer only as data actually arrives.
	private static byte[] readSizedBytes( OZDataInputStream in, int l ) throws IOException {
		if( l < 0 )
			throw new IOException( "Invalid item size: " + l );
		// The first allocation is capped at 8192, so a large declared size costs memory only as
		// data really arrives. With l = 0 the loop is skipped and an empty array is returned.
		int chunkSize = Math.min( l, 8192 );
		ByteArrayOutputStream bos = new ByteArrayOutputStream( chunkSize );
		byte[] chunk = new byte[chunkSize];
		int remaining = l;
		while( remaining > 0 ) {
			// read may return fewer bytes than asked, so the loop runs until exactly l bytes are
			// collected.
			int n = in.read( chunk, 0, Math.min( remaining, chunkSize ) );
			if( n < 0 )
				throw new EOFException( "Unexpected end of stream: " + (l - remaining) + " of " + l + " bytes read" );
			bos.write( chunk, 0, n );
			remaining -= n;
		}
		return bos.toByteArray();
	}


	/**
	 * Copy whole stream. NOTE: You STILL have to close your streams as this method does not close them, but instead
	 * just copies input stream to the output stream.
	 */
	public static int copyStream( InputStream in, OutputStream out ) throws IOException {
		byte[] buf = new byte[2048];
		int len, total = 0;
		while( ( len = in.read( buf ) ) != -1 ) {
			out.write( buf, 0, len );
			// The count is an int, so it is exact only below 2 GB of copied data.
			total += len;
		}
		return total;
	}


	/**
	 * Copy whole stream. NOTE: You STILL have to close your streams as this method does not close them, but instead
	 * just copies input stream to the output stream.
	 */
	public static int copyStreamWithBuffer( InputStream in, OutputStream out, int bufferSize ) throws IOException {
		// bufferSize must be positive. A zero-length buffer makes read return 0, and the loop then
		// never ends.
		byte[] buf = new byte[bufferSize];
		int len, total = 0;
		while( ( len = in.read( buf ) ) != -1 ) {
			out.write( buf, 0, len );
			total += len;
		}
		return total;
	}


	/**
	 * Closes InputStream without throwing exceptions
	 */
	public static void closeQuietly( InputStream in ) {
		try {
			if (null != in)
				in.close();
		} catch (IOException e) {
			// do nothing
		}
	}


	/**
	 * Closes OutputStream without throwing exceptions
	 */
	public static void closeQuietly( OutputStream out ) {
		try {
			if (null != out)
				out.close();
		} catch (IOException e) {
			// do nothing
		}
	}

	/**
	 * Compress the given InputStream and write in parameter OZDataOutputStream,
	 * prefixed with the compressed size.
	 */
	public static void writeZipItem( OZDataOutputStream out, InputStream in ) throws IOException {
		if(in == null) {
			logDebug("write zip Item stream null.");
			// A zero size marks a null stream; readGzipItem turns it back into an empty stream.
			out.writeInt(0);
		} else {
			ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream();
			// gzipCompress closes the gzip stream, which writes the gzip trailer. The size must be
			// taken after this call, or the prefix would not cover the trailer.
			gzipCompress(in, bytesOutputStream);
			out.writeInt(bytesOutputStream.size());
			bytesOutputStream.writeTo(out);			
			logDebug("write Item zip size = " + bytesOutputStream.size());
		}
	}

	  /**
	   * GZIP-compresses all bytes from an input stream into an output stream.
	   * Both streams are closed afterwards.
	   * @param in  the input stream to read from
	   * @param out  the output stream to write to
	   * @return the number of uncompressed bytes read
	   * @throws IOException if an I/O error occurs
	   */
	  public static int gzipCompress(InputStream in, OutputStream out) throws IOException {
	    int byteCount = 0;
	    GZIPOutputStream gzipOut = null;
	    try {
	    	gzipOut = new GZIPOutputStream(out);
	      byte[] buf = new byte[1024];
	      int length;
	      while ((length = in.read(buf)) >= 0) {
	          gzipOut.write(buf, 0, length);
	          byteCount += length;
	      }
	      gzipOut.flush();
	      gzipOut.close();
	    } catch (IOException e) {
	    	throw e;
	    } finally {
	    	try {
	    		if(in != null) in.close();
	    		if(gzipOut != null) gzipOut.close();
	    		
	    	} catch (IOException ioe) {
	    	}
	    }
	    return byteCount;
	  }
	
	/**
	 * Reads a size-prefixed gzip item and returns its decompressed contents.
	 * A size of 0 yields an empty stream.
	 */
	public static InputStream readGzipItem( OZDataInputStream in ) throws IOException {
		int l = in.readInt();
		InputStream ret = null;
		// A zero size skips gunzip, because an empty input is not valid gzip data.
		if(l!=0) {
			InputStream inputStream = readItemOfSize(in , l);
			ret = gunzip(inputStream);
		}else {
			ret = new ByteArrayInputStream(new byte[0]);
		}
		return ret;
	}
	
	/**
	 * Decompresses the given gzip stream fully into memory.
	 */
	public static InputStream gunzip( InputStream in ) throws IOException {	
		ByteArrayOutputStream out = null;
		try {
		    out = new ByteArrayOutputStream();
		    GZIPInputStream gzipIn = new GZIPInputStream(in);
		    byte[] buf = new byte[1024];
		    int length;
		    while ((length = gzipIn.read(buf)) >= 0) {
		    	out.write(buf, 0, length);
		    }
		    out.flush();
		    // The input stream is left open; only the in-memory buffer is released.
		    return new ByteArrayInputStream(out.toByteArray(), 0, out.size());
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				
			}
		}
	}
	
	public static int gunzipTo( InputStream in, OutputStream out ) throws IOException {	
		int byteCount = 0;
		GZIPInputStream gzipIn = null;
		try {
			gzipIn = new GZIPInputStream(in);
		    byte[] buf = new byte[1024];
		    int length;
		    while ((length = gzipIn.read(buf)) >= 0) {
		    	out.write(buf, 0, length);
		    	byteCount+=length;
		    }
		    out.flush();
		} catch (IOException e) {
			throw e;
		} finally {
			// Closing the gzip stream also closes in; out stays open for the caller.
			if(gzipIn!=null) gzipIn.close();
		}
	    return byteCount;
	}
	

	// read bytes from input stream to byte array.
	public static InputStream readItemOfSize ( OZDataInputStream in, int l )  throws IOException {
		// The size comes from the caller, not from the stream.
		byte[] buf = readSizedBytes(in, l);
		
		cat.debug("read Item size = " + l);
		
		return new ByteArrayInputStream(buf);
	}

	// read size-prefixed bytes from input stream to byte array.
	public static InputStream readItemBytes( OZDataInputStream in )  throws IOException {
		int l = in.readInt();
		
		byte[] buf = readSizedBytes(in, l);
		
		cat.debug("read Item size = " + l);
		
		return new ByteArrayInputStream(buf);
	}
	
	/**
	 * Reads a size-prefixed item and, if zipped, returns the contents of its first zip entry.
	 */
	public static InputStream readZippableItem(OZDataInputStream in, boolean zipped ) throws IOException {
		int l = in.readInt();
		
		// read the data from OZDataInputStream into a byte[]
		
		byte[] buf = readSizedBytes(in, l);
		
		if(zipped) { // unzip the byte[]
			
			// buf always holds exactly l bytes, so the range covers the whole item.
			ZipInputStream decompressInputStream = new ZipInputStream(new ByteArrayInputStream(buf, 0, l));
			// Only the first zip entry is decompressed; any later entries are ignored.
			decompressInputStream.getNextEntry();
			int bufferSize = 2048;
		    byte[] data = new byte[bufferSize];
			int bytesRead;

			ByteArrayOutputStream decompressOutputStream = new ByteArrayOutputStream();
			
			while ((bytesRead = decompressInputStream.read(data, 0, bufferSize)) != - 1) {
				decompressOutputStream.write(data, 0, bytesRead);
			}
		    decompressInputStream.closeEntry();        
		    decompressInputStream.close();
		    decompressOutputStream.flush();
		    decompressOutputStream.close();

		    return new ByteArrayInputStream(decompressOutputStream.toByteArray());
		}else {
			
			return new ByteArrayInputStream(buf);
		}
	}
	
	/**
	 * Reads the whole InputStream into a byte[] and writes it, prefixed with its size,
	 * to the OZDataOutputStream. The InputStream is closed afterwards.
	 * This method can cause a problem with large streams.
	 */
	public static void writeItem( OZDataOutputStream out, InputStream in ) throws IOException {
		if(in == null) {
			cat.debug("write Item stream null.");
			out.writeInt(0);
		} else {
			ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream();
			int bufsize=1024;
			byte[] buf = new byte[bufsize];
			int readlen;
			while( (readlen = in.read(buf)) >= 0 )
				bytesOutputStream.write(buf, 0, readlen );
			
			logDebug("write Item size = " + bytesOutputStream.size() );
			
			if(bytesOutputStream.size() == 0) {
				logDebug("file contents is empty.");
			}
			
			// The size prefix followed by the raw bytes is the layout readItemBytes expects.
			out.writeInt(bytesOutputStream.size());
			bytesOutputStream.writeTo(out);
			
			// in is closed only when the write succeeds.
			in.close();
		}
	}

    public static void logDebug(String message) {
		// A non-empty thread-local value routes the message to the force-debug logger and sets its
		// priority on every call.
		if(!StringUtil.isEmpty(OZThreadLocal.get())){
			forceDebug.setPriority("FORCEDEBUG");
			forceDebug.debug(message);
		} else {
			cat.debug(message);
		}
	}
    
    public static void logError(String message) {
		if(!StringUtil.isEmpty(OZThreadLocal.get())){
			forceDebug.setPriority("FORCEDEBUG");
			forceDebug.error(message);
		} else {
			cat.error(message);
		}
	}
	

	/**
	 * Any failure, including an Error, yields null instead of an exception. The stream is closed
	 * only when reading succeeds.
	 */
	public static byte[] readAllBytes(InputStream in) {
		BufferedInputStream inb = new BufferedInputStream(in);
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		int len=0;
		byte[] b = new byte[10000];
		try {
	        while ((len = inb.read(b)) >= 0) {
	        	byteOutputStream.write(b, 0, len);
	        }        
	        inb.close();
		} catch (Throwable e) {
			return null;
		}
		return byteOutputStream.toByteArray();
	}
	
	public static byte[] readAllBytesAndClose(InputStream in) {
		BufferedInputStream inb = new BufferedInputStream(in);
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		int len=0;
		byte[] b = new byte[10000];
		try {
	        while ((len = inb.read(b)) >= 0) {
	        	byteOutputStream.write(b, 0, len);
	        }        
	        inb.close();
		} catch (Throwable e) {
			return null;
		} finally {
			// Unlike readAllBytes, this closes the stream on failure too.
			StreamCloser.closeQuietly(inb);
		}
		return byteOutputStream.toByteArray();
	}

	
	public static byte[] hexToBytes(byte[] out){
        
        int len = out.length;
        
        // Two characters form one byte; an odd trailing character is dropped.
        len=len/2;
        
        byte[] bout = new byte[len]; 
        
        int high,low,num;
        
        for(int i=0; i<len;i++) {
        	high = Character.digit((char)out[i*2],16);
        	low = Character.digit((char)out[i*2+1],16);
        	num = (high << 4) | low;
        	// Maps 128..255 onto the signed byte range, e.g. "FF" -> 255 -> -1. The (byte) cast
        	// alone gives the same result.
        	if(num > 0x7f) num -=256;
        	bout[i]=(byte)num;
        }
                
        return bout;
	}
	
	
	public static void writeProperties(OZDataOutputStream out, SortProperties props) throws IOException
	{
		Vector names = props.propertyNames();
		// The count is taken from props.size() while the loop walks names. The two must agree, or
		// readProperties reads the wrong number of pairs.
		out.writeInt( props.size() );

		String groupName = "";
		String name = "";
		String value = "";	
				
		for (int i = 0; i < names.size(); i++) {			
			name = (String) names.elementAt(i);
			value = props.getProperty(name, "");
			out.writeString(name);
			out.writeString(value);
		}
	}
	
	public static SortProperties readProperties(OZDataInputStream in) throws IOException
	{
	  	int propsize = in.readInt();
	  	
	  	SortProperties props = new SortProperties();
		String groupName = "";
		String name = "";
		String value = "";
	  	
	  	// A negative count gives an empty result.
	  	for(int i=0; i<propsize; i++)
	  	{
	  		name = in.readString();
	  		value = in.readString();
	  		props.setProperty(name, value);
	  	}
	  	
	    return props;
	}
	
	
	public static boolean copyFile( File srcFile, File destFile )
	{
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		int len = 0;

		try {
			in = new BufferedInputStream( new FileInputStream(srcFile) );
			out = new BufferedOutputStream( new FileOutputStream(destFile) );
			byte[] buf = new byte[4096];
			
			while( (len = in.read(buf, 0, 4096)) != -1 ) {
				out.write(buf, 0, len);	
				out.flush();
			}
			out.close();
			in.close();
			return true;						
		} catch (Exception e) {
			logError("Fail to replace [" + destFile.getName() + "] file to Scheduler Repository. " + e.getMessage());
			return false;
		} finally {
			StreamCloser.closeQuietly(out);
			StreamCloser.closeQuietly(in);
		}		
	}
	
	public static String readFileToString(String filePath) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath),"UTF-8"));
			String line = null;
			String lineSeparator = System.getProperty("line.separator");
            // Line endings are replaced by the platform separator, and one is appended even if the
            // file has no final newline. On an IOException the content read so far is returned.
            while((line = br.readLine()) != null){
                sb.append(line);
                sb.append(lineSeparator);
            }
		} catch (IOException e) {
			cat.warn(e);
		} finally {
			StreamCloser.closeQuietly(br);
		}
		return sb.toString();
	}
	
	// Reads the 4-byte protocol header; returns { stream to continue reading, header value }.
	public static Object[] detectProtocolHeader(InputStream in_stream, String ip, int handler_count) throws IOException {
		Object[] returnObjs = new Object[2];
		DataInputStream web_in = new DataInputStream(in_stream);
		
		int a,b,c,d,t,k=0;
		a = web_in.read();
		// read() returns -1 when the stream ends before any byte arrives; the caller then gets an
		// array whose two elements are both null.
		if(a < 0) {
			cat.info("client IP:[ " + ip + "] A handler is started. Active handler count is " + handler_count );
			cat.debug("Request from monitoring tool or L4 machine.");
			return returnObjs;
		}							
		b = web_in.read();
		c = web_in.read();
		d = web_in.read();
		// Big-endian packing of the four header bytes, so "POST" gives 0x504F5354. If the stream
		// ends after the first byte, the -1 values make t meaningless.
		t = (a<<24) + (b<<16) + (c<<8) + (d<<0);
		
		// "0000" or "POST": the body may follow as a hex-encoded byte string
		if(a=='0' && b=='0' && c=='0' && d=='0' || t==0x504F5354) {
			a = web_in.read();
			b = web_in.read();
			c = web_in.read();
			d = web_in.read();
			// The four digits are the hex form of the value assigned, e.g. "2711" = 0x2711 =
			// 10001. For any other four bytes, t keeps the first header value and those four bytes
			// are already consumed.
			if(a=='2' && b=='7' && c=='1' && d=='1') {
				t = 10001;
				// The rest of the request is buffered in full and hex-decoded, so the returned
				// stream carries half as many bytes as were sent.
				web_in = new DataInputStream( new ByteArrayInputStream(hexToBytes(readAllBytes(web_in))) );
			} else if(a=='2' && b=='7' && c=='1' && d=='3') {
				t = 10003;
				web_in = new DataInputStream( new ByteArrayInputStream(hexToBytes(readAllBytes(web_in))) );
			} else if(a=='2' && b=='7' && c=='1' && d=='2') {
				t = 10002;
				web_in = new DataInputStream( new ByteArrayInputStream(hexToBytes(readAllBytes(web_in))) );
			}
		}
		returnObjs[0] = web_in;
		returnObjs[1] = t;
		return returnObjs;
	}

}
