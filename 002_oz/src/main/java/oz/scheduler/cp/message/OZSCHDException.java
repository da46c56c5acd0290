package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * Exception Response class
 * If error has occured, This class is return as response at server.
 * reason of from error is in the message.
 *
 */
public class OZSCHDException extends OZSCHDResponseAbstract {

    /**
     * Error text from the server. It stays null after the no-arg constructor until read sets it.
     */
    private String message;

    /**
     * Constructor
     * @param s Exception message
     */
    public OZSCHDException(String s) {
        super();
        setClassName("oz.scheduler.cp.message.OZSCHDException");
        message = s;
    }

    /**
     * Constructor
     * @param errorCode Error Code
     * @param s Exception message
     */
    public OZSCHDException(int errorCode, String s){
        super();
        setClassName("oz.scheduler.cp.message.OZSCHDException");
        message = s;
        this.errorCode = errorCode;
    }

    public OZSCHDException() {
        super();
        setClassName("oz.scheduler.cp.message.OZSCHDException");
    }

    /**
     * Return message
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Set message
     * @param s Message
     */
    public void setMessage(String s) {
        message = s;
    }

    /**
     * Zero unless the two-argument constructor or read sets it.
     */
    private int errorCode = 0;

    /**
     * Read
     * @param din  OZDataInputStream
     * @param protocolVertion protocol Version
     * @throws IOException
     */
    @Override
    public void read(OZDataInputStream din, int protocolVertion) throws IOException {
        // The field order must match write: base fields, then the error code, then the message.
        super.read(din, protocolVertion);
        errorCode = din.readInt();
        message = din.readString();
    }

    /**
     * Write Response Message
     * @param dou OZDataOutputStream
     * @throws IOException
     */
    @Override
    public void write(OZDataOutputStream dou) throws IOException {
        super.write(dou);
        dou.writeInt(errorCode);
        dou.writeString(message);

        // Flushes so the whole error reply leaves the stream before the caller continues.
        dou.flush();
    }
}
