/*
 * Serializes monitoring responses onto the framework data stream, picking the payload by an
 * integer type code: configuration text, a file's bytes, a recent-log chunk, raw data, a list of
 * log names, or a live log stream. write sends the class name, env, type and then that type's
 * payload. read consumes env, type and the payload in the same order, without reading a class name
 * first. Type 1306 makes both sides loop for as long as the stream lasts: the writer polls
 * MonitorLogManager each second and sends new log text, and the reader prints each string it
 * receives. Length-prefixed arrays go through private helpers that reject negative sizes.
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
import oz.framework.monitor.MonitorLogManager;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Server Framework의 수행 결과를 저장하기 위한 Data Class
 */

public class FrameworkResponseMonitorLog extends OZCPResponseAbstract implements OZFrameworkConst{
    protected String     strConfigure;
    protected byte[]     file;
    /**
     * Message type code that read and write both switch on. Codes with no case carry nothing after
     * the type int.
     */
    protected int        type;
    
    /**
     * Not serialized by read or write. The 1300 payload travels inside _logData rather than in
     * these three fields.
     */
    protected        long               _lastSentTime;
    protected        int                _offset;
    /**
     * Payload for type 1301. _logList holds the 1302 payload and _logData the 1300 payload.
     */
    protected        byte[]             _data;
    protected        String             _fileName;
    protected        String[]           _logList;
    protected        RecentLogData      _logData;
    
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".FrameworkResponseMonitorLog");
    
    public FrameworkResponseMonitorLog(){
        super();
        setClassName("oz.framework.cp.message.FrameworkResponseMonitorLog");
    }
    
    public String getConfigure(){
        return this.strConfigure;
    }
    
    public void setConfigure(String configure){
        this.strConfigure = configure;
    }
    
    public byte[] getBytes(){
        return this.file;
    }
    
    public void setBytes(byte[] file){
        this.file = file;
    }
    
    public int getType(){
        return this.type;
    }
    
    public void setType(int type){
        this.type = type;
    }
    
    public void setRecentLogData(RecentLogData data) {
        this._logData = data;
    }
    
    public void setLastSentTime(long timestamp) {
        this._lastSentTime = timestamp;
    }
    
    public void setOffset(int offset) {
        this._offset = offset;
    }
    
    public void setFileName(String now) {
        this._fileName = now;
    }
    
    public void setData(byte[] buffers) {
        this._data = buffers;
    }
    
    public RecentLogData getRecentLogData() {
        return this._logData;
    }
    
    public long getLastSentTime() {
        return this._lastSentTime;
    }
    
    public int getOffset() {
        return this._offset;
    }
    
    public String getFileName() {
        return this._fileName;
    }
    
    public byte[] getData() {
        return this._data;
    }
    
    public void setLogList(String[] now) {
        this._logList = now;
    }
    
    public String[] getLogList() {
        return this._logList;
    }
    
    @Override
    public void read(OZDataInputStream dis) throws IOException{
        try {
            // env comes first, matching the order write uses after the class name.
            this.env.read(dis);
            setType( dis.readInt());
            switch(this.type){
            case 406:
                this.strConfigure = dis.readString();
                break;
            case 409:
                // 409 layout: a non-negative int count, then that many single bytes, as write
                // sends file.length and then each byte with writeByte.
                int fileSize = readSize(dis);
                ByteArrayOutputStream fileBuffer = new ByteArrayOutputStream();
                for(int i=0;i<fileSize;i++){
                    fileBuffer.write(dis.readByte());
                }
                this.file = fileBuffer.toByteArray();
                break;
            case 1300:
                // 1300 layout: long time, int offset, then a length-prefixed byte array, in the
                // same order write sends them.
                RecentLogData resLogData = new RecentLogData();
                resLogData.setLastSentTime(dis.readLong());
                resLogData.setOffset(dis.readInt());
                resLogData.setByteArray(readByteArray(dis));
                this.setRecentLogData(resLogData);
                break;
            case 1301:
                this.setData(readByteArray(dis));
                break;
            case 1302:
                this.setLogList(readStringArray(dis));
                break;
            case 1306:
                // print streamed log text until the stream fails
                boolean keeprun = true;
                // Any exception, including an IOException at end of stream, only clears the flag
                // here. The case then returns normally instead of reaching the outer catch. There
                // is a 200 ms pause between strings.
                while (keeprun) {
                    try {
                        System.out.print(dis.readString());
                        Thread.sleep(200);
                    } catch (Exception e) {
                        keeprun = false;
                    }
                }
                break;
            }
        }catch (IOException e) {
            cat.error("Error occured during reading Message via network",e);
            throw e;
        }
    }

    @Override
    public void write(OZDataOutputStream dos) throws IOException {
        try {
            // The class name goes first, ahead of env. read does not consume it, so whatever reads
            // this message must take it off the stream before calling read.
            dos.writeString(getClassName());
            this.env.write(dos);
            dos.writeInt(getType());
            switch(this.type){
            case 406:
                dos.writeString(this.strConfigure);
                dos.flush();
                break;
            // These codes send only the header (class name, env, type).
            case 407:
            case 408:
            case 410:
                dos.flush();
                break;
            case 409:
                dos.writeInt(this.file.length);
                for(int i=0;i<this.file.length;i++){
                    dos.writeByte(this.file[i]);
                }
                dos.flush();
                break;
            case 422:
            case 423:
                dos.flush();
                break;
            case 1300:
                // Requires setRecentLogData before writing a 1300 message, because both the object
                // and its byte array are dereferenced.
                RecentLogData recentlog = getRecentLogData();
                dos.writeLong(recentlog.getLastSentTime());
                dos.writeInt(recentlog.getOffset());
                dos.writeInt(recentlog.getByteArray().length);
                dos.write(recentlog.getByteArray());
                dos.flush();
                break;
            case 1301:
                writeByteArray(dos,getData());
                dos.flush();
                break;
            case 1302:
                writeStringArray(dos,getLogList());
                dos.flush();
                break;
            case 1306:
                // Flushes the header before the loop so the receiver gets the message start before
                // the first one-second wait.
                dos.flush();
                // poll recent logs every second and stream them until the write fails
                long currenttim = -1;
                int currentOffset = -1;
                RecentLogData res = null;
                boolean aliveRun = true;
                while (aliveRun) {
                    try {
                        Thread.sleep(1000);
                        // A failure in the sleep or the poll is rethrown as an IOException
                        // carrying only the message text. The outer catch logs it and rethrows it.
                        res = MonitorLogManager.getInstance().getRecentLogs2(currenttim, currentOffset, false);
                    } catch (Throwable e) {
                        throw new IOException(e.getLocalizedMessage());
                    }
                    // Unchanged time and offset means there is no new text, so an empty string is
                    // sent instead. A failed write of it ends the loop.
                    if (res.getLastSentTime() == currenttim && currentOffset == res.getOffset()) {
                        try {
                            dos.writeString("");
                            dos.flush();
                            continue;
                        } catch (Throwable e) {
                            aliveRun = false;
                            continue;
                        }
                    }
                    try {
                        // Decodes with the platform default charset. If the write fails, the loop
                        // ends after recording the position.
                        dos.writeString(new String(res.getByteArray()));
                        dos.flush();
                    } catch (Throwable e) {
                        aliveRun = false;
                    }
                    // Stores this position so the next poll can detect that nothing changed.
                    currenttim = res.getLastSentTime();
                    currentOffset = res.getOffset();
                }
                break;
            }       
        }catch (IOException e) {
            cat.error("Error occured in writing Message on network",e);
            throw e;
        }
    }
    
    //byte[]의 배열길이 getByte len > readInt() 뽑아낼 data array size
    private byte[] readByteArray(OZDataInputStream dis) throws IOException {
        int size = readSize(dis);//getByte 배열의 길이 > data array size
        ByteArrayOutputStream buffers = new ByteArrayOutputStream();
        for (int i = 0; i < size; i++) {
            // read() returns -1 at end of stream. It becomes EOFException, so a truncated array
            // fails instead of storing 0xFF bytes.
            int b = dis.read();
            if (b < 0) throw new EOFException();
            buffers.write(b);
        }
        return buffers.toByteArray();
    }

    private int readSize(OZDataInputStream dis) throws IOException {
        int size = dis.readInt();
        // Example: a count of -5 raises IOException "Negative array size: -5" before any buffer is
        // built.
        if (size < 0) throw new IOException("Negative array size: " + size);
        return size;
    }
    
    private void writeByteArray(OZDataOutputStream dos, byte[] buffers) throws IOException {
        // Same layout that readByteArray expects: an int length, then the bytes.
        int size = buffers.length;
        dos.writeInt(size);
        for (int i = 0; i < size; i++) {
            dos.write(buffers[i]);
        }
    }
    
    private String[] readStringArray(OZDataInputStream dis) throws IOException {
        // A count of 0 gives an empty array, not null.
        int size = readSize(dis);
        List<String> strs = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            strs.add(dis.readString());
        }
        return strs.toArray(new String[strs.size()]);
    }
    
    private void writeStringArray(OZDataOutputStream dos, String[] strs) throws IOException {
        // Mirrors readStringArray with an int count, then each string.
        int size = strs.length;
        dos.writeInt(size);
        for (int i = 0; i < size; i++) {
            dos.writeString(strs[i]);
        }
    }

}
