package net.eltatra.d2p.doctor.provider;

import java.util.List;

import net.eltatra.d2p.doctor.beans.ChatGroup;
import net.eltatra.d2p.doctor.beans.Message;

import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;

public interface GroupProvider {
	
	/**
	 * 获取当前用户已经加入的聊天组列表
	 * @return
	 */
	public List<String> getJoinedGroups();
	
	
	/**
	 * 增加消息侦听器，服务器可能会推送多人聊天组的消息，由该侦听器负责处理
	 * @param listener
	 */
	public void addMessageListener(String groupId, MessageListener listener);

	public void addAudioMessageListener(String groupId, MessageProvider.AudioMessageReceiveHandler handler);

	public void addImageMessageListener(String groupId, MessageProvider.ImageMessageReceiveHandler handler);

	public void addIdCardMessageListener(String groupId, MessageProvider.IdCardMessageReceivedHandler handler);
	
	/**
	 * 增加成员状态更新侦听器，侦听器负责处理入群，退群，被邀请等通知
	 */
	public void addMemberStatusListener(String groupId, ParticipantStatusListener listener);

	/**
	 * 创建聊天组
	 * @param group
	 */
	public ChatGroup createGroup(ChatGroup group);
	
	/**
	 * 发送消息
	 * @param message
	 */
	public boolean sendMessage(Message message);
	
	/**
	 * 加入聊天组
	 * @param groupId 群的ID
	 * @return
	 */
	public boolean joinGroup(String groupId);
	
	/**
	 * 邀请入群
	 * @param groupId 群的ID
	 * @param invitee 被邀请人
	 * @param reason
	 * @return
	 */
	public boolean invite(String groupId, String invitee, String reason);
	
	/**
	 * 直接增加入群侦听器，获取入群邀请
	 * @param invitationListener
	 */
	public void addInvationListener(InvitationListener invitationListener);
	
	/**
	 * 查询群成员
	 * @param groupId
	 * @return
	 */
	public List<String> getGroupMembers(String groupId);
	
	/**
	 * 踢人
	 * @param groupId
	 * @param member
	 * @param reason
	 * @return
	 */
	public boolean kickMemberOut(String groupId, String member, String reason);
	
	/**
	 * 销毁群
	 * @param groupId
	 * @return
	 */
	public boolean destroyGroup(String groupId);
	
	/**
	 * 退群
	 * @param groupId
	 * @return
	 */
	public boolean leaveGroup(String groupId);
	
	/**
	 * 入群回调函数
	 * @param groupJoinedListener
	 */
	public void addGroupJoinedListener(GroupJoinedListener groupJoinedListener);
	
	public interface MessageListener {
		void processMessage(Message message);
	}
	
	public interface GroupJoinedListener {
		void process(ChatGroup chatGroup);
	}
}
