package oz.framework.cp.message;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * oz.framework에서 보내는 Exception Class: an error code and its message, sent in place of the
 * response when a request fails.
 */
public class OZCPExceptionMessage extends OZCPResponseAbstract {

    private String message;
    private int code = -1905;

    public OZCPExceptionMessage() {
        code = 0;
        message = "";
        setClassName("oz.framework.cp.message.OZCPExceptionMessage");
    }

    public OZCPExceptionMessage(String str) {
        this();
        message = str;
    }

    public OZCPExceptionMessage(int nErrorCode, String str) {
        this();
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
    public void read(OZDataInputStream dis) throws java.io.IOException {
        code = dis.readInt();
        message = dis.readString();
    }

    @Override
    public void write(OZDataOutputStream dos) throws java.io.IOException {
        dos.writeInt(code);
        dos.writeString(((message == null) ? "" : message));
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
