/*
 * Carries a user-related scheduler request identified by an int type and handles it on the server.
 * On the wire it holds only the base header, the type and a ServerInfo; no type adds further
 * fields in read or write. fetchMessage builds an OZSCHDResponseUser with this request's version
 * and type. For LOGIN_SERVER it stores the result of ClientManager.loginToServer for the received
 * ServerInfo; any other type sends the response without a login result set.
 */
package oz.scheduler.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.IMessageConst;
import oz.version.OZSCHEDULERVER;

public class OZSCHDRequestUser extends OZSCHDRequestAbstract implements IMessageConst {

    private static final OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZSCHDRequestUser");
    private ServerInfo serverInfo;
    /**
     * Decides which action fetchMessage runs; only LOGIN_SERVER is acted on.
     */
    private int type;

    public OZSCHDRequestUser() {
        super.setClassName("oz.scheduler.cp.message.OZSCHDRequestUser");
    }

    /**
     * @return the serverInfo.
     */
    public ServerInfo getServerInfo() {
        return this.serverInfo;
    }

    /**
     * @param serverInfo
     *            the serverInfo to set
     */
    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void read(OZDataInputStream in) throws IOException {
        try {
            super.read(in);
            // The type is read before ServerInfo, in the same order that write emits them.
            this.type = in.readInt();

            this.serverInfo = new ServerInfo();
            this.serverInfo.read(in);

            // No type reads anything further, so for every type the stream ends after the
            // ServerInfo.
            switch (this.type) {
                default:
                    break;
            }
        } catch (IOException e) {
            logger.error("Error occured during reading Message via network", e);
            throw e;
        }
    }

    @Override
    public void write(OZDataOutputStream out) throws IOException {
        super.write(out);

        out.writeInt(this.type);

        // serverInfo must be non-null here because it is written without a check.
        this.serverInfo.write(out);

        switch (this.type) {
            default:
                break;
        }
    }

    /**
     * It finds depend on request and generates response message.
     *
     * @param out
     *            stream the response message is written to.
     * @throws SchedulerException
     */
    @Override
    public void fetchMessage(OZDataOutputStream out) throws SchedulerException {
        try {
            logger.debug("Reading Message is successfully completed");
            OZSCHDResponseUser response = new OZSCHDResponseUser();
            response.setVersion(super.getVersion());
            response.setType(getType());
            String funcTypeName = OZSCHDRequestAbstract.getTypeName(getType());
            logger.debug("Function Type [" + funcTypeName + "]");
            ClientManager manager = ClientManager.getInstance();
            switch (this.type) {
                case LOGIN_SERVER:
                    // The login call receives the ServerInfo that read decoded from the request.
                    response.setIsLogin(manager.loginToServer(this.getServerInfo()));
                    break;
                default:
                    break;
            }
            response.write(out);
            out.flush();
        } catch (SchedulerException se) {
            // A SchedulerException from the login call is printed and logged, then reaches the
            // caller unchanged. An IOException from writing the response is wrapped with code
            // 20701000 below.
            System.out.println("::::" + se.getMessage());
            logger.error("Exception occured during fetching", se);
            throw se;
        } catch (IOException ie) {
            logger.error("Exception occured during fetching", ie);
            throw new SchedulerException(20701000, ie.getMessage());
        }

    }
}
