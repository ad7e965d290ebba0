/*
 * A message whose type is always `MessageType.ILLCASE`; all its data comes from `BaseMessage`.
 */
package net.eltatra.doctor.bean;

public class IllCaseMessage extends BaseMessage {
    private static final long serialVersionUID = 1L;

    @Override
    public MessageType getMessageType() {
	return MessageType.ILLCASE;
    }

}
