/*
 * A BaseMessage whose getMessageType always reports MessageType.WEBILLCASE.
 */
package net.eltatra.doctor.bean;

public class WebIllCaseMessage extends BaseMessage {
	private static final long serialVersionUID = 1L;

	@Override
	public MessageType getMessageType() {
		return MessageType.WEBILLCASE;
	}

}
