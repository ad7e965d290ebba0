/*
 * Declares per-room listener registration for text, audio and image messages, discussion-room
 * creation from a case id and invitees, and a callback for joined rooms.
 */
package net.eltatra.d2p.doctor.provider;

import java.util.List;

import net.eltatra.d2p.doctor.beans.DiscussRoomInfo;

public interface DiscussRoomProvider {
	
	/**
	 * 增加消息侦听器，服务器可能会推送多人聊天组的消息，由该侦听器负责处理
	 * @param listener
	 */
	public void addMessageListener(String groupId, GroupProvider.MessageListener listener);

	public void addAudioMessageListener(String groupId, MessageProvider.AudioMessageReceiveHandler handler);

	public void addImageMessageListener(String groupId, MessageProvider.ImageMessageReceiveHandler handler);
	
	/**
	 * 多人聊天入群，既是创建的时候，是加入新创建的聊天室，也是恢复聊天记录的时候使用
	 */
	public DiscussRoomInfo createDiscussRoom(String illcaseId, List<String> invitees);
	
	/**
	 * 设置多人聊天加入侦听器
	 * @param discussRoomAddListener
	 */
	public void setDiscussRoomAddListener(DiscussRoomAddListener discussRoomAddListener);
	
	/**
	 * MUCPacketExtensionProvider calls processRoom on a new thread for each room named with the
	 * '#discuss#' prefix, passing the case id and room id.
	 */
	public interface DiscussRoomAddListener {
		void processRoom(DiscussRoomInfo discussRoomInfo);
	}
}
