package oz.framework.repositoryex.adapter.impl;

import oz.framework.repositoryex.info.IOZUserHistoryInfo;

/**
 * One entry of a user's task history: what the user did, when and from where.
 */
public class OZUserHistoryInfoImpl implements IOZUserHistoryInfo {

	private long createDate;
	private String taskCategory = "";
	private String taskContent = "";
	private String ip = "";
	private String userid = "";

	public OZUserHistoryInfoImpl() {
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public String getTaskCategory() {
		return taskCategory;
	}

	public void setTaskCategory(String taskCategory) {
		this.taskCategory = taskCategory;
	}

	public String getTaskContent() {
		return taskContent;
	}

	public void setTaskContent(String taskContent) {
		this.taskContent = taskContent;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
