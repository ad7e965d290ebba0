/*
 * A serializable holder for one discussion room. It stores the room id, priority, content and
 * member list, plus the linked case as an id, a summary object and JSON text. It only stores and
 * returns values, and toString prints every field.
 */
package net.eltatra.d2p.doctor.beans;

import java.io.Serializable;
import java.util.List;

public class DiscussRoomInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private long priority;
	private String discussContent;
	private String roomId;
	/**
	 * The getter returns this list itself, so changes made through it show up here. When this
	 * object is serialized, the list instance must itself be serializable.
	 */
	private List<String> userlist;
	private String illcaseId;
	/**
	 * Java serialization of this object also writes this summary, so it must be Serializable or
	 * null at that time.
	 */
	private IllcaseSummary illcaseSummary;
	private String illCaseJson;
	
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
	
	public IllcaseSummary getIllcaseSummary() {
		return illcaseSummary;
	}
	public void setIllcaseSummary(IllcaseSummary illcaseSummary) {
		this.illcaseSummary = illcaseSummary;
	}
	
	public String getIllCaseJson() {
		return illCaseJson;
	}
	public void setIllCaseJson(String illCaseJson) {
		this.illCaseJson = illCaseJson;
	}

	@Override
	public String toString() {
		return "DiscussRoomInfo [priority=" + priority + ", discussContent="
				+ discussContent + ", roomId=" + roomId + ", userlist="
				+ userlist + ", illcaseId=" + illcaseId + ", illcaseSummary="
				+ illcaseSummary + ", illCaseJson=" + illCaseJson + "]";
	}
	
}
