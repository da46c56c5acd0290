package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

/**
 * Transaction outcome sent from the server. write emits nothing, not even the environment header.
 */
public class FrameworkResponseTransaction extends OZCPResponseAbstract {


    /**
    * 트랜잭션 리스폰스 Success Or fail
    */
    private boolean m_bSuccess;

    /**
    * 트랜잭션 리스폰스 에러 코드
    */
    private int m_nErrorCode;

    /**
    * 트랜잭션 리스폰스 메세지
    */
    private String m_strResponse = "";

    /**
    * Constructs a new message. 
    */
    public FrameworkResponseTransaction() {
        setClassName("oz.framework.cp.message.FrameworkResponseTransaction");

        // With these defaults, a response that carried no 1801 payload reads as unsuccessful with
        // code 0.
        m_bSuccess  = false;
        m_nErrorCode  = 0;
        m_strResponse="";

    }

    public void setSuccess(boolean bSuccess) { m_bSuccess = bSuccess; }
    public boolean getSuccess() { return m_bSuccess; }


    public void setErrorCode(int nCode) { m_nErrorCode = nCode; }
    public int getErrorCode() { return m_nErrorCode; }

    public void setResposeMessage(String strMsg) { m_strResponse = strMsg; }
    public String getResposeMessage() { return m_strResponse; }

    /**
    * Reads this object data from an input stream. 
    * @param dis The input stream. 
    * @exception java.io.IOException Thrown due to I/O failure. 
    */
    @Override
    public void read(CJDataInputStream dis) throws IOException {
        super.read(dis);

        // Only type 1801 carries a payload: success flag, error code and message, in that order.
        // Any other type leaves the fields unchanged.
        int nType = dis.readInt();

        switch(nType) {
            case 1801: {
                    setSuccess(dis.readBoolean());
                    setErrorCode(dis.readInt());
                    setResposeMessage(dis.readString());
                    break;
                }
        }
    }

    /**
    * Writes this object data to an output stream. 
    * @param dos The output stream. 
    */
    @Override
    public void write(CJDataOutputStream dos) {
    }
}
