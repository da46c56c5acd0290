/*
 * Mutable holder for a user, a session id and a timestamp, with helpers that join two values into
 * a lookup key using ":::".
 */
package oz.framework.policy;

public class UserSession  {
	long timestamp;
	protected String user;
	protected String sessionId;

	public UserSession(){}

	public void setTimestamp(long timestamp){
		this.timestamp = timestamp;
	}

	public long getTimestamp(){
		return this.timestamp;
	}

	public void setUser(String user){
		this.user = user;
	}

	public void setSessionId(String sessionId){
		this.sessionId = sessionId;
	}

	public String getUserKey(){
		// A null field appears as the text "null", so user "u1" with no session id gives
		// "u1:::null"; likewise buildKey("a", 7) gives "a:::7".
		return user + ":::" + sessionId;
	}

	public static String buildKey(String uid, int userid){
		return uid + ":::" + userid;
	}
}
