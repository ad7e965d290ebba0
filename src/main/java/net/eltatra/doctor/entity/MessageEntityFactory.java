/*
 * Maps a Message to the MessageEntity subclass for its MessageType by testing the types one after
 * another, and falls back to TextMessageEntity for any type it does not list.
 */
package net.eltatra.doctor.entity;

import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.MessageType;

public class MessageEntityFactory {

	public static MessageEntity getMessageEntity(Message msg) {
		// msg must be non-null. A null type, or any type other than TEXT, AUDIO, IMAGE, ILLCASE,
		// WEBILLCASE, ADDNUMBER or IDCARD, still gets a TextMessageEntity.
		return msg.getMessageType() == MessageType.TEXT ? new TextMessageEntity(msg) : msg.getMessageType() == MessageType.AUDIO ? new AudioMessageEntity(msg) : msg.getMessageType() == MessageType.IMAGE ? new ImageMessageEntity(msg) : 
			msg.getMessageType() == MessageType.ILLCASE ? new IllCaseMessageEntity(msg) : msg.getMessageType() == MessageType.WEBILLCASE ? new WebIllCaseMessageEntity(msg) : msg.getMessageType() == MessageType.ADDNUMBER ? new AddNumMessageEntity(msg)
					: msg.getMessageType() == MessageType.IDCARD ? new IdCardMessageEntity(msg) : new TextMessageEntity(msg);
	}
}
