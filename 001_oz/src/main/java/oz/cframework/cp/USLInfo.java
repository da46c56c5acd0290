/*
 * Holds one USL setup: the client, the server USL name, a mode code and the parameters.
 * MessageBroker looks it up in the current session's attribute map.
 */
package oz.cframework.cp;

import java.util.Hashtable;

import game.client.util.CJOZAttributeList;
import app.core.SessionState;
import oz.usl.OZCUSLClient;

/**
 * USL 기능 사용시의 정보와 상태관리.
 * 
 */
public class USLInfo {
	public OZCUSLClient usl = null;
	public String serverUSLName = null;
	/**
	 * MessageBroker.sendCommon() accepts 0, 25 and 30; any other value throws.
	 */
	public int useUSL = 0;
	public CJOZAttributeList params = new CJOZAttributeList();
	
	public static Hashtable global_OZCPCache() {
		return SessionState.current().attrMap;
	}
}
