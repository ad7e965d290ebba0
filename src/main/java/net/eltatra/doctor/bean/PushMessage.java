/*
 * A push notification's fields, all stored as strings, including time, type and degree. Any
 * parsing or checking of these values is left to the code that reads them.
 */
package net.eltatra.doctor.bean;

public class PushMessage {
    private String messageIcon;
    private String messageTitle;
    private String messageIntent;
    private String messageDesc;
    private String messageUrl;
    private String messageDegree;
    private String messageType;
    private String messageTime;
    private String messageId;
    
	public String getMessageDegree() {
		return messageDegree;
	}
	public String getMessageDesc() {
		return messageDesc;
	}
	public String getMessageIcon() {
		return messageIcon;
	}
	public String getMessageId() {
		return messageId;
	}
	public String getMessageIntent() {
		return messageIntent;
	}
	public String getMessageTime() {
		return messageTime;
	}
	public String getMessageTitle() {
		return messageTitle;
	}
	public String getMessageType() {
		return messageType;
	}
	public String getMessageUrl() {
		return messageUrl;
	}
	public void setMessageDegree(String messageDegree) {
		this.messageDegree = messageDegree;
	}
	public void setMessageDesc(String messageDesc) {
		this.messageDesc = messageDesc;
	}
	public void setMessageIcon(String messageIcon) {
		this.messageIcon = messageIcon;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public void setMessageIntent(String messageIntent) {
		this.messageIntent = messageIntent;
	}
	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}
	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public void setMessageUrl(String messageUrl) {
		this.messageUrl = messageUrl;
	}
    
}
