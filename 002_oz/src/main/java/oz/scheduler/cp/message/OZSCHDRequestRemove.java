package oz.scheduler.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
 * 
 * Removing File Message<BR>
 * 
 */
public class OZSCHDRequestRemove extends OZSCHDRequestAbstract implements
		IMessageConst {

	/**
	 * The OZLog4J for logging
	 */
	private static final OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZSCHDRequestRemove");
	
	
	/**
	 * Request to delete a directory or a list of files, in either the file repository or the
	 * program repository.
	 */
	public OZSCHDRequestRemove() {
		setClassName("oz.scheduler.cp.message.OZSCHDRequestRemove");
	}

	/**
	 * Servername and port no will be transferred
	 */
	private ServerInfo serverInfo;

	public ServerInfo getServerInfo() {
		return serverInfo;
	}

	/**
	 * Sets serverInfo
	 * @param serverInfo
	 *            ServerName and Port
	 */
	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	private String directory = "";

	/**
	 * Gets the target directory 
	 * 
	 * @return target directory
	 */
	public String getDirectory() {
		return directory;
	}

	/**
	 * Sets the target directory
	 * @param directory	target directory
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	// Message Type
	private int type;
	/**
	 * Gets Message Type
	 * @return	Message Type
	 */

	public int getType() {
		return type;
	}
	/**
	 * Sets Message Type
	 * @param type	Message Type
	 */
	public void setType(int type) {
		this.type = type;
	}

	// if true, delete folder by force
	private boolean forceRemove;
	/**
	 * Gets delete folder by force
	 * @return	Boolean
	 */

	public boolean getForceRemove() {
		return forceRemove;
	}

	/**
	 * Sets if true, delete folder by force
	 * @param forceRemove	boolean
	 */
	public void setForceRemove(boolean forceRemove) {
		this.forceRemove = forceRemove;
	}

	private String[] files;
	/**
	 * Gets file list
	 * @return	String[]
	 */

	public String[] getFiles() {
		return files;
	}

	/**
	 * Sets file list
	 * @param files	String[]
	 */
	public void setFiles(String[] files) {
		this.files = files;
	}

	/**
	 * Reads message from dataInput
	 * 
	 * @param dataInput
	 *            OZDataInputStream of Message communicated via network
	 * @throws IOException
	 *             when error occurs during reading via network
	 */
	@Override
	public void read(OZDataInputStream dataInput) throws IOException {

		try {

			super.read(dataInput);
			// Message Type
			this.type = dataInput.readInt();
			// Read according to Message Type
			switch (type) {
			case REMOVE_DIRECTORY:
			case REMOVE_PROGRAM_DIRECTORY:

				// Set Server Name and Port No
				serverInfo = new ServerInfo();
				serverInfo.read(dataInput);

				// Get File Repository Name
				this.directory = dataInput.readString();
				// Set Remove Mode
				this.forceRemove = dataInput.readBoolean();

				break;

			case REMOVE_FILE:
			case REMOVE_PROGRAM_FILE:

				// Set Server Name and Port No
				serverInfo = new ServerInfo();
				serverInfo.read(dataInput);

				// Get File Repository Name
				this.directory = dataInput.readString();
				// Get File name
				int len = dataInput.readInt();
				// A negative count is rejected before any string is read. Zero yields an empty
				// array.
				if (len < 0) {
					throw new IOException("Invalid file count: " + len);
				}
				List<String> fileList = new ArrayList<String>();
				for (int i = 0; i < len; i++) {
					fileList.add(dataInput.readString());
				}
				files = fileList.toArray(new String[fileList.size()]);

				break;
			}

		} catch (IOException e) {
			logger.error("Error occured during reading Message via network", e);
			throw e;
		}

	}

	/**
	 * Writes Message in dataOutput
	 * 
	 * @param dataOutput
	 *            OZDataOutputStream of Message communicated via network
	 * @throws IOException
	 *             when error occurs during sending via network
	 */
	@Override
	public void write(OZDataOutputStream dataOutput) throws IOException {
		super.write(dataOutput);
		// Type
		dataOutput.writeInt(this.type);
		// Data according to Message Type
		switch (type) {
		case REMOVE_DIRECTORY:
		case REMOVE_PROGRAM_DIRECTORY:
			// Server Name and Port No
			serverInfo.write(dataOutput);
			dataOutput.writeString(directory);
			dataOutput.writeBoolean(forceRemove);

			break;

		case REMOVE_FILE:
		case REMOVE_PROGRAM_FILE:
			// Server Name and Port No
			serverInfo.write(dataOutput);
			// Repository name
			dataOutput.writeString(directory);
			// files
			dataOutput.writeInt(files.length);
			for (int i = 0; i < files.length; i++)
				dataOutput.writeString(files[i] == null ? "" : files[i]);

			break;
		}
		dataOutput.flush();

	}

	/**
	 * Processes Message, sends to Client
	 * 
	 * @param dataOutput
	 *            OZDataOutputStream communicated via network
	 * @throws SchedulerException
	 *             occurs when processing Message is failed
	 */
	@Override
	public void fetchMessage(OZDataOutputStream dataOutput) throws SchedulerException {
		try {
			// Under these licenses every remove type is refused.
			if (LicenseHandler.isHtml5Manager || LicenseHandler.isHtmlFormServer){
				throw new SchedulerException(270006001, "Scheduler server license does not exist.");			
			}			
			logger.debug("Reading Message is successfully completed");

			// Set return value
			OZSCHDResponseRemove out = new OZSCHDResponseRemove();
			out.setVersion(getVersion());

			ClientManager cm = ClientManager.getInstance();
			logger.debug("Function Type [" + getTypeName(getType()) + "]");
			// Operation according to Message Type
			switch (type) {
			case REMOVE_DIRECTORY:
				cm.removeDirectory(serverInfo, directory, forceRemove);
				break;

			case REMOVE_FILE:
				cm.removeFiles(serverInfo, directory, files);
				break;

			case REMOVE_PROGRAM_DIRECTORY:
				cm.removeProgramDirectory(serverInfo, directory, forceRemove);
				break;

			case REMOVE_PROGRAM_FILE:
				cm.removeProgramFiles(serverInfo, directory, files);
				break;
			}

			out.write(dataOutput);
			dataOutput.flush();

		} catch (SchedulerException e) {
			logger.error("Exception occured during fetching", e);
			throw e;

		} catch (IOException e) {
			logger.error("Exception occured during fetching", e);
			throw new SchedulerException(20701000, e.getMessage());
		}

	}
}
