/*
 * Message subtype reporting MessageType.WEBILLCASE, with a fixed serialization version.
 */
package net.eltatra.d2p.doctor.beans;

public class WebIllCaseMessage extends Message {
	private static final long serialVersionUID = 1L;
	
	@Override
	public MessageType getMessageType() {
		return MessageType.WEBILLCASE;
	}
}
