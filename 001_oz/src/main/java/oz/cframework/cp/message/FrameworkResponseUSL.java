/*
 * Parses the server's reply about USL names into a client name, a server name, an on or off flag
 * and a version of 25 or 30, selected by a type code read after the environment header. The class
 * is receive-only: write() always throws, so it must never be sent.
 */
package oz.cframework.cp.message;

import app.core.BarcodeException;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

public class FrameworkResponseUSL extends OZCPResponseAbstract {


    protected int type;

    protected int handlerCount;

    protected String serverName;

    protected String clientName;

    protected boolean uslCheck;

    /**
     * Stays 0 unless a type 900 read with a non-empty name sets it to 25 or 30; type 901 leaves it
     * unchanged.
     */
    protected int m_usl_ver = 0;

    public FrameworkResponseUSL() {
        setClassName("oz.framework.cp.message.FrameworkResponseUSL");
    }
    public void setType(int nType) {
        type = nType;
    }
    public int getType() {
        return type;
    }
    public String getServerUSLName() {
        return serverName;
    }
    public void setServerUSLName(String str) {
        serverName = str;
    }
    public String getClientUSLName() {
        return clientName;
    }
    public void setClientUSLName(String str) {
        clientName = str;
    }

    public boolean useUSL() {
        return uslCheck;
    }
    public void setUseUSL(boolean check) {
        uslCheck = check;
    }

    public int getUSLVersion() {
        return m_usl_ver;
    }

    @Override
    public void read(CJDataInputStream dis) throws IOException {
        super.read(dis);
        setType(dis.readInt());
        switch (type) {
            case 900: 
                clientName = dis.readString();
                serverName = dis.readString();

                // Both names empty means USL is off and no version is set; if either one is
                // non-empty, USL is on.
                if ((clientName.length() == 0) && (serverName.length() == 0)) {
                    uslCheck = false;
                }
                else {
                    uslCheck = true;
                    // A server name equal to the marker string means version 30, and the real
                    // server name follows as one more string; e.g. reading client, marker, real
                    // name gives version 30 with the real name, while any other server name is
                    // kept as read, with version 25.
                    if (serverName.equals("~OZ#USL30")) {
                        m_usl_ver = 30;
                        serverName = dis.readString();
                    }
                    else {
                        m_usl_ver = 25;
                    }
                }
                break;
            case 901: 
                // Type 901 updates only the flag; the names and the version keep their previous
                // values.
                uslCheck = dis.readBoolean();
                break;
        }
    }
    @Override
    public void write(CJDataOutputStream dos) {
        throw new BarcodeException("Error: send response from client: FrameworkResponseUSL::write");
    }
}
