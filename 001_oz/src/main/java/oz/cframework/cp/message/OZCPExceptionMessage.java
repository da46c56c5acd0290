/*
 * Carries an error code and message. Unlike the other responses, its read() and write() do not
 * call the base class, so no environment header comes before the code on the wire.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

/**
	 * oz.framework에서 보내는 Exception Class.
	 * @see  oz.cframework.cp.message.OZCPResponseAbstract
	 */
public class OZCPExceptionMessage extends OZCPResponseAbstract {

    private String message;
    private int code = -1905;

    public OZCPExceptionMessage() {
        // Constructors that take no code store 0.
        code = 0;
        message = "";
    }

    public OZCPExceptionMessage(String str) {
        code = 0;
        message = str;
    }

    public OZCPExceptionMessage(int nErrorCode, String str) {
        code   = nErrorCode;
        message = str;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public void read(CJDataInputStream dis) throws java.io.IOException {
        code = dis.readInt();
        message = dis.readString();
    }

    @Override
    public void write(CJDataOutputStream dos) throws java.io.IOException {
        dos.writeInt(code);
        // A null message is sent as an empty string, so the reader always finds a string after the
        // code.
        dos.writeString(((message == null) ? "" : message));
        // Flushes right after writing, so the error is pushed out without the caller flushing.
        dos.flush();
    }

    @Override
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("[Exception Message ::  ErrCode=");
        strBuf.append(code);
        strBuf.append(" Message= ");
        strBuf.append(message);
        strBuf.append(" }");

        return strBuf.toString();
    }


}
