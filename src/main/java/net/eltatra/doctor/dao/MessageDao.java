/*
 * Generic contract for a local message store, where M is the message type. It covers paged reads
 * per user or group, adding, fetching and deleting messages by id, and read marking per contact,
 * group, discussion or all at once. It also gives unread counts at those scopes and tracks
 * sending: listing messages still sending and marking one as succeeded or failed.
 */
package net.eltatra.doctor.dao;

import java.util.List;

public interface MessageDao<M> {


	List<M> getMessageByPage(String userId, int start, int count);

    /**
     * 增加一条消息到本地db
     *
     * @param message
     */
    void addMessage(M message);

	/**
	 * 设置消息会话对已读状态为已读
	 *
	 * @param contactId
	 */
	public void setAllRead(String contactId);

	public void setAllRead();


	/**
	 * 获取同user消息
	 *
	 * @param userId
	 * @param start
	 * @param count
	 */
	public List<M> getMessageListByPage(String userId, int start, int count);


	/**
	 * 返回所有未读消息数量
	 */
	public int getUnReadCount();

	public int getUnReadDiscussCount();

	public int getUnReadGroupCount(String groupId);

	public List<M> getGroupMessageByPage(String groupId, int start, int count);

	public List<M> getAllSendingMsg();

	public M getMessageById(String msgid);

	public void markAsSusMsg(String msgid);

	public void markAsFailedMsg(String msgid);

	public int getUnReadMessageCount(String userId);

	public boolean deleteMessage(String msgid);

	public int getUnReadDiscussByIdCount(String discussId);

	public void setALLReadDiscuss(String discussId);

	public void setAllReadGroup(String groupId);

}
