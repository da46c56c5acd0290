/*
 * Base type for scheduler request messages: it holds credentials, the message class name, the
 * protocol version and an optional access ID, and writes a common header that subclasses extend.
 * write and writeSVG emit that header with the access ID in two forms, while read consumes only a
 * version and a class name. Helpers write and read counted key/value property lists and
 * length-prefixed two-byte character strings. getTypeName turns a message-type constant into a
 * readable label by reflecting over IMessageConst.
 */
package oz.scheduler.cp.message;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.SchedulerException;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.server.OZHttpScheduler;
import oz.server.servlet.OZHttpServletRequest;
import oz.util.SortProperties;

public abstract class OZSCHDRequestAbstract {

    private String id        = "";
    private String password  = "";
    private String className = "";
    private int version      = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    String clientIP = null;
    public void setClientIP(String ip) {
        clientIP = ip;
    }
    public String getClientIP() {
        return clientIP;
    }

	private String accessID = null;
	private OZHttpScheduler httpScheduler;
	protected OZHttpServletRequest ozHttpServletRequest;

	public void setAccessID(String accessID){
		this.accessID = accessID;
	}

	public String getAccessID(){
		return this.accessID;
	}

	/**
	 * A null argument is ignored, so a scheduler set earlier is kept.
	 */
	public void setHttpServlet(OZHttpScheduler httpScheduler){
		if (httpScheduler != null){
			this.httpScheduler =  httpScheduler;
		}
	}

	public Object getHttpServlet_Servlet5(){
		if (httpScheduler != null)
			return httpScheduler.getHttpServlet();
		return null;
	}

	/**
	 * As with setHttpServlet, a null argument leaves an earlier request in place.
	 */
	public void setHttpRequest(OZHttpServletRequest ozHttpServletRequest){
		if (ozHttpServletRequest != null){
			this.ozHttpServletRequest = ozHttpServletRequest;
		}
	}

	public Object getHttpRequest_Servlet5(){
		if (ozHttpServletRequest != null)
			return ozHttpServletRequest.getHttpServletRequest();
		return null;
	}

    /**
     * Reads only an int version and a class-name string; it does not consume the access-ID string
     * or the repeated version and class name that write emits.
     */
    public void read(OZDataInputStream olddin) throws IOException {
        setVersion(olddin.readInt());
        setClassName(olddin.readString());
    }

    public void readMe(OZDataInputStream olddin) throws SchedulerException {
        try {
            read(olddin);
        }
        catch(IOException ioe) {
            // I/O failures while reading the header are reported with a fixed error code and the
            // I/O message.
            throw new SchedulerException(20701000, ioe.getMessage());
        }
    }

    /**
     * The header is version, optional access-ID string, class name, then version and class name
     * again; for example version 5, access ID "A1" and class "X" write 5, "A1$api$", "X", 5, "X",
     * and with no access ID that string is left out.
     */
    public void write(OZDataOutputStream olddout) throws IOException {
        olddout.writeInt(getVersion());

		// When an access ID is set, write it with the "$api$" marker ahead of the class name.
		if (accessID != null){
			olddout.writeString(accessID+"$api$");
		}

        olddout.writeString(getClassName());
        olddout.writeInt(getVersion());
        olddout.writeString(getClassName());
    }

    /**
     * Same layout as write except that the access ID is written without the "$api$" suffix.
     */
    public void writeSVG(OZDataOutputStream olddout) throws IOException {
        olddout.writeInt(getVersion());

		// When an access ID is set, write it ahead of the class name.
		if (accessID != null){
			olddout.writeString(accessID);
		}

        olddout.writeString(getClassName());
        olddout.writeInt(getVersion());
        olddout.writeString(getClassName());
    }

    /**
     * Abstract Method to write messages to Data OutputStream for TCP Server.
     * @param dataOutputStream DataOutputStream Object
     * @throws SchedulerException
     * @throws IOException
     */
    public abstract void fetchMessage(OZDataOutputStream dataOutputStream) throws SchedulerException, IOException;

    public static String getTypeName(int type) {
        Field[] fields = IMessageConst.class.getDeclaredFields();
        try {
            for(int idx=0; idx < fields.length; idx++) {
                if(fields[idx].getType().getName().equalsIgnoreCase("int")) {
                    // Interface constants are static, so the object passed to getInt is ignored;
                    // the first int field with a matching value wins, e.g. a field FOO equal to 3
                    // gives "3 : FOO".
                    if(fields[idx].getInt(IMessageConst.class) == type) {
                        return type + " : " + fields[idx].getName();
                    }
                }
            }
        } catch(Exception ex) {}

        // With no matching constant, or after a reflection failure, the result is only the number,
        // e.g. "42".
        return type + "";
    }

    public void writeProperties(OZDataOutputStream dout, SortProperties properties) throws IOException {
        Vector<String> vector = properties.propertyNames();
        Vector<String> columnCheck = new Vector<String>();
        String key = "";
        String value = "";
        // The count comes from size() while the loop follows propertyNames(), and readProperties
        // reads exactly that many pairs; a key with no value is written as an empty string.
        dout.writeInt(properties.size());
        for(int idx=0; idx < vector.size(); idx++) {
            key = vector.elementAt(idx);
            value = properties.getProperty(key, "");
            dout.writeString(key);
            dout.writeString(value);
        }
    }

    public SortProperties readProperties(OZDataInputStream dout) throws IOException {
        int size = dout.readInt();
        SortProperties properties = new SortProperties();
        String key = "";
        String value = "";
        // Mirrors writeProperties: an int count followed by that many key and value strings; a
        // count of zero returns an empty SortProperties.
        for(int idx=0; idx < size; idx++) {
            key = dout.readString();
            value = dout.readString();
            properties.setProperty(key, value);
        }
        return properties;
    }

    public String setFileName(OZDataInputStream dataInputStream) throws IOException {
        // The string is an int character count followed by two bytes per character, high byte
        // first.
        int size = dataInputStream.readInt();
        char[] charArray = new char[size];
        int byte1 = 0;
        int byte2 = 0;
        int byteLength = 0;
        for(int i = 0; i < size; i++) {
            byte1 = dataInputStream.read();
            byte2 = dataInputStream.read();
            // read returns -1 at end of stream, so the OR is negative when either byte is missing.
            if((byte1 | byte2) < 0) {
                throw new EOFException();
            }
            // Example: bytes 0x00 and 0x41 give 65, the character 'A'.
            byteLength = (byte1 << 8) + (byte2 << 0);
            charArray[i] = (char)(byteLength);
        }
        // A count of zero yields an empty string; a negative count fails when the array is
        // allocated.
        return new String(charArray, 0, size);
    }
}
