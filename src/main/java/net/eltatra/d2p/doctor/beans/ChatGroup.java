/*
 * Holds one chat room's id, name, description, number, creation time and creator, all as strings.
 * Only id and name can be set through this class; the other four fields have getters only.
 */
package net.eltatra.d2p.doctor.beans;

import java.io.Serializable;

/** A chat room (XMPP multi-user chat) the user belongs to. */
public class ChatGroup implements Serializable {
	private String groupId;
	private String groupName;
	private String groupDesc;
	private String groupNum;
	/**
	 * Kept as text rather than a number, so callers must parse it themselves before comparing
	 * times.
	 */
	private String createAt;
	private String createBy;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public String getGroupNum() {
		return groupNum;
	}

	public String getCreateAt() {
		return createAt;
	}

	public String getCreateBy() {
		return createBy;
	}
}
