/*
 * Message subtype that only reports its type as MessageType.IDCARD.
 */
package net.eltatra.doctor.bean;

/**
 * id card attachment message
 */
public class IdCardMessage extends BaseMessage {

	private static final long serialVersionUID = 1L;

	@Override
	public MessageType getMessageType() {
		return MessageType.IDCARD;
	}
}
