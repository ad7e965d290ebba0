/*
 * Carries the details of one discussion room as a serializable bean, holding a case both as an
 * IllCaseSummary object and as a raw JSON string, with nothing keeping the two in step.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;
import java.util.List;

public class DiscussRoomInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private long priority;
	private String discussContent;
	private String roomId;
	/**
	 * getUserlist returns this list object itself, and it is null until setUserlist is called.
	 */
	private List<String> userlist;
	private IllCaseSummary illcaseSummary;
	private String illCaseJson;
	private String illcaseId;
	public String getDiscussContent() {
		return discussContent;
	}
	public String getIllCaseJson() {
		return illCaseJson;
	}
	public String getIllcaseId() {
		return illcaseId;
	}
	public IllCaseSummary getIllcaseSummary() {
		return illcaseSummary;
	}
	public long getPriority() {
		return priority;
	}
	public String getRoomId() {
		return roomId;
	}
	public List<String> getUserlist() {
		return userlist;
	}
	public void setDiscussContent(String discussContent) {
		this.discussContent = discussContent;
	}
	public void setIllCaseJson(String illCaseJson) {
		this.illCaseJson = illCaseJson;
	}
	public void setIllcaseId(String illcaseId) {
		this.illcaseId = illcaseId;
	}
	public void setIllcaseSummary(IllCaseSummary illcaseSummary) {
		this.illcaseSummary = illcaseSummary;
	}
	public void setPriority(long priority) {
		this.priority = priority;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public void setUserlist(List<String> userlist) {
		this.userlist = userlist;
	}
	/**
	 * Every field is printed, with the summary going through its own toString and nulls written as
	 * null; the JSON string is included whole, so the output can be long.
	 */
	@Override
	public String toString() {
		return "DiscussRoomInfo [priority=" + priority + ", discussContent="
				+ discussContent + ", roomId=" + roomId + ", userlist="
				+ userlist + ", illcaseId=" + illcaseId + ", illcaseSummary="
				+ illcaseSummary + ", illCaseJson=" + illCaseJson + "]";
	}
	
	
	
	
}
