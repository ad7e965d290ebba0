package net.eltatra.doctor.bean;

import java.io.Serializable;

/**
 * 系统消息类。
 */
public class SystemMessage2 implements Serializable {
	/**
	 * Fixed at 1 so that adding fields keeps older serialized copies readable. Changing it makes
	 * Java deserialization of stored instances fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String messageId;
	private String messageIcon;
	private String messageTitle;
	private String messageDesc;
	/**
	 * Time, type, degree and read state are all kept as raw strings. Nothing here parses or checks
	 * them, so their format rules belong to whoever fills them.
	 */
	private String messageTime;
	private String messageType;
	private String messageIntent;
	private String messageUrl;
	private String messageDegree;
	private String dpnumber;
	/**
	 * The read state is a string, not a boolean; it stays null until set.
	 */
	private String messageIsRead;
	
	/**
	 * @return the dpnumber
	 */
	public String getDpnumber() {
		return dpnumber;
	}
	/**
	 * @return the messageDegree
	 */
	public String getMessageDegree() {
		return messageDegree;
	}
	/**
	 * @return the messageDesc
	 */
	public String getMessageDesc() {
		return messageDesc;
	}
	/**
	 * @return the messageIcon
	 */
	public String getMessageIcon() {
		return messageIcon;
	}
	/**
	 * @return the messageId
	 */
	public String getMessageId() {
		return messageId;
	}
	/**
	 * @return the messageIntent
	 */
	public String getMessageIntent() {
		return messageIntent;
	}
	/**
	 * @return the messageIsRead
	 */
	public String getMessageIsRead() {
		return messageIsRead;
	}
	/**
	 * @return the messageTime
	 */
	public String getMessageTime() {
		return messageTime;
	}
	/**
	 * @return the messageTitle
	 */
	public String getMessageTitle() {
		return messageTitle;
	}
	/**
	 * @return the messageType
	 */
	public String getMessageType() {
		return messageType;
	}
	/**
	 * @return the messageUrl
	 */
	public String getMessageUrl() {
		return messageUrl;
	}
	/**
	 * @param dpnumber the dpnumber to set
	 */
	public void setDpnumber(String dpnumber) {
		this.dpnumber = dpnumber;
	}
	/**
	 * @param messageDegree the messageDegree to set
	 */
	public void setMessageDegree(String messageDegree) {
		this.messageDegree = messageDegree;
	}
	/**
	 * @param messageDesc the messageDesc to set
	 */
	public void setMessageDesc(String messageDesc) {
		this.messageDesc = messageDesc;
	}
	/**
	 * @param messageIcon the messageIcon to set
	 */
	public void setMessageIcon(String messageIcon) {
		this.messageIcon = messageIcon;
	}
	/**
	 * @param messageId the messageId to set
	 */
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	/**
	 * @param messageIntent the messageIntent to set
	 */
	public void setMessageIntent(String messageIntent) {
		this.messageIntent = messageIntent;
	}
	/**
	 * @param messageIsRead the messageIsRead to set
	 */
	public void setMessageIsRead(String messageIsRead) {
		this.messageIsRead = messageIsRead;
	}
	/**
	 * @param messageTime the messageTime to set
	 */
	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}
	/**
	 * @param messageTitle the messageTitle to set
	 */
	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}
	/**
	 * @param messageType the messageType to set
	 */
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	/**
	 * @param messageUrl the messageUrl to set
	 */
	public void setMessageUrl(String messageUrl) {
		this.messageUrl = messageUrl;
	}
	@Override
	public String toString() {
		// This prints the label SystemMessage, without the 2. Every field is included, and unset
		// fields appear as the text null.
		return "SystemMessage [messageId=" + messageId + ", messageIcon="
				+ messageIcon + ", messageTitle=" + messageTitle
				+ ", messageDesc=" + messageDesc + ", messageTime="
				+ messageTime + ", messageType=" + messageType
				+ ", messageIntent=" + messageIntent + ", messageUrl="
				+ messageUrl + ", messageDegree=" + messageDegree
				+ ", dpnumber=" + dpnumber + ", messageIsRead="
				+ messageIsRead + "]";
	}

}
