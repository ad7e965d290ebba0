/*
 * A mutable bean for one row of the older session list, with a getter and a setter for each field.
 * Its only rule lives in getSessionContent, which falls back to sessionText. Because it is
 * Serializable, it can be passed in a Bundle, provided its field types serialize as well.
 */
package net.eltatra.doctor.entity;

import java.io.Serializable;

import net.eltatra.d2p.doctor.beans.MessageType;
import net.eltatra.doctor.util2.StringUtils;

/**
 * A row of the older session list: the fields of bean.ChatSession, typed by this generation's
 * SessionType and the d2p MessageType.
 */
public class Session implements Serializable {
	private String sessionId;
	private String sessionName;
	private SessionType sessionType;
	private MessageType messageType;
	private String targetId;
	/**
	 * A primitive long, so it reads 0 until it is set.
	 */
	private long priority;
	private String lastMessageId;
	private String sessionText;
	private String sessionContent;
	private String sessionIsRead;
	private String icon;
	private String sessionUrl;
	private String sessionIntent;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public SessionType getSessionType() {
		return sessionType;
	}

	public void setSessionType(SessionType sessionType) {
		this.sessionType = sessionType;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public long getPriority() {
		return priority;
	}

	public void setPriority(long priority) {
		this.priority = priority;
	}

	public String getLastMessageId() {
		return lastMessageId;
	}

	public void setLastMessageId(String lastMessageId) {
		this.lastMessageId = lastMessageId;
	}

	public String getSessionText() {
		return sessionText;
	}

	/**
	 * This is also the fallback value of getSessionContent, so changing it can change that
	 * getter's result.
	 */
	public void setSessionText(String sessionText) {
		this.sessionText = sessionText;
	}

	/** The content, or the text while there is none (as bean.ChatSession). */
	public String getSessionContent() {
		// sessionContent is returned only when StringUtils.isNotBlank accepts it; otherwise
		// sessionText is returned, and it may itself be null. So this getter need not return what
		// setSessionContent stored. For example, after setSessionContent("") and
		// setSessionText("Hi"), it returns "Hi" if isNotBlank rejects the empty string.
		return StringUtils.isNotBlank(sessionContent) ? sessionContent : sessionText;
	}

	public void setSessionContent(String sessionContent) {
		// Stores the value as given; the fallback happens only when the value is read.
		this.sessionContent = sessionContent;
	}

	public String getSessionIsRead() {
		return sessionIsRead;
	}

	public void setSessionIsRead(String sessionIsRead) {
		this.sessionIsRead = sessionIsRead;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSessionUrl() {
		return sessionUrl;
	}

	public void setSessionUrl(String sessionUrl) {
		this.sessionUrl = sessionUrl;
	}

	public String getSessionIntent() {
		return sessionIntent;
	}

	public void setSessionIntent(String sessionIntent) {
		this.sessionIntent = sessionIntent;
	}
}
