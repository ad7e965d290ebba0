/*
 * Handles discussion rooms with methods that do nothing. createDiscussRoom returns null for any
 * case and invitees, and each listener registration discards its listener, so no messages, images,
 * audio or room events are delivered.
 */
package net.eltatra.d2p.doctor.provider.mock;

import java.util.List;

import net.eltatra.d2p.doctor.beans.DiscussRoomInfo;
import net.eltatra.d2p.doctor.provider.DiscussRoomProvider;
import net.eltatra.d2p.doctor.provider.GroupProvider;
import net.eltatra.d2p.doctor.provider.MessageProvider;

public class DiscussRoomProviderImpl implements DiscussRoomProvider {

	@Override
	public DiscussRoomInfo createDiscussRoom(String illcaseId,
			List<String> invitees) {
		return null;
	}

	@Override
	public void addMessageListener(final String groupBareJid,
			GroupProvider.MessageListener messageListener) {

	}

	@Override
	public void addImageMessageListener(String roomJid,
			MessageProvider.ImageMessageReceiveHandler imageMessageReceiveHandler) {

	}

	@Override
	public void setDiscussRoomAddListener(
			DiscussRoomProvider.DiscussRoomAddListener discussRoomAddListener) {

	}

	@Override
	public void addAudioMessageListener(String roomJid, 
			MessageProvider.AudioMessageReceiveHandler audioMessageReceiveHandler) {
		
	}

}
