/*
 * Message subtype whose only behaviour is reporting MessageType.IMAGE as its kind.
 */
package net.eltatra.d2p.doctor.beans;

public class ImageMessage extends Message {

	@Override
	public MessageType getMessageType() {

		return MessageType.IMAGE;
	}

}
