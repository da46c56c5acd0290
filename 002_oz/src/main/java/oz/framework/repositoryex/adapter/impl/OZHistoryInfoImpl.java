package oz.framework.repositoryex.adapter.impl;

import oz.framework.repositoryex.adapter.OZFileWapper;
import oz.framework.repositoryex.info.IOZHistoryInfo;

/**
 * One checked-in version of a repository item.
 */
public class OZHistoryInfoImpl implements IOZHistoryInfo {

	private String itemID = "";
	private String itemName = "";
	private OZFileWapper itemPath = null;
	private int historyItemVersion;
	private long historyCheckInTime;
	private String historyCheckInUser = "";
	private String historyCheckInComment = "";

	public OZHistoryInfoImpl() {
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public OZFileWapper getItemPath() {
		return itemPath;
	}

	public void setItemPath(OZFileWapper itemPath) {
		this.itemPath = itemPath;
	}

	public int getHistoryItemVersion() {
		return historyItemVersion;
	}

	public void setHistoryItemVersion(int historyItemVersion) {
		this.historyItemVersion = historyItemVersion;
	}

	public long getHistoryCheckInTime() {
		return historyCheckInTime;
	}

	public void setHistoryCheckInTime(long historyCheckInTime) {
		this.historyCheckInTime = historyCheckInTime;
	}

	public String getHistoryCheckInUser() {
		return historyCheckInUser;
	}

	public void setHistoryCheckInUser(String historyCheckInUser) {
		this.historyCheckInUser = historyCheckInUser;
	}

	public String getHistoryCheckInComment() {
		return historyCheckInComment;
	}

	public void setHistoryCheckInComment(String historyCheckInComment) {
		this.historyCheckInComment = historyCheckInComment;
	}

}
