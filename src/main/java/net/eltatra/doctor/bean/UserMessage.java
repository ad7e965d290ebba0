package net.eltatra.doctor.bean;

/** A user's request to the current account (userId), with the requester's details, kept until read. */
public class UserMessage extends User {
	private String userId;
	private String dpnumber;
	private String isRead;
	private String currentTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDpnumber() {
		return dpnumber;
	}

	public void setDpnumber(String dpnumber) {
		this.dpnumber = dpnumber;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}
}
