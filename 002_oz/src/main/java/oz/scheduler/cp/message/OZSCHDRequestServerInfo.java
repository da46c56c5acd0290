package oz.scheduler.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.IMessageConst;
import oz.version.OZSCHEDULERVER;

/**
 * 
 * Server Information Message<BR>
 * 
 */

public class OZSCHDRequestServerInfo extends OZSCHDRequestAbstract implements IMessageConst {

	/**
	 * The OZLog4J for logging
	 */
	private static final OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZSCHDRequestServerInfo");
	
	
	/**
	 * Request that carries only the message header, type and server info. No type-specific body is
	 * read or written.
	 */
	public OZSCHDRequestServerInfo() {
		setClassName("oz.scheduler.cp.message.OZSCHDRequestServerInfo");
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
	 * @param taskId 
	 *           Task ID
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
			// Set Server Name and Port No
			serverInfo = new ServerInfo();
			// The type is read before the server info, the same order write uses.
			serverInfo.read(dataInput);

			// No type has a body yet. A type that adds one needs matching cases here and in write.
			switch (type) {
			default:
				break;
			}

		} catch (IOException e) {
			logger.error("Error occured during reading Message via network", e);
			throw e;
		}

	}

	/**
	 * Writes Message
	 * 
	 * @param dataOutput
	 *            OZDataOutputStream of Message communicated via network
	 * @throws IOException
	 *             when error occurs during sending via network
	 */
	@Override
	public void write(OZDataOutputStream dataOutput) throws IOException {

		try {
			super.write(dataOutput);

			// Message Type
			dataOutput.writeInt(this.type);
			serverInfo.write(dataOutput);

			// Code according to Message Type
			switch (type) {
			// The flush happens only in this default branch, so a new case needs its own flush.
			default:
				dataOutput.flush();
				
				break;
			}
		} catch (IOException e) {
			logger.error("Error occured in writing Message on network", e);
			throw e;
		}

	}

	/**
	 *
	 * Processes Message, sends result to client
	 * 
	 * @param dataOutput
	 *            OZDataOutputStream communicated via network
	 * @throws SchedulerException
	 *             occurs when processing Message is failed
	 */
	@Override
	public void fetchMessage(OZDataOutputStream dataOutput) throws SchedulerException {
		try {
			logger.debug("Reading Message is successfully completed");

			// Set return value
			OZSCHDResponseServerInfo out = new OZSCHDResponseServerInfo();
			out.setVersion(getVersion());
			out.setType(getType());
			logger.debug("Function Type [" + getTypeName(getType()) + "]");
			// Every type answers with version and type only.
			switch (type) {
			default:
				break;
			}

			out.write(dataOutput);
			dataOutput.flush();

		} catch (Exception e) {
			logger.error("Exception occured during fetching", e);
			throw new SchedulerException(20701000, e.getMessage());
		}

	}
}
