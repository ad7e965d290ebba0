/*
 * A message whose type is always `MessageType.IMAGE`; it declares no serialVersionUID, so Java
 * computes one from the class.
 */
package net.eltatra.doctor.bean;

public class ImageMessage extends BaseMessage {

    @Override
    public MessageType getMessageType() {
	return MessageType.IMAGE;
    }
}
