/*
 * Serializable holder for a discussion room's id, member list, discussion text, a numeric
 * priority, and a case given both as an id and as a raw JSON string. Each field is reached only
 * through its own getter and setter, with no validation.
 */
package net.eltatra.d2p.doctor.beans;

import java.io.Serializable;
import java.util.List;

public class WebDiscussRoomInfo implements Serializable {
	
	private long priority;
	private String discussContent;
	private String roomId;
	/**
	 * Holds the caller's list object itself, so edits made to it after setUserlist are visible
	 * here.
	 */
	private List<String> userlist;
	private String illcaseId;
	/**
	 * Kept as unparsed text; nothing in this class checks it against illcaseId.
	 */
	private String illcaseJson;
	
	public long getPriority() {
		return priority;
	}
	public void setPriority(long priority) {
		this.priority = priority;
	}
	public String getDiscussContent() {
		return discussContent;
	}
	public void setDiscussContent(String discussContent) {
		this.discussContent = discussContent;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public List<String> getUserlist() {
		return userlist;
	}
	public void setUserlist(List<String> userlist) {
		this.userlist = userlist;
	}
	public String getIllcaseId() {
		return illcaseId;
	}
	public void setIllcaseId(String illcaseId) {
		this.illcaseId = illcaseId;
	}
	public String getIllcaseJson() {
		return illcaseJson;
	}
	public void setIllcaseJson(String illcaseJson) {
		this.illcaseJson = illcaseJson;
	}
	
	
	

}
