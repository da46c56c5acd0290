/*
 * Carries a server information reply whose body depends on an integer type code that follows the
 * common environment header. read() reads the type, then fills at most one of the version info,
 * memory info, handler count, a length-prefixed byte block, a property list or a result string.
 * write() emits the same layout for the version, memory, count, byte-block and result cases.
 * Callers must set the type and the matching field before write(), because write() uses
 * versionInfo, memoryInfo or bArray without null checks.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

import game.client.util.CJOZAttributeList;
import oz.server.ServerInfo;
import oz.server.ServerMemoryInfo;

/**
	 * 서버 프로퍼티 Class.
	 * @see  oz.cframework.cp.message.OZCPResponseAbstract
	 */
public class FrameworkResponseServerInfo extends OZCPResponseAbstract {

    protected ServerInfo versionInfo;
    protected int type;
    protected int handlerCount;
    protected ServerMemoryInfo memoryInfo;
    /**
     * Holds the type 419 payload as a stream over an in-memory copy of the bytes; reading from it
     * or writing it with writeBArray advances its position.
     */
    protected CJDataInputStream bArray;
    /**
     * Filled only by type 431 reads, with every group's pairs merged into this one flat list, so
     * group boundaries are not kept.
     */
    protected CJOZAttributeList m_prop = new CJOZAttributeList();
    protected String result = "";

    public FrameworkResponseServerInfo() {
        setClassName("oz.framework.cp.message.FrameworkResponseServerInfo");
    }
    public void setType(int nType) {
        type = nType;
    }
    public int getType() {
        return type;
    }
    public void setHandlerCount(int nCount) {
        handlerCount = nCount;
    }
    public int getHandlerCount() {
        return handlerCount;
    }
    public ServerInfo getVersionInfo() {
        return versionInfo;
    }
    public void setVersionInfo(ServerInfo info) {
        versionInfo = info;
    }

    public CJDataInputStream getBArray() {
        return bArray;
    }
    public void setBArray(CJDataInputStream ois) {
        bArray = ois;
    }
    public ServerMemoryInfo getMemoryInfo() {
        return memoryInfo;
    }
    public void setMemoryInfo(ServerMemoryInfo pInfo) {
        memoryInfo = pInfo;
    }
    /**
     * Reads an int length, then exactly that many bytes, and wraps them in a new in-memory stream
     * so later reads of the payload never touch the network stream; e.g. a length of 3 followed by
     * bytes A B C yields a stream of just those three bytes, and a negative length raises
     * IOException.
     */
    public CJDataInputStream readBArray(CJDataInputStream dis) throws IOException {
        int nLength = dis.readInt();
        byte[] bArray = readBytes(dis, nLength);
        return new CJDataInputStream(new ByteArrayInputStream(bArray));
    }
    private static byte[] readBytes(CJDataInputStream dis, int nLength) throws IOException {
        if (nLength < 0) {
            throw new IOException("Invalid data length: " + nLength);
        }
        // The buffer is the length capped at 8192 but at least 1, so a zero length still gets a
        // valid buffer and a huge declared length is not allocated up front; e.g. 20000 reads in
        // 8192-byte pieces, while 100 uses one 100-byte buffer.
        int nChunk = Math.max(1, Math.min(nLength, 8192));
        ByteArrayOutputStream bOut = new ByteArrayOutputStream(nChunk);
        byte[] buffer = new byte[nChunk];
        int nRemain = nLength;
        while (nRemain > 0) {
            // read may return fewer bytes than asked, so the loop runs until nRemain reaches zero;
            // a negative count means the stream ended before the declared length arrived.
            int nCount = dis.read(buffer, 0, Math.min(buffer.length, nRemain));
            if (nCount < 0) {
                throw new EOFException("I/O error occurred. Fail to receive a message from server.");
            }
            bOut.write(buffer, 0, nCount);
            nRemain -= nCount;
        }
        return bOut.toByteArray();
    }
    /**
     * The count written first must equal the number of bytes copied after it, or readBArray on the
     * receiving side reads past or short of this block; copying stops when read returns 0 or less.
     */
    public void writeBArray(CJDataOutputStream dos) throws IOException {
        dos.writeInt(bArray.available());
        byte[] bArr = new byte[1024];
        int nCount = 0;
        while ((nCount = bArray.read(bArr)) > 0) {
            dos.write(bArr, 0, nCount);
        }
    }
    @Override
    public void read(CJDataInputStream dis) throws IOException {
        // The base class reads the environment header first, so the type code must come right
        // after it in the stream.
        super.read(dis);
        setType(dis.readInt());
        // Codes other than the six listed read nothing more and leave every field as it was.
        switch (type) {
            case 411: 
                versionInfo = new ServerInfo();
                versionInfo.read(dis);
                break;
            case 413: 
                memoryInfo = new ServerMemoryInfo();
                memoryInfo.read(dis);
                break;
            case 414: 
                handlerCount = dis.readInt();
                break;
            case 419: 
                setBArray(readBArray(dis));
                break;
            case 431: 
                // Cleared first so a reused message does not keep properties from an earlier read.
                m_prop.clear();
                // Layout is a group count, then for each group a property count and that many name
                // and value strings; e.g. two groups holding 1 and 2 pairs put three entries into
                // the list.
                int nGroupCount = dis.readInt();
                for (int x = 0; x < nGroupCount; x++) {
                    int nPropertyCount = dis.readInt();
                    for (int y = 0; y < nPropertyCount; y++) {
                        String name = dis.readString();
                        String value = dis.readString();
                        m_prop.put(name, value);
                    }
                }
                break;
            case 434: 
                setResult(dis.readString());
                break;
        }
    }
    @Override
    public void write(CJDataOutputStream dos) throws IOException {
        super.write(dos);
        dos.writeInt(getType());
        // Only five codes add a body here; any other code, 431 included, writes just the header
        // and the type.
        switch (type) {
            case 411: 
                versionInfo.write(dos);
                break;
            case 413: 
                memoryInfo.write(dos);
                break;
            case 414: 
                dos.writeInt(handlerCount);
                break;
            case 419: 
                writeBArray(dos);
                break;
            case 434: 
                dos.writeString(result);
                break;
        }
    }
    /**
     * Returns the live list, not a copy, so the next type 431 read clears what a caller is
     * holding.
     */
    public CJOZAttributeList getProperty() {
        return m_prop;
    }
    public void setResult(String result) {
        this.result = result;
    }
    public String getResult() {
        return result;
    }
}
