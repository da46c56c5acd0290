/*
 * Answers log queries. After the base fields and an int type, each type has its own body. That
 * body can be log config properties, a whole log file, a list of log file names, a thread dump, a
 * current status string, or a recent-log window. A recent-log window is a last-sent time, an
 * offset and bytes. Fields starting with "_" belong to the scheduler side, and those starting with
 * "m_" mirror them for the Mon side. Two streaming types never finish a single reply. write keeps
 * sending new log text every second until a write fails, and read prints every string until a read
 * fails. For each type, read must consume exactly what write produced.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.RecentLogData;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.IMessageConst;
import oz.util.SortProperties;

public class OZSCHDResponseLog extends OZSCHDResponseAbstract implements 
IMessageConst
{
	private int type = 0;
	private byte[] logFile;
	private byte[] monLogFile;
	protected String[] _logList;          /* SCHD側のlogファイルリスト*/
	protected String[] _MonlogList;      /* Mon側のlogファイルリスト */
	protected long _lastSentTime;
	protected int _offset;
	protected byte[] _data;
	protected String _fileName;
	/**
	 * Filled by read and sent by write for GET_RECENT_LOG.
	 */
	protected RecentLogData _logData;
	protected long m_lastSentTime;
	protected int m_offset;
	protected byte[] m_data;
	protected String m_fileName;
	/**
	 * Mon-side counterpart of _logData, used for GET_MON_RECENT_LOG.
	 */
	protected RecentLogData m_logData;
	private String threadDumpLog;
	private String currentStatus;
	   
	/**
	 * Log configuration carried for GET_LOG_CONFIG through readProperties and writeProperties.
	 */
	private SortProperties property;
  

	public OZSCHDResponseLog()
	{
		super.setClassName("oz.scheduler.cp.message.OZSCHDResponseLog");
	}

	/**
	 * @return type
	 */
	public int getType()
	{
		return (type);
	}

	public void setType(int type)
	{
		this.type = type;
	}
	
	public void setRecentLogData(RecentLogData logData) {
		_logData = logData;
	}
	
	public void setLastSentTime(long lastSentTime) {
		_lastSentTime = lastSentTime;
	}

	public void setOffset(int offset) {
		_offset = offset;
	}
	
	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	public void setData(byte[] data) {
		_data = data;
	}

	public RecentLogData getRecentLogData() {
		return _logData;
	}
	
	public long getLastSentTime() {
		return _lastSentTime;
	}

	public int getOffset() {
		return _offset;
	}
	
	public String getFileName() {
		return _fileName;
	}

	public byte[] getData() {
		return _data;
	}
	
	public void setMonRecentLogData(RecentLogData logData) {
		m_logData = logData;
	}
	
	public void setMonLastSentTime(long lastSentTime) {
		m_lastSentTime = lastSentTime;
	}
	
	public void setMonOffset(int offset) {
		m_offset = offset;
	}
	
	public void setMonFileName(String fileName) {
		m_fileName = fileName;
	}

	/**
	 * Mon側
	 */
	public void setMonData(byte[] data) {
		m_data = data;
	}

	public RecentLogData getMonRecentLogData() {
		return m_logData;
	}
	
	public long getMonLastSentTime() {
		return m_lastSentTime;
	}
	
	public int getMonOffset() {
		return m_offset;
	}
	
	public String getMonFileName() {
		return m_fileName;
	}

	/**
	 * Mon側
	 */
	public byte[] getMonData() {
		return m_data;
	}
	
	public String getThreadDump() {
		return threadDumpLog;
	}
	
	public void setThreadDumpLog(String tdumpLog) {
		this.threadDumpLog = tdumpLog;
	}
	
	public String getCurrentStatus() {
		return currentStatus;
	}
	
	public void setCurrentStatus(String currentStatus) {
		this.currentStatus = currentStatus;
	}
		
	/**
	 * クライアントからの要求でLogファイルを参照した場合のログ取得メソッド
	 */
	public void setLogFile(byte[] logFile) {
		this.logFile = logFile;
	}
	public byte[] getLogFile() {
		return logFile;
	}
	
	/**
	 * クライアントからの要求でMonLogファイルを参照した場合のログ取得メソッド
	 */
	public void setMonLogFile(byte[] logFile) {
		this.monLogFile = logFile;
	}
	public byte[] getMonLogFile() {
		return monLogFile;
	}

	public void setLogList(String[] Loglist){
		_logList = Loglist;
	}
	
	public void setMonLogList(String[] monLoglist){
		_MonlogList = monLoglist;
	}
	
	public String[] getLogList(){
		return _logList;
	}
	
	public String[] getMonLogList(){
		return _MonlogList;
	}
	
	public void setProperty(SortProperties property)
	{
 	    this.property = property;
	}
	  
	public SortProperties getProperty()
	{
	      return property;
	}  

	public void read(OZDataInputStream oiis, int version)
	    throws IOException
	{
		super.read(oiis, version);
		setType(oiis.readInt());
		// Shared by both recent-log cases, which differ only in which field receives the result.
		RecentLogData logData;
		String line;
		
		switch (this.type)
		{
		case GET_LOG_CONFIG:
			property = readProperties(oiis);
			break;
		case GET_LOG_FILE:
			logFile = readByteArray(oiis);
			break;
		case GET_LOG_LIST:
			_logList = readStringArray(oiis);
			break;
		case GET_MONLOG_LIST:
			_MonlogList = readStringArray(oiis);
			break;
		case GET_THREAD_DUMP:
			threadDumpLog = oiis.readString();
			break;
		case GET_MONLOG_FILE:
			monLogFile = readByteArray(oiis);
			break;
		// The order is a long last-sent time, an int offset, then a length-prefixed byte array,
		// exactly as write emits it.
		case GET_RECENT_LOG:
			logData = new RecentLogData();
			logData.setLastSentTime(oiis.readLong());
			logData.setOffset(oiis.readInt());
			logData.setByteArray(readByteArray(oiis));
			setRecentLogData(logData);
			break;
		case GET_MON_RECENT_LOG:
			logData = new RecentLogData();
			logData.setLastSentTime(oiis.readLong());
			logData.setOffset(oiis.readInt());
			logData.setByteArray(readByteArray(oiis));
			setMonRecentLogData(logData);
			break;
		// Each string is printed to standard output, with a 200 ms pause between reads. Any
		// exception, including the end of the stream or an interrupt, stops the loop. read then
		// returns normally with no field set.
		case GET_S_RECENT_LOG_EX:
		case GET_S_MON_RECENT_LOG_EX:
			// print streamed log lines until the connection ends
			boolean fl=true;
			while(fl){
				try{
					line = oiis.readString();
					System.out.print(line);
					Thread.sleep(200);
				}catch(Exception e){
					fl=false;
					break;
				}
			}
			break;
		case GET_CURRENT_STATUS:
			currentStatus = oiis.readString();
			break;
		}
	}

	/**
	 * Both array readers go through this method, so a negative length becomes an IOException
	 * instead of NegativeArraySizeException.
	 */
	private static int readLength(OZDataInputStream oiis) throws IOException {
		int length = oiis.readInt();
		if (length < 0) {
			throw new IOException("Invalid data length: " + length);
		}
		return length;
	}

	private static String[] readStringArray(OZDataInputStream oiis) throws IOException {
		int length = readLength(oiis);
		String[] list = new String[length];
		for (int i = 0; i < length; i++) {
			list[i] = oiis.readString();
		}
		return list;
	}

	/**
	 * Reads exactly length single bytes with read(), casting each int result to a byte.
	 */
	private byte[] readByteArray(OZDataInputStream oiis) throws IOException {
		int length = readLength(oiis);
		byte[] array = new byte[length];
		for (int i = 0; i < length; i++) {
			array[i] = (byte)oiis.read();
		}
		return array;
	}

	public void write(OZDataOutputStream oois)
	    throws IOException
	{
		super.write(oois);
		oois.writeInt(getType());
		String[] loglist;
		
		switch (this.type)
		{
		// Each case flushes after writing its body, so the whole reply leaves the buffer before
		// write returns.
		case GET_LOG_CONFIG:
			writeProperties(oois, property);
			oois.flush();
			break;
		case GET_CURRENT_STATUS:
			oois.writeString(currentStatus);
			oois.flush();
			break;
		case GET_LOG_FILE:
			oois.writeInt(logFile.length);
			oois.write(logFile,0,logFile.length);
			oois.flush();
			break;
		case GET_MONLOG_FILE:
			oois.writeInt(monLogFile.length);
			oois.write(monLogFile,0,monLogFile.length);
			oois.flush();
			break;
		case GET_RECENT_LOG:
			RecentLogData logData = getRecentLogData();
			oois.writeLong(logData.getLastSentTime());
			oois.writeInt(logData.getOffset());
			// The length goes before the bytes so that readByteArray can size its array.
			oois.writeInt(logData.getByteArray().length);
			oois.write(logData.getByteArray());
			oois.flush();
			break;
		case GET_MON_RECENT_LOG:
			logData = getMonRecentLogData();
			oois.writeLong(logData.getLastSentTime());
			oois.writeInt(logData.getOffset());
			oois.writeInt(logData.getByteArray().length);
			oois.write(logData.getByteArray());
			oois.flush();
			break;
		case GET_LOG_LIST:
			loglist = getLogList();
			int loglistlength = loglist.length;
			oois.writeInt(loglistlength);
			for(int i=0;i<loglistlength;i++){
				oois.writeString(loglist[i]);
			}
			oois.flush();
			break;
		case GET_MONLOG_LIST:
			loglist = getMonLogList();
			loglistlength = loglist.length;
			oois.writeInt(loglistlength);
			for(int i=0;i<loglistlength;i++){
				oois.writeString(loglist[i]);
			}
			oois.flush();
			break;
		case GET_S_RECENT_LOG_EX:
			// The header is flushed first, so the client gets the type before the first one-second
			// wait.
			oois.flush();
			// Time and offset start at -1 and then hold the values from the last poll. A poll that
			// returns the same pair counts as no new data.
			long lastSendTime = -1;
			int offset = -1;
			byte[] array = null;
			boolean isSchd = true;
			// stream new log data every second until the client goes away
			while(isSchd){
				RecentLogData recentlogdata;
				try{
					// Polls once per second. An interrupt or a failure in getRecentLogs turns into
					// an IOException that ends write.
					Thread.sleep(1000);
					recentlogdata = ClientManager.getInstance().getRecentLogs(lastSendTime,offset,false);
				}catch(Throwable t){
					throw new IOException(t.getLocalizedMessage());
				}

				// With no change, an empty string is still written. Each pass therefore touches
				// the stream, and a closed connection ends the loop. For example, if the first
				// poll returns offset 120, that differs from -1 and the bytes are sent. If the
				// next poll returns the same time and offset 120, only "" is sent.
				if(recentlogdata.getLastSentTime() == lastSendTime && offset == recentlogdata.getOffset()){
					try{
						oois.writeString("");
						oois.flush();
					}catch(Throwable e){
						isSchd = false;
					}
				}else{
					try{
						array = recentlogdata.getByteArray();
						// The bytes are turned into a String with the platform default charset
						// before being written.
						oois.writeString(new String(array));
						oois.flush();
					}catch(Throwable e){
						isSchd = false;
					}
					lastSendTime = recentlogdata.getLastSentTime();
					offset = recentlogdata.getOffset();
				}
			}
			break;
		// Runs the same loop as the case above, but polls getMonRecentLogs and tracks its own time
		// and offset.
		case GET_S_MON_RECENT_LOG_EX:
			oois.flush();
			long eventLastSentTime = -1;
			int eventOffset = -1;
			byte[] eventArray = null;
			isSchd = true;
			while(isSchd){
				RecentLogData recentlogdata;
				try{
					Thread.sleep(1000);
					recentlogdata = ClientManager.getInstance().getMonRecentLogs(eventLastSentTime,eventOffset,false);
				}catch(Throwable t){
					throw new IOException(t.getLocalizedMessage());
				}
				
				if(recentlogdata.getLastSentTime() == eventLastSentTime && eventOffset == recentlogdata.getOffset()){
					try{
						oois.writeString("");
						oois.flush();
					}catch(Throwable e){
						isSchd = false;
					}
				}else{
					try{
						eventArray = recentlogdata.getByteArray();
						oois.writeString(new String(eventArray));
						oois.flush();
					}catch(Throwable e){
						isSchd = false;
					}
					eventLastSentTime = recentlogdata.getLastSentTime();
					eventOffset = recentlogdata.getOffset();
				}
			}
			break;
		case GET_THREAD_DUMP:
			oois.writeString(threadDumpLog);
			oois.flush();
			break;
		// Any other type sends only the base fields and the type.
		default:
			oois.flush();
		}
	}
}
