/*
 * Holds the fields that all chat messages share, each with a plain getter and setter, and leaves
 * only the message kind to subclasses through getMessageType. Because the class is Serializable, a
 * message can be stored or passed whole, so any field a subclass adds must be serializable too.
 */
package net.eltatra.d2p.doctor.beans;

import java.io.Serializable;

/**
 * Base of the chat messages of the XMPP generation; the fields of doctor.bean.BaseMessage, typed
 * by this package's MessageType. A subclass only has to supply getMessageType.
 */
public abstract class Message implements Serializable {
	private String messageId;
	private String from;
	private String to;
	private long time;
	private String data;
	private String groupId;
	private String discussroomId;
	private boolean isDelay;
	private String addNumberId;
	/**
	 * This class gives no meaning to the int values of state and isread. Their codes come from the
	 * code that sets them.
	 */
	private int state;
	private int isread;

	public abstract MessageType getMessageType();

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getDiscussroomId() {
		return discussroomId;
	}

	public void setDiscussroomId(String discussroomId) {
		this.discussroomId = discussroomId;
	}

	public boolean isDelay() {
		return isDelay;
	}

	/**
	 * The flag is stored as isDelay and exposed through the isDelay()/setDelay(boolean) pair.
	 */
	public void setDelay(boolean isDelay) {
		this.isDelay = isDelay;
	}

	public String getAddNumberId() {
		return addNumberId;
	}

	public void setAddNumberId(String addNumberId) {
		this.addNumberId = addNumberId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	/**
	 * Lists every field except addNumberId, with isread before state. Two messages that differ
	 * only in addNumberId therefore print the same.
	 */
	@Override
	public String toString() {
		return "Message [messageId=" + messageId + ", from=" + from + ", to=" + to + ", time=" + time + ", data="
				+ data + ", groupId=" + groupId + ", discussroomId=" + discussroomId + ", isDelay=" + isDelay
				+ ", isread=" + isread + ", state=" + state + "]";
	}
}
