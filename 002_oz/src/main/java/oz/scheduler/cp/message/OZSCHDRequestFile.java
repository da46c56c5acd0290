/*
 * Carries one scheduler file request: fetching a task info file, a file or a program file by name,
 * or uploading a program file's bytes. read and write use the same layout: base header, int type,
 * ServerInfo, file name, and, for uploads, an int length followed by that many raw bytes. On the
 * server, fetchMessage runs after read. It rejects every type when either HTML5 license flag is
 * set, otherwise calls the ClientManager singleton and writes an OZSCHDResponseFile that echoes
 * version and type.
 */
package oz.scheduler.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.IMessageConst;
import oz.server.LicenseHandler;
import oz.version.OZSCHEDULERVER;

/**
 * OZViewer Scheduler System - Request Message Object for File Info Transmission
 *
 */
public class OZSCHDRequestFile extends OZSCHDRequestAbstract implements IMessageConst  {

	/**
	 * log category
	 */
	private static final OZLog log = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZSCHDRequestFile");

	/**
	 * file name
	 */
	private String fileName = "";

	/**
	 * serverinfo
	 */
	private ServerInfo serverInfo;

	/**
	 * type
	 */
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public ServerInfo getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String name) {
		fileName = name;
	}
	
	/**
	 * bytes
	 */
	private byte[] bytes;

	/**
	 * Filled by read only for PUT_PROGRAM_FILE, each time with a new array; for other types it
	 * keeps whatever was set before.
	 */
	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * default constructor
	 */
	public OZSCHDRequestFile(){
		super();
		super.setClassName("oz.scheduler.cp.message.OZSCHDRequestFile");
	}

	/**
	 * Reading Disk File Information via Network
	 * 
	 * @param in -
	 *            Input Stream via Network for request Disk File Infomration
	 * @exception IOException
	 */
	public void read(OZDataInputStream in) throws IOException {
        try {
        	super.read(in);
        	type = in.readInt();
        	serverInfo = new ServerInfo();
    		serverInfo.read(in);
    		// Types with no case here read nothing after the ServerInfo.
    		switch(type){
    			case GET_TASKINFOFILE :
    			case GET_FILE :
    			case GET_PROGRAM_FILE :
    				fileName = in.readString();
    				break;
    			case PUT_PROGRAM_FILE :
    				fileName = in.readString();
    				int byteLen = in.readInt();
					// A negative length is rejected before any buffer is sized from it, and the
					// IOException is logged and rethrown below.
					if (byteLen < 0) {
						throw new IOException("Invalid file length: " + byteLen);
					}
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					// The chunk is capped at 8192 bytes whatever the declared length. For example,
					// byteLen 20000 uses an 8192-byte chunk, and byteLen 0 gives an empty chunk.
					byte[] chunk = new byte[Math.min(byteLen, 8192)];
					for (int readLen = 0; readLen < byteLen; ) {
						// A read may return fewer bytes than asked, so the loop repeats until
						// byteLen is reached. With 20000 bytes and full reads, the counts are
						// 8192, 8192 and 3616.
						int count = in.read(chunk, 0, Math.min(chunk.length, byteLen - readLen));
						// A negative count means the stream ended before the declared length,
						// which is reported as an EOFException.
						if (count < 0) {
							throw new EOFException("Unexpected end of stream while reading file bytes");
						}
						buf.write(chunk, 0, count);
						readLen += count;
					}
					// With byteLen 0 the loop never runs and bytes becomes an empty array rather
					// than null.
					bytes = buf.toByteArray();
    				break;
    		}
        } catch (IOException e) {
            log.error("Error occured during reading Message via network", e);
            throw e;
        }
	}

	/**
	 * Writing Disk File Information via Network
	 * 
	 * @param out -
	 *            Output Stream via Network for request Disk File Infomration
	 * @exception IOException
	 */
	public void write(OZDataOutputStream out) throws IOException {
    	super.write(out);
    	out.writeInt(type);
    	serverInfo.write(out);
    	switch(type){
    		case GET_TASKINFOFILE :
    		case GET_FILE :
    		case GET_PROGRAM_FILE :
    			out.writeString(fileName);
    			break;
    		case PUT_PROGRAM_FILE :
    			out.writeString(fileName);
    			// bytes must be set for PUT_PROGRAM_FILE. Its length is written first so that read
    			// knows how many raw bytes follow.
    			out.writeInt(bytes.length);
    			out.write(bytes, 0, bytes.length);
    			break;
    	}
		// write flushes the stream itself, so the request is sent without the caller flushing.
		out.flush();
	}

	/**
	 * Makes response message for Disk File Information via network. 
	 * 
	 * @param out -
	 *            message fetched from request and send to client via network
	 * @exception SchedulerException
	 */
	public void fetchMessage(OZDataOutputStream out) throws SchedulerException {
		try {
			// Either license flag blocks every file type, unlike the control request, which lets a
			// few types through.
			if(LicenseHandler.isHtml5Manager || LicenseHandler.isHtmlFormServer){
				throw new SchedulerException(270006001, "Scheduler server license does not exist.");
			}
			log.debug("Reading Message is successfully completed");
			OZSCHDResponseFile res = new OZSCHDResponseFile();
			res.setVersion(getVersion());
			res.setType(getType());
			ClientManager manager = ClientManager.getInstance();
			log.debug("Function Type [" + OZSCHDRequestAbstract.getTypeName(getType()) + "]");
			switch (type) {
	        	case GET_TASKINFOFILE:
	        		res.setBytes(manager.getTaskInfoFile(serverInfo, fileName));
	        		break;
	        	case GET_FILE:
	        		res.setBytes(manager.getFile(serverInfo, fileName));
					break;
	        	case GET_PROGRAM_FILE:
	        		res.setBytes(manager.getProgramFile(serverInfo, fileName));
					break;
	        	// An upload returns a response with no bytes set; only the three GET types attach
	        	// file content.
	        	case PUT_PROGRAM_FILE:
	        		manager.putProgramFile(serverInfo, fileName, bytes);
	        		break;
	        }
			res.write(out);
			out.flush();
        } catch(SchedulerException e) {
        	log.error("Exception occured during fetching", e);
            throw e;
        } catch(IOException e) {
        	log.error("Exception occured during fetching", e);
            throw new SchedulerException(20701000, e.getMessage());
        }
	}
}
