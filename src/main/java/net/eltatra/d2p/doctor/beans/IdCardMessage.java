/*
 * A Message that reports its type as IDCARD and adds no fields of its own.
 */
package net.eltatra.d2p.doctor.beans;

public class IdCardMessage extends Message {  
	 
	private static final long serialVersionUID = 1L;  

	@Override
	public MessageType getMessageType() {
		return MessageType.IDCARD;
	}

}
