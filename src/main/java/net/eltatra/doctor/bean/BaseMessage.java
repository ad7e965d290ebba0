/*
 * An abstract serializable chat message that holds sender, receiver, group or discussion room,
 * time, text payload, delay flag and state. Each subclass only reports its `MessageType`. `isread`
 * takes the `msg_unread`/`msg_read` values and starts at 0, which is `msg_unread`.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;

public abstract class BaseMessage implements Serializable {
    private String messageId;
    private String from;
    private String to;
    private long time;
    private String data;
    private String groupId;
    private String discussroomId;
    /**
     * Set through `setDelay` and read through `isDelay()`; the class does nothing else with it.
     */
    private boolean isDelay;
    private String addNumberId;
    private int state;
    
    /**
     * Values for `isread`; the setter accepts any int and does not check them.
     */
    public static final int msg_unread = 0;
    public static final int msg_read = 1;
    
    private int isread;

    public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public String getAddNumberId() {
		return addNumberId;
	}

	public void setAddNumberId(String addNumberId) {
		this.addNumberId = addNumberId;
	}

	public BaseMessage() {

    }

    public String getFrom() {
	return from;
    }

    public String getGroupId() {
	return groupId;
    }

    public String getDiscussroomId() {
	return discussroomId;
    }

    public String getMessageId() {
	return messageId;
    }

    /**
     * Each subclass returns one fixed constant, which callers can use to tell message kinds apart.
     */
    public abstract MessageType getMessageType();

    public long getTime() {
	return time;
    }

    public String getTo() {
	return to;
    }

    public boolean isDelay() {
	return isDelay;
    }

    public void setData(String data) {
	this.data = data;
    }

    public void setDelay(boolean isDelay) {
	this.isDelay = isDelay;
    }

    public void setFrom(String from) {
	this.from = from;
    }

    public void setGroupId(String groupId) {
	this.groupId = groupId;
    }

    public void setDiscussroomId(String discussroomId) {
	this.discussroomId = discussroomId;
    }

    public void setMessageId(String messageId) {
	this.messageId = messageId;
    }

    public void setTime(long time) {
	this.time = time;
    }

    public void setTo(String to) {
	this.to = to;
    }

    public String getData() {
	return data;
    }
    /**
     * Builds the string from the fields directly, so unset strings print as "null"; `addNumberId`
     * and the message type are not included.
     */
    public String toString(){
	return "Message [messageId=" + messageId + ", from=" + from + ", to="
		+ to + ", time=" + time + ", data=" + data + ", groupId="
		+ groupId + ", discussroomId=" + discussroomId + ", isDelay="
		+ isDelay + ", isread=" + isread + 
		", state=" + state + "]";
    }

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
