/*
 * Parses a multi-user-chat IQ payload, walking pull-parser events up to the closing muc tag. Each
 * room element yields a MUCInfo for the return value and a ChatGroup, which is handed on a fresh
 * thread to one of two listeners: the discussion-room listener when the room name starts with
 * '#discuss#', otherwise the group-joined listener.
 */
package net.eltatra.d2p.doctor.packet.provider;

import net.eltatra.d2p.doctor.beans.ChatGroup;
import net.eltatra.d2p.doctor.beans.DiscussRoomInfo;
import net.eltatra.d2p.doctor.beans.MUCInfo;
import net.eltatra.d2p.doctor.provider.DiscussRoomProvider;
import net.eltatra.d2p.doctor.provider.GroupProvider;
import net.eltatra.d2p.doctor.provider.impl.DiscussRoomProviderImpl;
import net.eltatra.d2p.doctor.provider.impl.GroupProviderImpl;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MUCPacketExtensionProvider implements IQProvider {
	@Override
	public IQ parseIQ(XmlPullParser xpp) throws Exception {
		int eventType = xpp.getEventType();
		MUCInfo mucInfo = null;
		while (true) {
			if (eventType == XmlPullParser.START_TAG) {
				if ("room".equals(xpp.getName())) {
					final String account = xpp.getAttributeValue("", "account");
					final String roomName = xpp.getAttributeValue("", "roomname");
					// nextText consumes the room text and leaves the parser on the room's end tag,
					// so the attributes are read first.
					final String room = xpp.nextText();
					mucInfo = new MUCInfo();
					mucInfo.setAccount(account);
					mucInfo.setRoom(room);
					mucInfo.setNickname(account);
					
					// 构造聊天组，ID取房间地址@之前的部分
					final ChatGroup chatGroup = new ChatGroup();
					// The room address must contain '@', or substring(0, -1) throws; for example
					// 'r7@host' gives group id 'r7'.
					final String rm = room.substring(0, room.indexOf("@"));
					chatGroup.setGroupId(rm);
					chatGroup.setGroupName(roomName);

					if (chatGroup.getGroupName() != null && chatGroup.getGroupName().startsWith("#discuss#")) {
						// 讨论组交给讨论组侦听器处理，其余交给入群侦听器
						new Thread(new Runnable() {
							@Override
							public void run() {
								DiscussRoomInfo discussRoomInfo = new DiscussRoomInfo();
								// replace removes every '#discuss#' occurrence, so the name
								// '#discuss#42' gives case id '42'.
								discussRoomInfo.setIllcaseId(chatGroup.getGroupName().replace("#discuss#", ""));
								discussRoomInfo.setRoomId(rm);
								// The listener is read when the thread runs; if none is set, the
								// room is dropped without notice.
								DiscussRoomProvider.DiscussRoomAddListener handler = DiscussRoomProviderImpl
										.getDiscussRoomAddListener();
								if (handler != null) {
									handler.processRoom(discussRoomInfo);
								}
							}
						}).start();
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								GroupProvider.GroupJoinedListener handler = GroupProviderImpl.getGroupJoinedListener();
								if (handler != null) {
									handler.process(chatGroup);
								}
							}
						}).start();
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("muc".equals(xpp.getName())) {
					break;
				}
			}
			eventType = xpp.next();
		}
		// Null if no room element was seen; with several rooms, only the last one's info is
		// returned.
		return mucInfo;
	}
}
