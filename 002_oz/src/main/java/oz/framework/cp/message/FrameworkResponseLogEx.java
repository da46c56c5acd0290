/*
 * Carries log and diagnostic data chosen by an int type: 433 is a thread dump string, 1300 a
 * recent-log block with last-sent time and offset, 1301 raw bytes and 1302 a string list. Type
 * 1306 is a live log stream. write emits the class name, environment, type and payload, and read
 * takes the same fields from the environment block on. For 1306 the writer polls the log manager
 * about once a second and sends text until a write fails, while the reader prints each string
 * until a read fails, so both sides stay in their loops for the life of the connection.
 */
package oz.framework.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.version.OZSERVERFRAMEWORKVER;

public class FrameworkResponseLogEx extends
        OZCPResponseAbstract implements OZFrameworkConst {

    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".FrameworkResponseLogEx");

    protected int type;
    protected long _lastSentTime;
    protected int _offset;
    protected byte[] _data;
    protected String _fileName;
    protected String[] _logList;
    /**
     * Payload of type 1300; write requires it to be non-null for that type.
     */
    protected RecentLogData _logData;
	protected String threadDumpLog;

    public FrameworkResponseLogEx() {
        setClassName("oz.framework.cp.message.FrameworkResponseLogEx");
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRecentLogData(RecentLogData logData) {
        this._logData = logData;
    }

    public void setLastSentTime(long value) {
        this._lastSentTime = value;
    }

    public void setOffset(int value) {
        this._offset = value;
    }
    
    public void setFileName(String value) {
        this._fileName = value;
    }

    public void setData(byte[] data) {
        this._data = data;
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

    public void setLogList(String[] data) {
        this._logList = data;
    }

    public String[] getLogList() {
        return _logList;
    }

	public String getThreadDump() {
		return threadDumpLog;
	}
	
	public void setThreadDump(String threadDump){
		threadDumpLog=threadDump;
	}

    /**
     * Starts at the environment block; any type without a case leaves its payload unread.
     */
    @Override
    public void read(OZDataInputStream dataInputStream) throws IOException {
        try {
            env.read(dataInputStream);
            setType(dataInputStream.readInt());
            switch (type) {
                case 433:
                    setThreadDump(dataInputStream.readString());
                    break;
                case 1300:
					// Fields arrive in the order write sends them: time, offset, then a
					// length-prefixed byte block read by readBytes.
					RecentLogData logData = new RecentLogData();
					logData.setLastSentTime(dataInputStream.readLong());
					logData.setOffset(dataInputStream.readInt());
					logData.setByteArray(readBytes(dataInputStream));
					setRecentLogData(logData); 
                    break;
                case 1301:
                    setData(readBytes(dataInputStream));
                    break;
                case 1302:
                    setLogList(readStringArray(dataInputStream));
                    break;
                case 1306:
                	// Prints each received string to standard output, pausing 200 ms between
                	// reads. The loop ends on the first exception of any kind, including end of
                	// stream or an interrupted sleep, and that exception is not rethrown.
                	boolean fromCP = true;
                	while (fromCP) {
                		try {
							System.out.print(dataInputStream.readString());
							Thread.sleep(200);
						} catch (Exception e) {
							fromCP = false;
						}
                	}
            }
        } catch (IOException ioe) {
            cat.error("Error occured during reading Message via network", ioe);
            throw ioe;
        }
    }

    @Override
    public void write(OZDataOutputStream dataOutputStream) throws IOException {
        try {
            dataOutputStream.writeString(getClassName());
            env.write(dataOutputStream);
            dataOutputStream.writeInt(getType());
            switch (type) {
            	// Type 433 carries the thread dump as a single string.
            	case 433:
            		dataOutputStream.writeString(threadDumpLog);
        			dataOutputStream.flush();
            		break;
                case 1300:
                	RecentLogData logData = getRecentLogData();
                    dataOutputStream.writeLong(logData.getLastSentTime());
                    dataOutputStream.writeInt(logData.getOffset());
                    // The length prefix lets readBytes on the reading side know how many bytes
                    // follow. A null byte array fails here.
                    dataOutputStream.writeInt(logData.getByteArray().length);
                    dataOutputStream.write(logData.getByteArray());
                    dataOutputStream.flush();                   
                    break;
                case 1301:
                    writeBytes(dataOutputStream, getData());
        			dataOutputStream.flush();
                    break;
                case 1302:
                    writeStringArray(dataOutputStream, getLogList());
        			dataOutputStream.flush();
                    break;
                case 1306:
                	dataOutputStream.flush();
                	// A starting time and offset of -1 are passed to the first poll. After that,
                	// each poll gets back the position returned by the previous one.
                	long lastSentTime = -1;
                	int offset = -1;
                	RecentLogData data = null;

					// Keeps sending until writing to the client fails.
					boolean doesSend = true;
					while (doesSend) {
						try {							
							// Any failure in the sleep or the poll is turned into an IOException,
							// which ends the stream through the outer catch.
							Thread.sleep(1000);
							data = OZLogManager.getInstance().getRecentLogs(lastSentTime, offset, false);
						} catch (Throwable e) {
							throw new IOException(e.getLocalizedMessage());
						}
						
						// An unchanged time and offset mean nothing new. A failed write of the
						// empty string ends the loop just as a failed data write does.
						if (data.getLastSentTime() == lastSentTime && offset == data.getOffset()) {
                			//값이 없다는 것을 알리기 위해.
                			try {
                				dataOutputStream.writeString("");
                				dataOutputStream.flush();
							} catch (Throwable e) {
								doesSend = false;
							}
                		} else {
                			try {
            					// The log bytes are decoded with the platform default charset.
            					dataOutputStream.writeString(new String(data.getByteArray()));
            					dataOutputStream.flush();
                			} catch (Throwable e) {
                				doesSend = false;
                			}		
                		}

						// The position is updated even after a failed write; the loop then exits
						// at its next check.
						lastSentTime = data.getLastSentTime();
						offset = data.getOffset();
					}
                	
                	break;
                	
            }
        } catch (IOException ioe) {
            cat.error("Error occured in writing Message on network." + ioe.getMessage(), ioe);
            throw ioe;
        }
    }

    /**
     * Reads an int count, then that many single bytes, throwing EOFException if the stream ends
     * early. For example, a count of 3 followed by only two bytes fails on the third read.
     * Negative counts are rejected, and 0 gives an empty array.
     */
    private byte[] readBytes(OZDataInputStream dataInputStream) throws IOException{
        int size = dataInputStream.readInt();
        if (size < 0) {
            throw new IOException("Negative size of byte array");
        }
        ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
        for (int i = 0; i < size; i++) {
            int b = dataInputStream.read();
            if (b < 0) {
                throw new EOFException();
            }
            tempOut.write(b);
        }
        return tempOut.toByteArray();
    }
    
    /**
     * Counterpart of readBytes: the count, then each byte one at a time; a null array throws
     * NullPointerException.
     */
    private void writeBytes(OZDataOutputStream dataOutputStream, byte[] bytes) throws IOException {
        int size = bytes.length;
        dataOutputStream.writeInt(size);
        for (int i = 0; i < size; i++) {
            dataOutputStream.write(bytes[i]);
        }
    }
    
    /**
     * Reads an int count, then that many strings; a negative count is rejected and 0 gives an
     * empty array.
     */
    private String[] readStringArray(OZDataInputStream dataInputStream) throws IOException{
        int size = dataInputStream.readInt();
        if (size < 0) {
            throw new IOException("Negative size of string array");
        }
        List<String> tempList = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            tempList.add(dataInputStream.readString());
        }
        return tempList.toArray(new String[tempList.size()]);
    }
    
    /**
     * Counterpart of readStringArray; a null array throws NullPointerException before anything is
     * written.
     */
    private void writeStringArray(OZDataOutputStream dataOutputStream, String[] strings) throws IOException {
        int size = strings.length;
        dataOutputStream.writeInt(size);
        for (int i = 0; i < size; i++) {
            dataOutputStream.writeString(strings[i]);
        }
    }
}
