package oz.scheduler.cp.message;

import com.ralreto.log4oz.OZLog;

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
 * OZViewer Scheduler System - Request Message Object for File List
 *
 */
public class OZSCHDRequestFileInfo extends OZSCHDRequestAbstract implements IMessageConst  {

	/**
	 * log category
	 */
	private static final OZLog log = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZSCHDRequestFileInfo");

	/**
	 * serverinfo
	 */
	private ServerInfo serverInfo;

	public ServerInfo getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	/**
	 * directory
	 */
	private String directory = "";

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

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

	/**
	 * default constructor
	 */
	public OZSCHDRequestFileInfo(){
		super();
		super.setClassName("oz.scheduler.cp.message.OZSCHDRequestFileInfo");
	}

	/**
	 * Reading Disk File Information via Network
	 * 
	 * @param in -
	 *            Input Stream via Network for request Disk File Infomration
	 * @exception IOException
	 */
	public void read(OZDataInputStream in) throws IOException {
        // Order is header, type, serverInfo, directory for every type, matching write().
        try {
        	super.read(in);
        	type = in.readInt();
        	serverInfo = new ServerInfo();
    		serverInfo.read(in);
        	directory = in.readString();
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
		out.writeString(directory);
		// write() flushes the stream itself once the directory is sent.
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
			// Under either license flag every file list request is refused before any directory is
			// read.
			if(LicenseHandler.isHtml5Manager || LicenseHandler.isHtmlFormServer){
				throw new SchedulerException(270006001, "Scheduler server license does not exist.");
			}
			log.debug("Reading Message is successfully completed");
			OZSCHDResponseFileInfo res = new OZSCHDResponseFileInfo();
			res.setVersion(getVersion());
			ClientManager manager = ClientManager.getInstance();
			log.debug("Function Type [" + OZSCHDRequestAbstract.getTypeName(getType()) + "]");
			// Types other than these two leave file info unset, but the response is still written.
			switch (type) {
	        	case GET_FILELIST:
	        		res.setFileInfo(manager.getFileList(serverInfo, directory));
	        		break;
	        	case GET_PROGRAM_FILELIST:
	        		res.setFileInfo(manager.getProgramFileList(serverInfo, directory));
	        		break;
	        }
			res.write(out);
			out.flush();
        } catch(SchedulerException e) {
        	log.error("Exception occured during fetching", e);
            throw e;
        } catch(IOException e) {
        	log.error("Exception occured during fetching", e);
            // I/O failures are reported as SchedulerException 20701000 with the original message.
            throw new SchedulerException(20701000, e.getMessage());
        }
	}
}
