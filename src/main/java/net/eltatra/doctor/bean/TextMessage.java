/*
 * A BaseMessage whose getMessageType always reports MessageType.TEXT.
 */
package net.eltatra.doctor.bean;

public class TextMessage extends BaseMessage
{
	@Override
	public MessageType getMessageType()
	{
		return MessageType.TEXT;
	}
}
