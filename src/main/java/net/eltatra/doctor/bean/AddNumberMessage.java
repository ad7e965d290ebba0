/*
 * A BaseMessage whose getMessageType always reports MessageType.ADDNUMBER.
 */
package net.eltatra.doctor.bean;

public class AddNumberMessage extends BaseMessage
{
	private static final long serialVersionUID = 1L;

	@Override
	public MessageType getMessageType()
	{
		return MessageType.ADDNUMBER;
	}
}
