package oz.scheduler.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.IMessageConst;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSCHEDULERVER;

/**
 * 
 * Log Fetching Message<BR>
 * 
 */
public class OZSCHDRequestLog extends OZSCHDRequestAbstract implements
		IMessageConst {

	/**
	 * The OZLog4J for logging
	 */
	private static final OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZSCHDRequestLog");
	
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

	// Message Type
	private int type;

	// log configuration information
	private SortProperties property;
	/**
	 * The underscore fields hold the normal log request state. The m_ fields and _MonfileName hold
	 * the monitor log counterparts, as the Mon setters show.
	 */
	protected String _fileName;
	protected String _MonfileName;
	protected RecentLogData _logData;
	protected long _lastSentTime;
	protected int _offset;
	protected byte[] _data;
	protected String[] _logList;
	
	protected RecentLogData m_logData;
	protected long m_lastSentTime;
	protected int m_offset;
	protected byte[] m_data;
	protected String[] m_logList;
	
	/**
	 * Constructor
	 *
	 */
	public OZSCHDRequestLog() {
		setClassName("oz.scheduler.cp.message.OZSCHDRequestLog");
	}
	
	/**
	 * get Type
	 * @return	int, Type 
	 */
	public int getType() {
		return type;
	}

	/**
	 * set Type
	 * @param type	int
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * get Property
	 * @return	SortProperties, Property
	 */
	public SortProperties getProperty() {
		return property;
	}

	/**
	 * set property
	 * @param property	SortProperties
	 */
	public void setProperty(SortProperties property) {
		this.property = property;
	}
	
    /**
     * Sets the recently created log data to be sent on the network.
     * @param data - RecentLogData
     */
    public void setRecentLogData(RecentLogData data)
    {
        _logData = data;
    }
    /**
     * Sets the last sent time
     * @param time - long
     */
	public void setLastSentTime(long time)
	{
	    _lastSentTime = time;
	}
	/**
	 * Sets the last offset
	 * @param offset	int
	 */
	public void setOffset(int offset)
	{
	    _offset = offset;
	}
	/**
	 * Sets byte data
	 * @param data
	 */
	public void setData(byte[] data)
	{
	    _data = data;
	}
	/**
	 * Gets Recent log data
	 * @return RecentLogData
	 */
    public RecentLogData getRecentLogData()
    {
        return _logData;
    }
    /**
     * Gets the last sent time
     * @return	long
     */
	public long getLastSentTime()
	{
	    return _lastSentTime;
	}
	/**
	 * Gets the offset
	 * @return	int
	 */
	public int getOffset()
	{
	    return _offset;
	}
	/**
	 * Gets byte data
	 * @return	byte[]
	 */
	public byte[] getData()
	{
	    return _data;
	}
	/**
	 * Sets the monitor log data
	 * @param data	RecentLogData
	 */
	public void setMonRecentLogData(RecentLogData data)
    {
        m_logData = data;
    }
	/**
	 * Sets the monitor last sent time
	 * @param time	long
	 */
	public void setMonLastSentTime(long time)
	{
	    m_lastSentTime = time;
	}
	/**
	 * Sets the monitor offset
	 * @param offset	int
	 */
	public void setMonOffset(int offset)
	{
	    m_offset = offset;
	}
	/**
	 * Sets byte data
	 * @param data
	 */
	public void setMonData(byte[] data)
	{
	    m_data = data;
	}
	/**
	 * Gets Recent log data
	 * @return RecentLogData
	 */
    public RecentLogData getMonRecentLogData()
    {
        return m_logData;
    }
    /**
     * Gets the last sent time
     * @return	long
     */
	public long getMonLastSentTime()
	{
	    return m_lastSentTime;
	}
	/**
	 * Gets the offset
	 * @return	int
	 */
	public int getMonOffset()
	{
	    return m_offset;
	}
	/**
	 * Gets byte data
	 * @return	byte[]
	 */
	public byte[] getMonData()
	{
	    return m_data;
	}
	/**
	 * Sets log list
	 * @param list	String[]
	 */
	public void setLogList(String[] list)
    {
        _logList = list;
    }
	/**
	 * Gets log list
	 * @return	String[]
	 */
    public String[] getLogList()
    {
        return _logList;
    }
    /**
     * Sets file name
     * @param name	String
     */
    public void setFileName(String name)
    {
        _fileName = name;
    }
    /**
     * Gets file name
     * @return	String
     */
    public String getFileName()
    {
        return _fileName;
    }
    /**
     * Sets monitor file name
     * @param name	String
     */
    public void setMonFileName(String name)
    {
        _MonfileName = name;
    }
    /**
     * Gets monitor file name
     * @return	String
     */
    public String getMonFileName()
    {
        return _MonfileName;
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
			serverInfo.read(dataInput);
			// Only these five types carry a body after the server info. Every other type is just
			// header, type and server info. Each case must match write field for field.
			switch (type) {
				case SET_LOG_CONFIG:
					// Log Configuration
					property = readProperties(dataInput);
					break;
				case GET_LOG_FILE:
					setFileName(dataInput.readString());
					break;
				case GET_MONLOG_FILE:
					setMonFileName(dataInput.readString());
					break;
				case GET_RECENT_LOG:
					// A long time, then an int offset, in the same order write sends them.
					setLastSentTime(dataInput.readLong());
					setOffset(dataInput.readInt());
					break;
				case GET_MON_RECENT_LOG:
					setMonLastSentTime(dataInput.readLong());
					setMonOffset(dataInput.readInt());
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
		super.write(dataOutput);
		dataOutput.writeInt(this.type);
		serverInfo.write(dataOutput);
		switch (type) {
			// Each case writes exactly what read expects for that type, so changing one side alone
			// breaks the other.
			case SET_LOG_CONFIG: // Log configuration
				writeProperties(dataOutput, property);
				break;
			case GET_LOG_FILE: // Log file
				dataOutput.writeString(getFileName());
				break;
			case GET_MONLOG_FILE: // Monitor log file
				dataOutput.writeString(getMonFileName());
				break;
			case GET_RECENT_LOG: // Send to Recent log datas
				dataOutput.writeLong(getLastSentTime());
			    dataOutput.writeInt(getOffset());
				break;
			case GET_MON_RECENT_LOG: // Send to Recent log datas
				dataOutput.writeLong(getMonLastSentTime());
			    dataOutput.writeInt(getMonOffset());
				break;
		}

	}

	/**
     *
     * Processes Message, sends to Client
     * 
     * @param dataOutput
     *            OZDataOutputStream communicated via network
     * @throws SchedulerException
     *             occurs when processing Message is failed
     */
    @Override
    public void fetchMessage(OZDataOutputStream dataOutput) throws SchedulerException
    {
        try
        {
            logger.debug("Reading Message is successfully completed");

            // Set return value
            OZSCHDResponseLog out = new OZSCHDResponseLog();
            out.setVersion(getVersion());
            out.setType(getType());
            logger.debug("Function Type [" + getTypeName(getType()) + "]");

            ClientManager cm = ClientManager.getInstance();

            // Types not listed here still get a response with only version and type set.
            switch (type)
            {
                case GET_LOG_CONFIG:
                    out.setProperty(cm.getLogConfiguration());
                    break;
                case SET_LOG_CONFIG:
                    cm.setLogConfiguration(getProperty());
                    break;
                case GET_LOG_FILE:
                    out.setLogFile(cm.getLogFile(getFileName()));
                    break;
                case GET_REALTIME_LOG:
                    // The response is written here and the method returns, so the shared write at
                    // the end is skipped and nothing is sent twice.
                    out.write(dataOutput);//for streaming
                    return;
                case GET_CURRENT_STATUS:
                    out.setCurrentStatus(cm.getCurrentStatus());
                    break;
                case GET_LOG_LIST:
                    out.setLogList(cm.getLogFileNames());
                    break;
                case GET_MONLOG_LIST:
                    out.setMonLogList(cm.getMonLogFileNames());
                    break;
                case GET_MONLOG_FILE:
                    out.setMonLogFile(cm.getLogFile(getMonFileName()));
                    break;
                case GET_RECENT_LOG:
                    out.setRecentLogData(cm.getRecentLogs(getLastSentTime(), getOffset(), true));
                    break;
                case GET_MON_RECENT_LOG:
                    out.setMonRecentLogData(cm.getMonRecentLogs(getMonLastSentTime(), getMonOffset(), true));
                    break;
                case GET_THREAD_DUMP:
                    String threadDump;
                    // Throwable is caught so that even an Error from getThreadDump becomes a
                    // SchedulerException with code 20701000 instead of escaping the handler.
                    try {
                    	threadDump = StringUtil.getThreadDump();
                    } catch (Throwable e) {
                    	//could be from unsupported jre version
                    	String errMsg = "Thread Dump is available in more than JRE1.5. your jre version is " +System.getProperty("java.version")+ "." ;
                    	throw new SchedulerException(20701000, errMsg);
                    }
                    out.setThreadDumpLog(threadDump);
                    break;
                
            }

            out.write(dataOutput);

        }
        catch (SchedulerException e)
        {
            logger.error("Exception occured during fetching", e);
            throw e;
        }
        catch (IOException e)
        {
            logger.error("Exception occured during fetching", e);
            // An I/O failure whose message mentions a missing log file maps to 20301004, so the
            // client can tell it apart. All other I/O failures become 20701000.
            if (e.getMessage().indexOf("There is no log file.")>=0)
            	throw new SchedulerException(20301004, e.getMessage());
            else
                throw new SchedulerException(20701000, e.getMessage());
        }
    }
}
