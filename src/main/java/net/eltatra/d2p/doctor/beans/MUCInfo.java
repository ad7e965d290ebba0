package net.eltatra.d2p.doctor.beans;

import org.jivesoftware.smack.packet.IQ;

/** An invitation into a chat room: the room and the account it is for. */
public class MUCInfo extends IQ {
	private String account;
	private String nickname;
	private String room;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	@Override
	public String getChildElementXML() {
		return "<room account=\"" + account + "\">" + room + "</room>";
	}
}
