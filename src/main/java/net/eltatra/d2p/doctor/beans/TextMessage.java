/*
 * Message subtype that only reports MessageType.TEXT as its kind.
 */
package net.eltatra.d2p.doctor.beans;

public class TextMessage extends Message {
	@Override
	public MessageType getMessageType() {
		return MessageType.TEXT;
	}
}
