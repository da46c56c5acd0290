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
 * 
 * Task Configuration Fetching Message<BR>
 * 
 */

public class OZSCHDRequestProperty extends OZSCHDRequestAbstract implements
		IMessageConst {

	/**
	 * The OZLog4J for logging
	 */
	private static final OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZSCHDRequestProperty");
	
	
	/**
	 * Request for the task info (GET_TASKINFO) or scheduler configuration (GET_SCHEDULER_CONFIG)
	 * of the given server.
	 */
	public OZSCHDRequestProperty() {
		setClassName("oz.scheduler.cp.message.OZSCHDRequestProperty");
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
	
	

	// Task ID of function
	private String taskId = "";

	/**
	 * Gets task id
	 * 
	 * @return Task ID
	 */
	public String getTaskId() {
		return taskId;
	}

	/**
	 * Sets task id
	 * 
	 * @param taskId :
	 *            Task ID
	 */
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	// Message Type
	private int type;

	/**
	 * get type
	 * @return	type
	 */

	public int getType() {
		return type;
	}

	/**
	 * Sets type
	 * @param type	Type
	 */
	public void setType(int type) {
		this.type = type;
	}


	/**
	 * Reads Message from dataInput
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
			// Set Server name and Port No
			serverInfo = new ServerInfo();
			serverInfo.read(dataInput);
			// The task id is read for every type, so all types share one wire layout. write always
			// sends it.
			this.taskId = dataInput.readString();

		} catch (IOException e) {
			logger.error("Error occured during reading Message via network", e);
			throw e;
		}

	}

	/**
	 * Writes Message in dataOutputStream
	 * 
	 * @param dataOutput
	 *            OZDataOutputStream of Message communicated via network
	 * @throws IOException
	 *             when error occurs during sending via network
	 */
	@Override
	public void write(OZDataOutputStream dataOutput) throws IOException {
		super.write(dataOutput);
		dataOutput.writeInt(this.type);
		serverInfo.write(dataOutput);
		dataOutput.writeString(this.taskId);
		// Flushed here, so the request leaves as soon as it is written.
		dataOutput.flush();

	}

	/**
	 * Processes Message, and sends to client
	 * 
	 * @param dataOutput
	 *            OZDataOutputStream communicated via network
	 * @throws SchedulerException
	 *             occurs when processing Message is failed
	 */
	@Override
	public void fetchMessage(OZDataOutputStream dataOutput) throws SchedulerException {
		try {
			// Under these licenses only GET_TASKINFO is refused. GET_SCHEDULER_CONFIG and other
			// types still proceed.
			if (LicenseHandler.isHtml5Manager || LicenseHandler.isHtmlFormServer){
				switch (type) {
					case GET_TASKINFO:
						throw new SchedulerException(270006001, "Scheduler server license does not exist.");
					default : break;
				}
			}			
			logger.debug("Reading Message is successfully completed");

			// Set return value
			OZSCHDResponseProperty out = new OZSCHDResponseProperty();
			out.setVersion(getVersion());
			out.setType(getType());
			ClientManager cm = ClientManager.getInstance();
			logger.debug("Function Type [" + getTypeName(getType()) + "]");
			// Types other than these two write a response with only version and type.
			switch (type) {
			case GET_TASKINFO:
				out.setProperties(cm.getTaskInfo(this.serverInfo, this.taskId));
				break;

			case GET_SCHEDULER_CONFIG:
				out.setProperty(cm.getSchedulerConfig(this.serverInfo));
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
