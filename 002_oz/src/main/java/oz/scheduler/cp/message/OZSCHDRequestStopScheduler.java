/*
 * Carries a request to stop or restart a scheduler. The sender sets the type, the server info and
 * the force flag, then calls write; the receiver fills the same fields through read. fetchMessage
 * then hands the target server to the ClientManager singleton to stop or restart it. The force
 * flag is on the wire only for SCHEDULER_STOP, so read and write must branch on the type in the
 * same way and keep the same field order after the base-class fields.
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

public class OZSCHDRequestStopScheduler extends OZSCHDRequestAbstract implements IMessageConst {
    
    private static final OZLog log = OZLogManager.getLogger(
            OZSCHEDULERVER.LOG_VERSION + ".OZSCHDRequestStopScheduler");
    
    private ServerInfo serverInfo;

    /**
     * Sent and read only when type is SCHEDULER_STOP; for any other type the receiving object
     * keeps the default false.
     */
    private boolean forceStop;
  	
  	private int type;
    
    /** 기본생성자 */
    public OZSCHDRequestStopScheduler() {
        this.setClassName("oz.scheduler.cp.message.OZSCHDRequestStopScheduler");
    }
    
    /**
     * Get a ServerInfo
     */
    public ServerInfo getServerInfo() {
        return this.serverInfo;
    }
    /**
     * Set a ServerInfo
     * @param serverInfo ServerInfo
     */
    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }
    
    /**
     * Get a forceStop
     */
    public boolean getForceStop() {
        return this.forceStop;
    }
    /**
     * Set a forcestop
     * @param forceStop
     */
    public void setForceStop(boolean forceStop) {
        this.forceStop = forceStop;
    }
    
    /**
     * Get Request Type
     */
    public int getType() {
    	return this.type;
    }
    
    /**
     * Set a Request Type 
     */
    public void setType(int type) {
    	this.type = type;
    }
    
    /**
     * 메시지(패킷)를 읽는 메소드
     */
    public void read(OZDataInputStream in) throws IOException {
        try {
            super.read(in);
            // The type is read before the server info because it decides which trailing fields
            // follow; this order must match write.
            this.type = in.readInt();
            serverInfo = new ServerInfo();
    		serverInfo.read(in);
    		switch (type) {
            	case SCHEDULER_STOP: // stop scheduler
	    			this.forceStop = in.readBoolean();
	    			break;
            }

        } catch (IOException e) {
            log.error("Error occured during reading Message via network",e);
            throw e;
        }
    }
    
    /**
     * 메시지(패킷)를 쓰는 메소드
     */
    public void write(OZDataOutputStream out) throws IOException {
    	super.write(out);
    	out.writeInt(this.type);
    	// serverInfo is written for every type, so a sender must set it before calling write or
    	// this dereference fails.
    	serverInfo.write(out);
    	
    	switch (this.type) {
        	case SCHEDULER_STOP: // stop scheduler
    			out.writeBoolean(this.forceStop);
    			break;
    	}
    }
    
    /**
     * 프로토콜을 이용한 요청처리를 수행하는 메소드
     */
    public void fetchMessage(OZDataOutputStream out) throws SchedulerException {
        try {
            log.debug("Reading Message is successfully completed");
            ClientManager clmgr = ClientManager.getInstance();
            // Types other than stop and restart are accepted and do nothing, and no case writes a
            // response to out.
            switch(this.type) {
        		case SCHEDULER_STOP:
            		log.debug("Function Type [STOP SCHEDULER]");
            		clmgr.stopScheduler(this.serverInfo, forceStop);
            		break;
            	case SCHEDULER_RESTART:
            		log.debug("Function Type [RESTART SCHEDULER]");
            		clmgr.restartScheduler(this.serverInfo);
            		break;
            	default:
            		break;
            }   	        

        } catch(SchedulerException e) {
            log.error("Exception occured during fetching", e);
            throw e;
        }
    }
}
