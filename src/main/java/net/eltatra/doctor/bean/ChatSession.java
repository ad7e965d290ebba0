/*
 * Serializable record of one chat session as a list row: names, ids, a message type and text,
 * priority, icon, URL, intent, read flag and dpnumber, nearly all held as plain get/set
 * properties. Only two getters compute their result. getSessionContent prefers sessionContent and
 * falls back to sessionText. getUnreadCount asks a freshly created MessageDao3 for a count chosen
 * by sessionType, so sessionType, and for person or group chats targetId, must be set before the
 * count is read.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;

import net.eltatra.doctor.dao.MessageDao;
import net.eltatra.doctor.dao2.MessageDao3;
import net.eltatra.doctor.util2.StringUtils;

public class ChatSession implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sessionName;

    private MessageType messageType;

    private String sessionText;

    private String sessionId;

    private String targetId;

    private SessionType sessionType;

    private String lastMessageId;

    private long priority;

    private String icon;

    private String sessionUrl;

    private String sessionContent;

    private String sessionIntent;

    private String sessionIsRead;

    private String dpnumber;

    public String getDpnumber() {
        return dpnumber;
    }

    public String getIcon() {
        return icon;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public long getPriority() {
        return priority;
    }

    /**
     * Returns sessionContent when StringUtils.isNotBlank accepts it, otherwise sessionText; for
     * example, a content of "  " with a text of "hi" yields "hi".
     */
    public String getSessionContent() {
        if (StringUtils.isNotBlank(sessionContent)) {
            return sessionContent;
        } else {
            return sessionText;
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionIntent() {
        return sessionIntent;
    }

    public String getSessionIsRead() {
        return sessionIsRead;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getSessionText() {
        return sessionText;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public String getSessionUrl() {
        return sessionUrl;
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * The count is looked up on every call and never stored. CHAT and GROUP_CHAT pass targetId,
     * CLINIC_CHAT takes no id, and every other session type returns 0. An exception from the DAO
     * is caught, so that case also yields 0.
     */
    public int getUnreadCount() {
        int unreadCount = 0;
        // A new MessageDao3 is built for each call and is used through the MessageDao type.
        MessageDao messageDao = new MessageDao3();
        // sessionType must not be null here, because equals is called on it and a null would throw
        // NullPointerException before any count is read.
        if (sessionType.equals(SessionType.CHAT)) {
            try {
                unreadCount = messageDao.getUnReadMessageCount(targetId);
            } catch (Exception e) {
            }
        } else if (sessionType.equals(SessionType.GROUP_CHAT)) {
            try {
                unreadCount = messageDao.getUnReadGroupCount(targetId);
            } catch (Exception e) {
            }
        } else if (sessionType.equals(SessionType.CLINIC_CHAT)) {
            try {
                // Clinic sessions use one count that does not depend on targetId.
                unreadCount = messageDao.getUnReadDiscussCount();
            } catch (Exception e) {
            }
        }
        return unreadCount;
    }

    public void setDpnumber(String dpnumber) {
        this.dpnumber = dpnumber;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public void setSessionContent(String sessionContent) {
        this.sessionContent = sessionContent;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionIntent(String sessionIntent) {
        this.sessionIntent = sessionIntent;
    }

    public void setSessionIsRead(String sessionIsRead) {
        this.sessionIsRead = sessionIsRead;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public void setSessionText(String sessionText) {
        this.sessionText = sessionText;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public void setSessionUrl(String sessionUrl) {
        this.sessionUrl = sessionUrl;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * Lists every field under the label "Session". It shows the raw sessionContent, without the
     * fallback that getSessionContent applies.
     */
    @Override
    public String toString() {
        return "Session [sessionName=" + sessionName + ", messageType=" + messageType + ", sessionText=" + sessionText
                + ", sessionId=" + sessionId + ", targetId=" + targetId + ", sessionType=" + sessionType
                + ", lastMessageId=" + lastMessageId + ", priority=" + priority + ", icon=" + icon + ", sessionUrl="
                + sessionUrl + ", sessionContent=" + sessionContent + ", sessionIntent=" + sessionIntent
                + ", sessionIsRead=" + sessionIsRead + ", dpnumber=" + dpnumber + "]";
    }

}
