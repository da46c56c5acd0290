/*
 * Describes how to reach a scheduler server: as a daemon by IP and port, or by an HTTP(S) URL,
 * plus login ID, password and user type. Equality follows the same split, and read and write
 * stream the fields in one fixed order, with the directory-name slot doubling as an access-id
 * marker on read.
 */
package oz.scheduler;

import java.io.IOException;
import java.io.Serializable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class ServerInfo implements Serializable {
	private boolean isDaemon;
	private String ip = "";
	private int portNo;
	private String url;
	private String id = "";
	private String pwd = "";
	private char userType = ' ';

	private String dirName = "";
	
	private boolean isAccessid = false;

	
	public final void setIsDaemon(boolean isDaemon) {
		this.isDaemon = isDaemon;
	}

	public final void setIP(String ip) { this.ip = ip.trim(); }

	public final void setPortNo(int portNo) { this.portNo = portNo; }

	public final void setURL(String url) throws IllegalArgumentException {
		String tmp = url.trim();
		if (tmp.startsWith("http://") || tmp.startsWith("https://")) {
			this.url = tmp;
		} else {
			throw new IllegalArgumentException(
					"[URL : " + tmp + "] URL doesn't start with 'http://' or 'https://'.");
		}
	}

	public final void setID(String id) { this.id = id.trim(); }

	public final void setPWD(String pwd) { this.pwd = pwd.trim(); }

	public final void setUserType(char userType) {
		this.userType = userType;
	}

	public final void setDirName(String dirName) { this.dirName = dirName; }

	public final boolean getIsDaemon() {
		return isDaemon;
	}

	public final String getIP() { return ip; }

	public final int getPortNo() {	return portNo; }

	public final String getURL() { return url; }

	public final String getID() { return id; }
	
	public final String getPWD() { return pwd; }

	public final char getUserType() { return userType; }

	public final String getDirName() { return dirName; }

	public final boolean getIsAccessid() { return isAccessid; }
	
	/**
	 * Two daemon entries match on IP and port, two URL entries on URL alone; a daemon never equals
	 * a URL entry, and ID and password are ignored.
	 */
	public boolean equals(Object o) {
		ServerInfo tmp = (ServerInfo)o;
		if (tmp == null) return false;
		if (isDaemon && tmp.isDaemon) {
			if (ip.equals(tmp.ip) && (portNo == tmp.portNo)) {
				return true;
			}
			
			return false;
		} else if (!isDaemon && !tmp.isDaemon) {
			if (url.equals(tmp.url)) {
				return true;
			}
			
			return false;
		}
		
		return false;
	}
	
	public String toString() {
		if (isDaemon) {
			return "[IP : " + ip + ", Port : " + portNo + ", ID : " + id + "] ";
		} else {
			return "[URL : " + url + ", ID : " + id + "] ";
		}
	}
	
	final String accessIdFlag = "isAccessid=true";
	
	public void read(OZDataInputStream in) throws IOException {
		isDaemon = in.readBoolean();
		ip = in.readString();
		portNo = in.readInt();
		url = in.readString();
		id = in.readString();
		pwd = in.readString();
		userType = in.readChar();
		dirName = in.readString();
		// A dirName of isAccessid=true, in any letter case, turns isAccessid on; dirName is then
		// always cleared, so the streamed value is never kept.
		if(dirName.equalsIgnoreCase(accessIdFlag)) {
			isAccessid = true;
		}
		dirName = "";
	}
	
	public void write(OZDataOutputStream out) throws IOException {
		out.writeBoolean(isDaemon);
		out.writeString(ip);
		out.writeInt(portNo);
		// url is still null if neither setURL nor read has run, so an empty string is written in
		// its place.
		out.writeString(url == null ? "" : url);
		out.writeString(id);
		out.writeString(pwd);
		out.writeChar(userType);
		out.writeString(dirName);
	}
}
